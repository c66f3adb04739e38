/*
 * Stand-in for the RePlugin host's entry point (com.qihoo360.replugin.RePlugin). The host program
 * that loads this plug-in is not rebuilt: standing alone, no host is initialized and there is no
 * host context, so the plug-in activity is its own host.
 */
package com.qihoo360.replugin;

import android.content.Context;

public class RePlugin {
    public static boolean isHostInitialized() {
        return false;
    }

    public static Context getHostContext() {
        return null;
    }
}
