/*
 * Stand-in for the Freshchat SDK's MessageFragment, one part of a message (the chat service can't
 * be had here). A text part is new MessageFragment(FragmentType.TEXT.asInt(), "text").
 */
package com.freshchat.consumer.sdk.beans.fragment;

public class MessageFragment {

    private final int fragmentType;
    private final String content;

    public MessageFragment(int fragmentType, String content) {
        this.fragmentType = fragmentType;
        this.content = content;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public String getContent() {
        return content;
    }
}
