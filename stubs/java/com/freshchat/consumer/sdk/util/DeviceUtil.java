/*
 * Stand-in for the Freshchat SDK's DeviceUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;

public class DeviceUtil {

    /**
     * In pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
