/*
 * Stand-in for the Freshchat SDK's UnreadCountCallback (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {

    void onResult(FreshchatCallbackStatus status, int unreadCount);
}
