/*
 * Stand-in for the Freshchat SDK's CarouselCardView (the chat service can't be had here): a card's
 * title and upload state; a tap on the card tells the listener.
 */
package com.freshchat.consumer.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;

public class CarouselCardView extends LinearLayout {

    private final TextView titleView;
    private final ImageView uploadStateView;
    private CarouselCardDefaultFragment card;
    private CardActionListener listener;

    public CarouselCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        uploadStateView = new ImageView(context);
        addView(titleView);
        addView(uploadStateView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && card != null) {
                    listener.onCardSelected(card);
                }
            }
        });
    }

    public void setData(CarouselCardDefaultFragment card) {
        this.card = card;
        titleView.setText(card.getContent());
        setSelected(card.isSelected());
    }

    public void setUploadedStateDrawable(Drawable drawable) {
        uploadStateView.setImageDrawable(drawable);
    }

    public void setCardActionListener(CardActionListener listener) {
        this.listener = listener;
    }

    public interface CardActionListener {

        void onCardSelected(CarouselCardDefaultFragment card);
    }
}
