/*
 * Lets the user build a new flashcard set, or edit the one passed in the intent extra "set", as a
 * pager whose page 0 holds title, description and photo and whose later pages each edit one card.
 * Each move between pages copies what the page on screen holds into the shared
 * CreateSetPagerAdapter fields, so page n is stored at card index n-1. createNewSet checks that
 * there is at least one card and a title. It then writes the set to the signed-in user's Sets
 * collection in Firestore and uploads or deletes its photo in Firebase Storage under the same id.
 * Three popups, each guarded by a flag, report errors and confirm leaving.
 */
package com.garvevia.android.compcards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateSetActivity extends AppCompatActivity{

    public static final String TITLE_EXTRA = "title";
    public static final String DESCRIPTION_EXTRA = "description";
    ActionBar ab;
    private CreateSetPagerAdapter mCreateSetPagerAdapter;
    private ViewPager mViewPager;
    private CollectionReference mCollRef;
    private Button createOrEditButton;
    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    /**
     * Set once a save has been issued, so later presses of the create button write nothing; it
     * stays false while validation fails so the user can try again.
     */
    private boolean created = false;
    /**
     * True when the intent carried a set; it selects the merge-update path in createNewSet, which
     * takes the set's id from passedSet.
     */
    private boolean editingMode = false;
    private ImageButton mSkipForwardButton;
    private ImageButton  mSkipBackwardButton;
    private FirebaseAuth mAuth;
    private Set passedSet;
    private PopupWindow notEnoughCardsPopupWindow;
    private PopupWindow confirmExitPopupWindow;
    private PopupWindow noTitlePopupWindow;
    /**
     * Each flag is true while its popup shows, so repeated triggers do not stack a second popup or
     * a second dim; the dismiss listeners reset them.
     */
    private boolean NECUp=false;
    private boolean ConfirmExitUp=false;
    private boolean noTitleUp=false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //if dark mode, set dark theme
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
        {
            // The theme must be set before setContentView so the inflated layout uses it.
            setTheme(R.style.WithActionBarThemeDark);
        }
        else
        {
            setTheme(R.style.WithActionBarThemeLight);
        }
        setContentView(R.layout.activity_create_set_view_pager);

        //initializing views/fields
        createOrEditButton = findViewById(R.id.create_set_button);
        ab = getSupportActionBar();
        mAuth = FirebaseAuth.getInstance();
        // Sets live under Users/<uid>/Sets; this needs a signed-in user, since getUid is called on
        // getCurrentUser without a check.
        mCollRef = FirebaseFirestore.getInstance().collection("Users").document(mAuth.getCurrentUser().getUid()).collection("Sets");

        //creating popups
        setupNECPopupWindow();
        setupConfirmExitPopupWindow();
        setupNoTitlePopupWindow();

        //background/actionbar
        setUpActionBarAndBackground();

        //if editing mode or creating a new set from scratch
        Intent intent = getIntent();
        // The adapter is seeded from the passed set and the button reads Confirm Edits; without
        // the extra the adapter starts empty.
        if(intent.hasExtra("set")){
            editingMode = true;
            Set set = (Set)intent.getSerializableExtra("set");

            //creating adapter
            mCreateSetPagerAdapter = new CreateSetPagerAdapter(getSupportFragmentManager(), set);
            createOrEditButton.setText("Confirm Edits");
            passedSet = set;
        }
        else{
            mCreateSetPagerAdapter = new CreateSetPagerAdapter(getSupportFragmentManager());
        }

        //setting up ViewPager and adapter
        mViewPager = findViewById(R.id.create_set_view_pager);
        // The pager does not save or restore its own state along with the activity's views.
        mViewPager.setSaveFromParentEnabled(false);
        setupViewPager();

        //setting up skip buttons
        mSkipForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one page, the current page is saved and the pager jumps to the
                // last one; with only the info page, goForward both saves it and appends the first
                // card page to move to.
                if (mCreateSetPagerAdapter.getCount() > 1){
                    saveCurrentPage();
                    mViewPager.setCurrentItem(mCreateSetPagerAdapter.getCount() -1);
                }
                else{
                    goForward();
                }
            }
        });
        mSkipBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving first keeps the edits on the page being left when jumping back to the
                // info page.
                saveCurrentPage();
                mViewPager.setCurrentItem(0);
            }
        });
    }


    private void setUpActionBarAndBackground() {

        //textured background
        Drawable background = ContextCompat.getDrawable(this.getApplicationContext(),R.drawable.white_textured_background2);
        // LIGHTEN keeps the lighter of texture and off-white in each channel, tinting the texture
        // toward off-white.
        background.setColorFilter(getResources().getColor(R.color.offwhite), PorterDuff.Mode.LIGHTEN);

        this.getWindow().getDecorView().setBackground(background);

        //action bar layout
        ab.setDisplayShowCustomEnabled(true);
        // The action bar shows a custom layout that holds the close button and the two skip
        // buttons.
        View contentView = LayoutInflater.from(ab.getThemedContext()).inflate(R.layout.action_bar_create_set, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        ImageButton closeButton = contentView.findViewById(R.id.closebutton);
        mSkipForwardButton = contentView.findViewById(R.id.skipToEndButton);
        mSkipBackwardButton = contentView.findViewById(R.id.skipToStartButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation instead of finishing at once.
                showConfirmExitWindow();
            }
        });

        ab.setCustomView(contentView, layoutParams);

        //theme colors
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
        {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundDark)));
        }
        else
        {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.offwhite)));
        }
        // Zero elevation removes the action bar shadow so it blends with the background.
        ab.setElevation(0);
    }


    /**
     * Bound to the create or confirm button. The page on screen is saved first, since the adapter
     * only holds values saved on leaving a page; for example, on page 3 the card goes to mCardList
     * index 2.
     */
    public void createNewSet(View view){

        //if we are on the cards page, save the text
        if (mViewPager.getCurrentItem() != 0)
        {
            //get card from fragment and store it in pager adapter
            AddExtraCardFragment fragment = (AddExtraCardFragment) (mCreateSetPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem()));
            Card saveCard = fragment.saveEditText();
            mCreateSetPagerAdapter.mCardList.set(mViewPager.getCurrentItem() - 1, saveCard);
        }

        //if we are on the basic info card, store the information
        else{
            mCreateSetPagerAdapter.title = mCreateSetPagerAdapter.getTitle();
            mCreateSetPagerAdapter.description = mCreateSetPagerAdapter.getDesc();
        }
        Map<String, Object> set = new HashMap<>();
        String desc = mCreateSetPagerAdapter.getDesc();
        String title = mCreateSetPagerAdapter.getTitle();
        ArrayList<Card> cards = mCreateSetPagerAdapter.getCards();

        Bitmap photo;
        // On page 0 the photo is read live from the page. Elsewhere the value stored when page 0
        // was left is used.
        if (mViewPager.getCurrentItem() == 0){
            photo = mCreateSetPagerAdapter.getPhoto();
        }
        else{
            photo = mCreateSetPagerAdapter.photo;
        }

        // Validation runs in order: no cards shows the not-enough-cards popup, then an empty title
        // shows the no-title popup, and only after both pass is anything written.
        if (!created){
            if (cards.size() < 1){
                showNECError();
            }
            else if (title.equals("")){
                showNoTitleError();
            }
            else if (!editingMode) {
                created = true;
                set.put("title", title);
                set.put("description", desc);
                set.put("cards", cards);
                // The timestamp is whole seconds, so for example 12,345 ms becomes 12.
                long unixTime = System.currentTimeMillis() / 1000L;
                set.put("timestamp", unixTime);
                // document() with no path creates a new random id locally; the same id names the
                // Firestore document and the photo file, and it is stored in the set as its id
                // field.
                String docId = mCollRef.document().getId();
                set.put("id", docId);
                if (photo != null){
                    uploadPhoto(photo, docId);
                }
                // The write and the photo upload run as asynchronous tasks; the activity moves on
                // to MainScreen without waiting for either.
                mCollRef.document(docId).set(set);
                Intent goToMainScreen = new Intent(this.getBaseContext(), MainScreen.class);
                // CLEAR_TOP returns to MainScreen and, if it is already in the task, closes the
                // activities above it, including this one.
                goToMainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToMainScreen);
            }
            else{
                created = true;
                set.put("title", title);
                set.put("description", desc);
                set.put("cards", cards);
                set.put("id", passedSet.getId());
                if (photo != null){
                    // When editing, a photo replaces the stored file under the set's id, and no
                    // photo deletes that stored file.
                    uploadPhoto(photo, passedSet.getId());
                }
                else{
                    deletePhoto(passedSet.getId());
                }
                // A merge updates only the fields given, so fields not written here, such as
                // timestamp, keep their stored values.
                mCollRef.document(passedSet.getId()).set(set, SetOptions.merge());
                Intent goToMainScreen = new Intent(this.getBaseContext(), MainScreen.class);
                goToMainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToMainScreen);
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 30 and stores it at <uid>/<id>.jpg; on success the
     * bitmap is put into CardSetAdapter.cachedBitmaps under the set id.
     */
    private void uploadPhoto(final Bitmap photo, final String id){
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        StorageReference storageReference = storage.getReference();
        StorageReference photoRef = storageReference.child(mAuth.getCurrentUser().getUid()).child(id + ".jpg");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] data = baos.toByteArray();
        UploadTask uploadTask = photoRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                CardSetAdapter.cachedBitmaps.put(id, photo);
            }
        });
    }

    /**
     * Deletes <uid>/<id>.jpg, the same path uploadPhoto writes, and on success stores null for
     * that id in CardSetAdapter.cachedBitmaps.
     */
    private void deletePhoto(final String id){

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        StorageReference storageReference = storage.getReference();
        StorageReference photoRef = storageReference.child(mAuth.getCurrentUser().getUid()).child(id + ".jpg");
        photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                CardSetAdapter.cachedBitmaps.put(id, null);
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the confirm-exit popup.
        showConfirmExitWindow();
    }

    private void setupConfirmExitPopupWindow() {

        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.confirm_exit_popup_window, null);

        TextView et = popupView.findViewById(R.id.confirm_exit_tv);

        //if dark theme is on, set dark theme
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
        {
            popupView.setBackground(this.getDrawable(R.drawable.dark_rounded_edge_popup));
            et.setTextColor(Color.WHITE);
        }

        //otherwise, set light theme
        else
        {
            popupView.setBackground(this.getDrawable(R.drawable.white_rounded_edge_popup));
        }

        Button confirm = popupView.findViewById(R.id.confirmDiscardButton);
        Button cancel = popupView.findViewById(R.id.cancelDiscardButton);

        confirmExitPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Because the popup is focusable and outside-touchable with a background set, a touch
        // outside it or Back dismisses it; the transparent drawable leaves the rounded view's own
        // corners visible.
        confirmExitPopupWindow.setOutsideTouchable(true);
        confirmExitPopupWindow.setFocusable(true);
        confirmExitPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming finishes the activity without saving anything.
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExitPopupWindow.dismiss();
            }
        });
        // Every dismissal, whether by button, outside touch or Back, undoes the dim and clears the
        // flag so the popup can open again.
        confirmExitPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
                ConfirmExitUp=false;
            }
        });
    }

    private void showConfirmExitWindow() {
        // The flag keeps a second press from showing the popup twice and dimming the window twice.
        if (!ConfirmExitUp) {
            ConfirmExitUp = true;
            ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();

            // Apply dim behind
            SetUpQuizMainFragment.applyDim(parent, 0.5f);
            confirmExitPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void setupViewPager(){

        mViewPager.setAdapter(mCreateSetPagerAdapter);

        // Swipes go through goForward and goBackward, so each swipe saves the page being left.
        mViewPager.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()){
            @Override
            public void onSwipeLeft(){
                goForward();
            }
            @Override
            public void onSwipeRight(){
                goBackward();
            }
        });

        // 25 dp of side padding with clipToPadding off lets the neighbouring pages show in the
        // padding, with a 25 dp gap between pages.
        int px = dpToPx(25);
        mViewPager.setClipToPadding(false);
        mViewPager.setPadding(px, 0, px, 0);
        mViewPager.setPageMargin(dpToPx(25));

    }

    /**
     * Saves the page on screen, appends a card page when leaving the last one, then advances by
     * one.
     */
    public void goForward(){
        //if we are on the basic info page, store the information
        if (mViewPager.getCurrentItem() == 0){
            mCreateSetPagerAdapter.title = mCreateSetPagerAdapter.getTitle();
            mCreateSetPagerAdapter.description = mCreateSetPagerAdapter.getDesc();
            // The photo is stored only here and in saveCurrentPage, so a photo changed on page 0
            // reaches this field only when one of them runs on page 0.
            mCreateSetPagerAdapter.photo = mCreateSetPagerAdapter.getPhoto();
        }

        //if we are on the cards page, save the text
        else
        {
            //get card from fragment and store it in pager adapter
            AddExtraCardFragment fragment = (AddExtraCardFragment) (mCreateSetPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem()));
            Card saveCard = fragment.saveEditText();
            mCreateSetPagerAdapter.mCardList.set(mViewPager.getCurrentItem() - 1, saveCard);
        }
        //if last page, add a new fragment
        if ((mViewPager.getCurrentItem() + 1) == mCreateSetPagerAdapter.getCount()){
            if (!lastCardEmpty()){
                mCreateSetPagerAdapter.addNewCardFragment();
            }
        }
        // If no page was added, this index is past the end and ViewPager keeps the last page.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Stores what the page on screen holds in the adapter, as a move by swipe or chevron does.
     */
    private void saveCurrentPage(){
        if (mViewPager.getCurrentItem() == 0){
            mCreateSetPagerAdapter.title = mCreateSetPagerAdapter.getTitle();
            mCreateSetPagerAdapter.description = mCreateSetPagerAdapter.getDesc();
            mCreateSetPagerAdapter.photo = mCreateSetPagerAdapter.getPhoto();
        }
        else{
            // Page n edits card n-1 because page 0 is the info page.
            AddExtraCardFragment fragment = (AddExtraCardFragment) (mCreateSetPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem()));
            mCreateSetPagerAdapter.mCardList.set(mViewPager.getCurrentItem() - 1, fragment.saveEditText());
        }
    }

    /**
     * Checks the last fragment, not the one on screen, so from a middle card this looks at the
     * trailing card; it returns false on page 0 so a card can be added when leaving the info page.
     */
    public boolean lastCardEmpty(){
        //if on the first page
        if (mViewPager.getCurrentItem()==0){
            return false;
        }

        //if last card is empty
        if (mCreateSetPagerAdapter.getLastFragment().getTextFront().equals("")
                && mCreateSetPagerAdapter.getLastFragment().getTextBack().equals("")){
            return true;
        }

        return false;
    }

    public void goBackward(){

        // On page 0 nothing happens, so the info page's fields are not saved by a backward swipe.
        if (mViewPager.getCurrentItem() > 0){
            //get card from fragment and store it in pager adapter
            AddExtraCardFragment fragment = (AddExtraCardFragment) (mCreateSetPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem()));
            Card saveCard = fragment.saveEditText();
            // The card is stored before the page changes, so the fragment read is still the one
            // being left.
            mCreateSetPagerAdapter.mCardList.set(mViewPager.getCurrentItem() - 1, saveCard);

            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

        }
    }

    public int dpToPx(int dp) {
        // Scales by xdpi over the 160 dpi baseline; for example, 25 dp at 320 xdpi is 25 * 2 = 50
        // px, rounded to the nearest pixel.
        return Math.round(dp*(getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * When the page on screen is the last one, a new card page is appended first; the given page
     * is then removed and the pager steps back one page.
     */
    public void removeCard(AddExtraCardFragment fragmentToRemove){
        //if on the last card, add a new one first
        if (mViewPager.getCurrentItem() == (mCreateSetPagerAdapter.getCount()) -1){
            mCreateSetPagerAdapter.addNewCardFragment();
        }
        mCreateSetPagerAdapter.removeCardFragment(fragmentToRemove);
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() -1);
    }

    private void setupNECPopupWindow() {

        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.not_enough_cards_popup_window, null);

        TextView tv = popupView.findViewById(R.id.error_submessage);

        //if dark theme is on, set dark theme
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
        {
            popupView.setBackground(this.getDrawable(R.drawable.dark_rounded_edge_popup));
            tv.setTextColor(Color.WHITE);
        }

        //otherwise, set light theme
        else
        {
            popupView.setBackground(this.getDrawable(R.drawable.white_rounded_edge_popup));
        }
        // Built like the confirm-exit popup: focusable, dismissed by an outside touch, and its dim
        // cleared on dismiss.
        notEnoughCardsPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        notEnoughCardsPopupWindow.setOutsideTouchable(true);
        notEnoughCardsPopupWindow.setFocusable(true);
        notEnoughCardsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notEnoughCardsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
                NECUp=false;
            }
        });
        }

    /**
     * Shown by createNewSet when the adapter holds no cards.
     */
    private void showNECError() {
        if (!NECUp) {
            NECUp = true;
            ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();

            // Apply dim behind
            SetUpQuizMainFragment.applyDim(parent, 0.5f);
            notEnoughCardsPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void setupNoTitlePopupWindow() {

        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.no_title_popup_window, null);

        TextView tv = popupView.findViewById(R.id.error_submessage);

        //if dark theme is on, set dark theme
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
        {
            popupView.setBackground(this.getDrawable(R.drawable.dark_rounded_edge_popup));
            tv.setTextColor(Color.WHITE);
        }

        //otherwise, set light theme
        else
        {
            popupView.setBackground(this.getDrawable(R.drawable.white_rounded_edge_popup));
        }

        // Built like the other two popups, with its own flag reset when it is dismissed.
        noTitlePopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        noTitlePopupWindow.setOutsideTouchable(true);
        noTitlePopupWindow.setFocusable(true);
        noTitlePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noTitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
                noTitleUp = false;
            }
        });
    }

    private void showNoTitleError() {
        if (!noTitleUp) {
            // Jumps to the info page first, so the empty title field is on screen behind the
            // popup.
            mViewPager.setCurrentItem(0);
            noTitleUp = true;
            ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();

            // Apply dim behind
            SetUpQuizMainFragment.applyDim(parent, 0.5f);
            noTitlePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns to MainScreen without saving, closing the activities above it if MainScreen is
     * already in the task.
     */
    public void endCreation(){
        Intent goToMainScreen = new Intent(this, MainScreen.class);
        goToMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToMainScreen);
    }
    }
