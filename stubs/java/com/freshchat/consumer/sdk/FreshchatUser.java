/*
 * Stand-in for the Freshchat SDK's FreshchatUser (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private final String restoreId;

    FreshchatUser(String restoreId) {
        this.restoreId = restoreId;
    }

    /**
     * Null until init has run once on this install.
     */
    public String getRestoreId() {
        return restoreId;
    }
}
