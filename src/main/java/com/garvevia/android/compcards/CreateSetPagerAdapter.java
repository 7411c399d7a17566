package com.garvevia.android.compcards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the set-editing screen: position 0 is always the title/description page and each later
 * position p shows the card at mCardList index p-1, so both lists must grow and shrink together.
 */
public class CreateSetPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> mFragmentList;
    FragmentManager fm;
    Set setToEdit;
    String title;
    String description;
    ArrayList<Card> mCardList;
    Bitmap photo;
    /**
     * Offset added to every page id; raising it makes the pager treat all pages as new after a
     * removal.
     */
    long baseId = 0;

    // When creating a new card set, this constructor is called.
    public CreateSetPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mCardList = new ArrayList<>();
        this.fm = fm;
        mFragmentList.add(new InputDescriptionFragment());
        title = "";
        description = "";
    }
    // When editing an existing card set, this constructor gets called.
    public CreateSetPagerAdapter(FragmentManager fm, Set setToEdit) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mCardList = new ArrayList<>();

        this.setToEdit = setToEdit;
        title = setToEdit.getTitle();
        description = setToEdit.getDescription();

        // Checks if photo of this card set is in the cache. Downloads it if it isn't.
        if (CardSetAdapter.cachedBitmaps.get(setToEdit.getId()) != null){
            photo = CardSetAdapter.cachedBitmaps.get(setToEdit.getId());
        }
        else{
            // The download finishes later, so the fragment built just below is usually created
            // with a null photo; the download hands the photo to the description page.
            downloadPhoto(setToEdit.getId());
        }

        // Instance for the title / description fragment at position 0
        InputDescriptionFragment inputFrag = InputDescriptionFragment.newInstance(title, description, photo);
        mFragmentList.add(inputFrag);

        // Adds a card fragment for each card at the correct position.
        for (Card card : setToEdit.getCards()) {
            // Each card adds one page and one list entry, in the same order as
            // setToEdit.getCards().
            addNewCardFragment(card);
        }
    }

    public void downloadPhoto(String setID){
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        // Photos are stored at <uid>/<id>.jpg, as CreateSetActivity uploads them.
        StorageReference imageRef = storage.getReference()
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(setID + ".jpg");
        // 1024 * 512 = 524288 bytes; getBytes fails for a larger file rather than truncating it.
        final long HALF_MEGABYTE = 1024 * 512;
        imageRef.getBytes(HALF_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The description page may already be built without the photo, so it gets it too.
                photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                ((InputDescriptionFragment) mFragmentList.get(0)).setPhoto(photo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

            }
        });
    }

    /**
     * Appends a blank card page at the end, keeping the page list and card list the same length.
     */
    public void addNewCardFragment() {
        mFragmentList.add(new AddExtraCardFragment());
        mCardList.add(new Card());
        notifyDataSetChanged();
    }

    public void addNewCardFragment(Card card){
        AddExtraCardFragment frag = new AddExtraCardFragment();
        String front = card.getFront();
        String back = card.getBack();
        // These keys are the ones AddExtraCardFragment reads its text from.
        Bundle args = new Bundle();
        args.putString("textFront", front);
        args.putString("textBack", back);
        frag.setArguments(args);
        mFragmentList.add(frag);

        mCardList.add(card);
        notifyDataSetChanged();
    }

    public void removeCardFragment(AddExtraCardFragment cardToRemove) {
        // The index must be read before removal, since card index = page index - 1; a fragment not
        // in the list gives -1 and then -2 here.
        int index = mFragmentList.indexOf(cardToRemove);
        mFragmentList.remove(cardToRemove);
        mCardList.remove(index-1);
        System.out.println(mFragmentList);
        // Shifts baseId before the notify so every surviving page gets a new id and is rebuilt at
        // its new position.
        notifyChangeInPosition(1);
        notifyDataSetChanged();
    }


    /**
     * Cards with a null side are skipped, and so are cards whose two sides are both empty; one
     * non-empty side is enough to keep a card.
     */
    public ArrayList<Card> getCards() {
        ArrayList<Card> toReturn = new ArrayList<>();
        for (Card card : mCardList) {
            if(card.getFront() == null || card.getBack() == null) {
                continue;
            } else if(!card.getBack().equals("") || !card.getFront().equals("")) {
                toReturn.add(card);
            }
        }
        return toReturn;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 is rebuilt from the stored title, description and photo, not from text typed into
        // the old fragment.
        if (position == 0) {
            InputDescriptionFragment frag = InputDescriptionFragment.newInstance(title, description, photo);
            mFragmentList.set(0, frag);
            return frag;
        }
        else {
            // Card pages are rebuilt from the card objects, and the list slot is replaced so
            // getTitle and getLastFragment see the live fragment.
            AddExtraCardFragment frag = AddExtraCardFragment.newInstance(mCardList.get(position-1).getFront(), mCardList.get(position-1).getBack());
            mFragmentList.set(position, frag);
            return frag;
        }
    }

    /**
     * The pager takes back a page that the fragment manager still holds, as after a rotation,
     * without getItem, so the list is pointed at the page that is shown.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, frag);
        return frag;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public String getTitle() {
        // Reads the live fragment's fields, so it needs that fragment's view to have been created.
        InputDescriptionFragment frag = (InputDescriptionFragment) mFragmentList.get(0);
        return frag.getTitle();
    }

    public String getDesc() {
        InputDescriptionFragment frag = (InputDescriptionFragment) mFragmentList.get(0);
        return frag.getDesc();
    }

    public Bitmap getPhoto() {
        InputDescriptionFragment frag = (InputDescriptionFragment) mFragmentList.get(0);
        return frag.getPhoto();
    }

    public AddExtraCardFragment getLastFragment() {
        // Throws ClassCastException if only the description page exists.
        AddExtraCardFragment frag = (AddExtraCardFragment) mFragmentList.get(getCount()-1);
        return frag;
    }

    @Override
    public long getItemId(int position) {
        // give an ID different from position when position has been changed
        return baseId + position;
    }

    public void notifyChangeInPosition(int n) {
        // shift the ID returned by getItemId outside the range of all previous fragments
        baseId += getCount() + n;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds them all.
        return POSITION_NONE;
    }
}
