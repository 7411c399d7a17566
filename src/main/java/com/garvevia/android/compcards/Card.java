package com.garvevia.android.compcards;

import java.io.Serializable;

/**
 * One flashcard: the front, the back and whether it is starred. Serializable, since it travels
 * inside a Set through intents and fragment arguments; the document mapping reads and writes the
 * three fields by name and builds a card with the no-argument constructor.
 */
public class Card implements Serializable {
    private String front;
    private String back;
    private boolean favorited;

    /**
     * Both sides stay null until set, so a blank new card is skipped when a set's cards are read.
     */
    public Card() {
    }

    public Card(String front, String back, boolean favorited) {
        this.front = front;
        this.back = back;
        this.favorited = favorited;
    }

    public String getFront() {
        return front;
    }

    public String getBack() {
        return back;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void toggleFavorite() {
        favorited = !favorited;
    }
}
