/*
 * Stand-in for the Freshchat SDK's FreshchatCallbackStatus (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    SUCCESS,
    NOT_INITIALIZED
}
