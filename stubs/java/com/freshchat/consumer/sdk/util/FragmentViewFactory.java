/*
 * Stand-in for the Freshchat SDK's FragmentViewFactory (the chat service can't be had here): a
 * view for each message part shown in the bubble. Carousel cards get none (a carousel row shows
 * them in its own list).
 */
package com.freshchat.consumer.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.fragment.FragmentType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.UnknownFragment;

public class FragmentViewFactory {

    private final Context context;

    public FragmentViewFactory(Context context) {
        this.context = context;
    }

    /**
     * The view is not added to parent; the caller does that.
     */
    public View createFragmentView(ViewGroup parent, MessageFragment fragment) {
        TextView view;
        if (fragment instanceof UnknownFragment) {
            view = new TextView(context);
            view.setId(R.id.freshchat_unknown_fragment_text);
        } else if (fragment.getFragmentType() == FragmentType.TEXT.asInt()) {
            view = new TextView(context);
            view.setId(R.id.freshchat_text);
        } else if (fragment.getFragmentType() == FragmentType.QUICK_REPLY_BUTTON.asInt()) {
            view = new Button(context);
            view.setId(R.id.freshchat_text);
        } else {
            return null;
        }
        view.setText(fragment.getContent());
        return view;
    }
}
