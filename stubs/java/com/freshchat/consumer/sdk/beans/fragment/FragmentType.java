/*
 * Stand-in for the Freshchat SDK's FragmentType (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.beans.fragment;

public enum FragmentType {
    TEXT,
    QUICK_REPLY_BUTTON,
    CAROUSEL_CARD;

    public int asInt() {
        return ordinal();
    }
}
