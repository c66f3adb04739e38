/*
 * Stand-in for the ShareInstall SDK's install-parameters listener, which no registry serves.
 */
package com.sh.sdk.shareinstall.listener;

public interface AppGetInstallListener {
    void onGetInstallFinish(String data);
}
