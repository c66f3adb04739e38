/*
 * Stand-in for the Freshchat SDK's CarouselCardDefaultFragment, one card of a carousel, its
 * content being the card's title (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.beans.fragment;

public class CarouselCardDefaultFragment extends MessageFragment {

    private boolean selected;

    public CarouselCardDefaultFragment(String title) {
        super(FragmentType.CAROUSEL_CARD.asInt(), title);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
