/*
 * Stand-in for the Freshchat SDK's ErrorUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

import android.util.Log;

public class ErrorUtil {

    public static void logException(Throwable throwable) {
        Log.e("Freshchat", "Caught and logged", throwable);
    }
}
