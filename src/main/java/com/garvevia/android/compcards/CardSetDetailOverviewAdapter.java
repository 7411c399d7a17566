/*
 * Shows a set's cards as flippable tiles, with the front text on one side and the back text on the
 * other, taken from a list handed in through setCards. A tap flips the tile and then reports the
 * view and position to an optional listener. shuffleCards reorders that same list in place and
 * redraws every row.
 */
package com.garvevia.android.compcards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.ArrayList;
import java.util.Collections;

public class CardSetDetailOverviewAdapter extends RecyclerView.Adapter<CardSetDetailOverviewAdapter.CardSetDetailViewHolder> {

    private ItemClickListener mClickListener;
    /**
     * Starts empty, so the count is 0 before setCards; setCards swaps the reference without
     * notifying, so the list shown changes only when rows are redrawn.
     */
    private ArrayList<Card> cards = new ArrayList<>();

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public CardSetDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_overview_recycler_view_item, parent, false);

        v.setClipToOutline(true);
        return new CardSetDetailViewHolder(v);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull CardSetDetailViewHolder holder, int position) {

        holder.bind(position);






    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (cards == null) {
            return 0;
        } else {
            return cards.size();
        }
    }




    // stores and recycles views as they are scrolled off screen
    class CardSetDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView frontTextView;
        TextView backTextView;
        EasyFlipView myEasyFlipView;

        public CardSetDetailViewHolder(View itemView) {
            super(itemView);

            myEasyFlipView = itemView.findViewById(R.id.easy_flip_view);
            frontTextView = myEasyFlipView.findViewById(R.id.front_text_view);
            backTextView = myEasyFlipView.findViewById(R.id.back_text_view);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {

            // Reads the list at bind time, so a change to the list shows in a row only once that
            // row is bound again.
            frontTextView.setText(cards.get(position).getFront());
            backTextView.setText(cards.get(position).getBack());


        }

        @Override
        public void onClick(View view) {
            // Flips first, so the listener sees the tile already turned; the position passed may
            // be NO_POSITION while the layout is changing.
            myEasyFlipView.flipTheView();
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for clicks on a card
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    /**
     * Shuffles the stored list object, which is the one passed to setCards, so the caller's list
     * changes order too.
     */
    public void shuffleCards() {
        Collections.shuffle(this.cards);
        notifyDataSetChanged();
    }
}
