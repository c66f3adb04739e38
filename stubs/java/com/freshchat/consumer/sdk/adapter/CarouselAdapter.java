/*
 * Stand-in for the Freshchat SDK's CarouselAdapter (the chat service can't be had here): a
 * carousel's cards, one CarouselCardView each.
 */
package com.freshchat.consumer.sdk.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.beans.fragment.CarouselCardDefaultFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.ui.CarouselCardView;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CardHolder> {

    private final Context context;
    private final List<MessageFragment> cards;
    private final CarouselCardView.CardActionListener listener;

    /**
     * @param cards CarouselCardDefaultFragments only, as MessageUtil.getCarouselFragments gives
     */
    public CarouselAdapter(Context context, List<MessageFragment> cards,
                           CarouselCardView.CardActionListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CarouselCardView cardView = new CarouselCardView(context, null);
        cardView.setCardActionListener(listener);
        return new CardHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        holder.cardView.setData((CarouselCardDefaultFragment) cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {

        private final CarouselCardView cardView;

        CardHolder(CarouselCardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}
