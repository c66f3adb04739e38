/*
 * Stand-in for the ShareInstall SDK's wake-up-parameters listener, which no registry serves.
 */
package com.sh.sdk.shareinstall.listener;

public interface AppGetWakeUpListener {
    void onGetWakeUpFinish(String data);
}
