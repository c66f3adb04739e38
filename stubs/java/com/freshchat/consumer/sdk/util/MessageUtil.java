/*
 * Stand-in for the Freshchat SDK's MessageUtil (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.util;

import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageUtil {

    public enum ViewType {
        MESSAGE,
        CAROUSEL,
        CAROUSEL_CARD;

        public int asInt() {
            return ordinal();
        }
    }

    /**
     * A user message with a card is the card the user picked. A team message with cards is a
     * carousel to pick from only while it is the last message and that has been loaded; otherwise
     * it is a plain message.
     */
    public static ViewType getViewType(Message message, boolean isLast, boolean lastMessageLoaded) {
        if (getCarouselCardFragment(message) == null) {
            return ViewType.MESSAGE;
        }
        if (message.isUserMessage()) {
            return ViewType.CAROUSEL_CARD;
        }
        return isLast && lastMessageLoaded ? ViewType.CAROUSEL : ViewType.MESSAGE;
    }

    /**
     * The message's cards, in order; empty for a null message.
     */
    public static List<MessageFragment> getCarouselFragments(Message message) {
        List<MessageFragment> cards = new ArrayList<>();
        if (message != null && message.getMessageFragments() != null) {
            for (MessageFragment fragment : message.getMessageFragments()) {
                if (fragment instanceof CarouselCardDefaultFragment) {
                    cards.add(fragment);
                }
            }
        }
        return cards;
    }

    /**
     * The message's first card, or null.
     */
    public static CarouselCardDefaultFragment getCarouselCardFragment(Message message) {
        List<MessageFragment> cards = getCarouselFragments(message);
        return cards.isEmpty() ? null : (CarouselCardDefaultFragment) cards.get(0);
    }
}
