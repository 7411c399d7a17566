/*
 * Holds a titled, described, identified list of cards, and is Serializable so it can travel whole
 * in a Bundle. getCards returns the stored list itself, while getStarredCards builds a new list of
 * the favorited cards on each call.
 */
package com.garvevia.android.compcards;

import java.io.Serializable;
import java.util.ArrayList;

public class Set implements Serializable {
    private String title;
    private String description;
    private ArrayList<Card> cards;
    private String id;

    /**
     * Starts with an empty card list, so getCards, getStarredCards and addCard work without a null
     * check.
     */
    public Set() {
        this.title = "default";
        this.description = "default";
        this.cards = new ArrayList<Card>();
        this.id = "";
    }

    public Set(String title, String description, ArrayList<Card> cards, String id) {
        this.title = title;
        this.description = description;
        // Keeps the caller's list itself, so changes made through either reference are shared.
        this.cards = cards;
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public ArrayList<Card> getStarredCards() {
        // Keeps the set's card order; an empty list results when no card is favorited.
        ArrayList<Card> starredCards = new ArrayList<>();
        for(Card card : this.cards) {
            if(card.isFavorited()) {
                starredCards.add(card);
            }
        }
        return starredCards;
    }

    public void addCard(String question, String answer, boolean isFavorited) {
        this.cards.add(new Card(question, answer, isFavorited));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
