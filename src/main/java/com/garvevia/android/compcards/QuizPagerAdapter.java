/*
 * Pager adapter that builds one QuizWriteQuestionFragment per card at construction time, numbered
 * from 1, and keeps the cards in a matching list. getCards returns the cards that have usable
 * text.
 */
package com.garvevia.android.compcards;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuizPagerAdapter extends FragmentPagerAdapter {
    String title;
    String description;

    long baseId = 0;
    List<Fragment> mFragmentList = new ArrayList<>();
    ArrayList<Card> mCardList = new ArrayList<>();
    FragmentManager fm;
    /**
     * Total count passed to every question fragment; it is fixed at the number of cards given to
     * the constructor.
     */
    int sizeOfSet;

    public QuizPagerAdapter(FragmentManager fm, ArrayList<Card> cards) {
        super(fm);
        // Set before the loop, because addNewCardFragment passes it to each fragment it creates.
        sizeOfSet = cards.size();

        for(Card card : cards){
            this.addNewCardFragment(card);
        }
    }

    public void addNewCardFragment(Card card){
        System.out.println("Here");
        String front = card.getFront();
        String back = card.getBack();

        // The fragment and card lists grow together, so index i in each refers to the same card.
        mFragmentList.add(QuizWriteQuestionFragment.newInstance(front, back, sizeOfSet));
        mCardList.add(card);
        // After the pager is notified, the newest fragment is numbered with the list size, so the
        // third card added gets 3.
        notifyDataSetChanged();

        ((QuizWriteQuestionFragment)mFragmentList.get(mFragmentList.size() - 1)).setNumber(mFragmentList.size());

    }

    public ArrayList<Card> getCards(){
        ArrayList<Card> cards = new ArrayList<>();
        for(Card card: mCardList){
            // A card is kept when both sides are non-null and at least one is non-empty; front ""
            // with back "x" stays, both "" is dropped, and order is preserved.
            if(card.getFront() != null && card.getBack() != null && !(card.getBack().equals("") && card.getFront().equals(""))){
                cards.add(card);
            }
        }

        return cards;
    }


    @Override
    public Fragment getItem(int i) {
        // Returns the fragment built in advance rather than creating a new one.
        return mFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }


}
