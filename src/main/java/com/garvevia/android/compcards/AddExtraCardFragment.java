/*
 * Shows one editable flashcard, with front and back text, and passes its delete and chevron taps
 * to the host activity, which must be a CreateSetActivity because every click casts getActivity()
 * to it. Starting texts arrive in the argument bundle built by newInstance and are copied into the
 * edit fields when the view is inflated. The host reads the current texts back through
 * saveEditText or the no-argument getters, which read the live fields, so the view must already
 * exist; HasBeenCreated reports whether it does.
 */
package com.garvevia.android.compcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AddExtraCardFragment extends Fragment {

    private EditText editTextFront;
    private EditText editTextBack;

    private String textFront;
    private String textBack;

    private ImageButton deleteButton;
    private ImageButton leftChevron;
    private ImageButton rightChevron;

    /**
     * Set to true on the first onCreateView and never reset, so it stays true even after the view
     * is destroyed.
     */
    private boolean hasBeenCreated = false;


    public AddExtraCardFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        hasBeenCreated = true;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_extra_card, container, false);

        editTextBack = view.findViewById(R.id.editTextBack);
        editTextFront = view.findViewById(R.id.editTextFront);

        deleteButton = view.findViewById(R.id.deleteButton);


        leftChevron = view.findViewById(R.id.chevron_left);

        rightChevron = view.findViewById(R.id.chevron_right);


        // Passes this fragment instance to removeCard, so the host finds the card by fragment
        // object, not by position.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateSetActivity)getActivity()).removeCard(getCurrent());
            }
        });

        leftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateSetActivity)getActivity()).goBackward();
            }
        });

        rightChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateSetActivity)getActivity()).goForward();
            }
        });


        Bundle bundle = this.getArguments();   // the fragment can get a Bundle that was added to it
        // With no arguments, as with the bare constructor, the fields keep their inflated
        // contents.
        if (bundle != null) {
            editTextFront.setText(bundle.getString("textFront"));
            editTextBack.setText(bundle.getString("textBack"));
        }

        return view;

    }

    // passes the card texts to the fragment through its arguments
    public static final AddExtraCardFragment newInstance(String textFront, String textBack)
    {
        AddExtraCardFragment f = new AddExtraCardFragment();
        // The capacity of 2 only presizes the bundle; the two keys must match the ones read in
        // onCreateView.
        Bundle bdl = new Bundle(2);
        bdl.putString("textFront", textFront);
        bdl.putString("textBack", textBack);
        f.setArguments(bdl);
        return f;
    }

    // stores the current texts and returns them as a card
    public Card saveEditText() {
        // Stores both field texts in textFront and textBack and builds the returned Card from the
        // same texts, with false as the third argument.
        setTextFront(editTextFront.getText().toString());
        setTextBack(editTextBack.getText().toString());
        return new Card(editTextFront.getText().toString(), editTextBack.getText().toString(), false);
    }

    public void setTextFront(String textFront) {
        this.textFront = textFront;
    }

    public void setTextBack(String textBack) {
        this.textBack = textBack;
    }

    public String getTextFront(String textFront) { return this.textFront; }

    public String getTextBack(String textBack) { return this.textBack; }

    /**
     * Reads the live field, so it needs the view created first; HasBeenCreated tells whether that
     * has happened.
     */
    public String getTextFront() { return editTextFront.getText().toString(); }

    public String getTextBack() { return editTextBack.getText().toString(); }


    @Override
    public String toString() {
        return "";
    }


    /**
     * Returns this, which lets the anonymous delete listener above pass the fragment itself.
     */
    public AddExtraCardFragment getCurrent() {
        return this;
    }

    public boolean HasBeenCreated() {
        return hasBeenCreated;
    }
}
