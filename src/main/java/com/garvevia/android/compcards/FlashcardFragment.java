/*
 * Shows one card as a two-sided view that flips when tapped, with a star button on each face that
 * toggles the card's favorite mark. newInstance puts the card into the arguments as a
 * Serializable, onCreate reads it back, and onCreateView fills both faces from it, so the
 * arguments must hold a card before the view is built. Both star buttons act on the same card
 * object and each one refreshes both buttons, which keeps the two faces in step.
 */
package com.garvevia.android.compcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wajahatkarim3.easyflipview.EasyFlipView;

public class FlashcardFragment extends Fragment implements View.OnClickListener {
    private CardSetDetailOverviewAdapter.ItemClickListener mClickListener;

    private TextView frontTextView;
    private TextView backTextView;
    private EasyFlipView myEasyFlipView;
    private ImageButton mStarButtonBack;
    private ImageButton mStarButtonFront;

    /**
     * Card read from the arguments in onCreate; the star buttons toggle its favorite flag.
     */
    private Card card;

    public FlashcardFragment() {
        // Required empty public constructor
    }


    public static FlashcardFragment newInstance(Card card) {
        FlashcardFragment fragment = new FlashcardFragment();
        Bundle args = new Bundle();
        // The card travels in the arguments Bundle, so it is restored along with them when the
        // fragment is recreated.
        args.putSerializable("card",card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            card = (Card) getArguments().getSerializable("card");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_flashcard, container, false);
        myEasyFlipView = rootView.findViewById(R.id.easy_flip_view_flashcard_mode);
        frontTextView = myEasyFlipView.findViewById(R.id.front_text_view_flashcard_mode);
        backTextView = myEasyFlipView.findViewById(R.id.back_text_view_flashcard_mode);

        frontTextView.setText(card.getFront());
        backTextView.setText(card.getBack());

        // A tap anywhere on the root view flips the card through onClick below.
        rootView.setOnClickListener(this);

        mStarButtonFront = myEasyFlipView.findViewById(R.id.start_button_front);
        mStarButtonBack = myEasyFlipView.findViewById(R.id.start_button_back);

        // Both stars start from the card's current favorite state.
        mStarButtonFront.setActivated(card.isFavorited());
        mStarButtonBack.setActivated(card.isFavorited());

        // Each star sets both buttons from the new state, so the front and back show the same star
        // after a toggle.
        mStarButtonFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card.toggleFavorite();
                mStarButtonFront.setActivated(card.isFavorited());
                mStarButtonBack.setActivated(card.isFavorited());
            }
        });

        mStarButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card.toggleFavorite();
                mStarButtonFront.setActivated(card.isFavorited());
                mStarButtonBack.setActivated(card.isFavorited());
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        myEasyFlipView.flipTheView();
    }
}
