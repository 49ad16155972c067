package com.alreno.english.model;

import java.util.ArrayList;

/**
 * This class represents a section of a category that contains it's own name and collection of Cards
 *
 * @see Category#getSections()
 */

public class Section {
    private ArrayList<Card> mCards;
    private String mName;

    public Section(String name) {
        mName = name;
        mCards = new ArrayList<>();
    }

    /**
     * Returns the live list; card positions in it are the card ids used by Favorite.
     */
    public ArrayList<Card> getCards() {
        return mCards;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Cards keep insertion order.
     */
    public void addCard(Card card) {
        mCards.add(card);
    }


}
