/*
 * Stand-in for the Freshchat SDK's UnknownFragment, a part of a type this SDK does not know (the
 * chat service can't be had here).
 */
package com.freshchat.consumer.sdk.beans.fragment;

public class UnknownFragment extends MessageFragment {

    public UnknownFragment(int fragmentType, String content) {
        super(fragmentType, content);
    }
}
