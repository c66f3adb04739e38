/*
 * Stand-in for RePlugin's plug-in activity base class (com.qihoo360.replugin.loader.a.PluginActivity).
 * Without the host there is nothing to redirect, so it is a plain Activity.
 */
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
