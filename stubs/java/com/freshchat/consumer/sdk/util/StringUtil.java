/*
 * Stand-in for the Freshchat SDK's StringUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

public class StringUtil {

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
