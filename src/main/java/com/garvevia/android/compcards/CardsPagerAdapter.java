/*
 * Builds one flashcard page per card of a set for a pager, and keeps only favorited cards when the
 * settings ask for starred cards only. It can also shuffle the order of those same pages in place.
 */
package com.garvevia.android.compcards;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class CardsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Fragment> mFragmentList = new ArrayList<>();
    Set set;
    FlashcardModeSettings settings;


    public CardsPagerAdapter(FragmentManager fm, Set set, FlashcardModeSettings settings) {
        super(fm);
        this.set = set;
        this.settings = settings;
        for (Card c : set.getCards()){
            // Every card is included when starred-only is off, and only favorited cards when it is
            // on; with it on and no favorites the pager has zero pages.
            if (settings.isStarredOnly() && c.isFavorited() || !settings.isStarredOnly()) {
                addNewFragment(c);
            }
        }
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills 90% of the pager width, so part of the next page shows beside it.
        return 0.9f;
    }

    @Override
    public Fragment getItem(int position){
        return mFragmentList.get(position);
    }

    public void shuffleCards(){
        // The same fragment instances are reordered, not rebuilt, and the pager is then notified.
        Collections.shuffle(mFragmentList);
        notifyDataSetChanged();
    }

    private void addNewFragment(Card c){
        FlashcardFragment newFrag = FlashcardFragment.newInstance(c);
        mFragmentList.add(newFrag);
    }

    public Set getSet(){
        return set;
    }
}
