/*
 * Runs flashcard study mode: a vertical pager of card pages for the Set passed in the launching
 * intent, under a custom action bar with close, shuffle and settings buttons and a progress bar.
 * The progress bar tracks the current page out of the page count. The settings popup chooses
 * between all cards and starred cards only, and closing it rebuilds the pager adapter with that
 * choice. Leaving through the close button or Back writes the set's card list to the user's
 * Firestore Sets collection and returns the set to the caller under changedSet with RESULT_OK.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class CardsActivity extends AppCompatActivity {


    ImageButton mCloseButton;
    ImageButton mShuffleButton;

    ProgressBar mProgressBar;

    ImageButton mSettingsButton;

    VerticalViewPager mViewPager;

    private CardSetDetailOverviewAdapter.ItemClickListener mClickListener;

    private PopupWindow settingsWindow;

    CardsPagerAdapter mCardsPagerAdapter;

    private FirebaseAuth mAuth;
    private CollectionReference mCollRef;

    /**
     * The set from the intent; whatever state its cards hold on exit, such as the favorited flags
     * logged there, is written back to Firestore and returned.
     */
    private Set recievedSet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView so that it applies to the inflated layout.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.WithActionBarThemeDark);
        } else {
            setTheme(R.style.WithActionBarThemeLight);

        }

        setContentView(R.layout.activity_cards);

        Intent intent = getIntent();


        if (intent.hasExtra("set")) {
            recievedSet = (Set) intent.getSerializableExtra("set");
            // Starred-only starts off, so every card in the set is paged at first.
            FlashcardModeSettings settings = new FlashcardModeSettings(false);

            mCardsPagerAdapter = new CardsPagerAdapter(getSupportFragmentManager(), recievedSet, settings);
        }

        mViewPager = findViewById(R.id.cardsViewPager);
        setUpViewPager();

        setUpActionBarAndBackground();

    }

    private void setUpActionBarAndBackground() {


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.action_bar_flashcard_mode, null);

        ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT
                );

        mCloseButton = view.findViewById(R.id.close_flashcards);

        mShuffleButton = view.findViewById(R.id.shuffle_flashcards);

        mSettingsButton = view.findViewById(R.id.settings_flashcards);

        mProgressBar = view.findViewById(R.id.progressBar_flashcards);

        // Progress starts at the first page out of the count, using integer division: 4 pages give
        // 25 and 3 give 33, and no pages show 100.
        if (mCardsPagerAdapter.getCount() != 0) {
            mProgressBar.setProgress((100 / mCardsPagerAdapter.getCount()));
        } else {
            mProgressBar.setProgress(100);

        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mAuth = FirebaseAuth.getInstance();

                mCollRef = FirebaseFirestore.getInstance()
                        .collection("Users")
                        .document(mAuth.getCurrentUser().getUid())
                        .collection("Sets");


                // Prints each card's favorited flag, numbered from 1, to standard output before
                // saving.
                int index = 1;
                for (Card card : recievedSet.getCards()) {
                    System.out.println(index + ": " + card.isFavorited() + " " );
                    index++;
                }
                System.out.println(": CARDS ACTIVITY ^");

                // Replaces the stored cards field with the in-memory list; the write is not
                // awaited before finish.
                mCollRef.document(recievedSet.getId()).update("cards", recievedSet.getCards());


                Intent intent = new Intent();

                // The caller receives the set under changedSet in its activity result.
                intent.putExtra("changedSet", recievedSet);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After shuffling, the adapter is set on the pager again so every page is
                // recreated in the new order. The pager then returns to the first page, which
                // matches the first-page progress set just before.
                mCardsPagerAdapter.shuffleCards();
                if (mCardsPagerAdapter.getCount() != 0) {
                    mProgressBar.setProgress((100 / mCardsPagerAdapter.getCount()));
                }
                mViewPager.setAdapter(mCardsPagerAdapter);
                mViewPager.setCurrentItem(0);

            }
        });

        setupPopupWindow();

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // applyDim is paired with the clearDim call in the dismiss listener, which runs
                // however the popup closes.
                SetUpQuizMainFragment.applyDim((ViewGroup) getWindow().getDecorView().getRootView(), 0.5f);
                settingsWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


            }
        });




        // The custom view fills the bar's width and height through the MATCH_PARENT parameters
        // built above.
        actionBar.setCustomView(view, layoutParams);


        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundDark)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.offwhite)));
        }


        actionBar.setElevation(0);

    }

    private void setupPopupWindow() {
        // Initialize a new instance of LayoutInflater service
        LayoutInflater popupWindowLayoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = popupWindowLayoutInflater.inflate(R.layout.card_settings_popup,null);


        CheckBox isStarredOnlyCheckBox = customView.findViewById(R.id.starred_cards_checkbox);

        TextView starredTextView = customView.findViewById(R.id.starred_cards_tv);

        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            customView.setBackground(getDrawable(R.drawable.dark_rounded_edge_popup));
            starredTextView.setTextColor(Color.WHITE);
        } else {
            customView.setBackground(getDrawable(R.drawable.white_rounded_edge_popup));
        }




        /*
            public PopupWindow (View contentView, int width, int height)
                Create a new popup window which can display the contentView.
                The dimension of the window must be passed to this constructor.

                The popup does not provide any background. This should be handled
                by the content view.

            Parameters
                contentView : the popup's content
                width : the popup's width
                height : the popup's height
        */
        // Initialize a new instance of popup window
        settingsWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Outside touches and Back close the focusable popup, and every close runs the dismiss
        // listener below.
        settingsWindow.setOutsideTouchable(true);
        settingsWindow.setFocusable(true);

        settingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The checkbox is read only at dismiss time, so the choice takes effect when the
                // popup closes, by replacing the pager adapter with one built from the new
                // setting.
                boolean isStarredOnly = isStarredOnlyCheckBox.isChecked();
                FlashcardModeSettings settings = new FlashcardModeSettings(isStarredOnly);

                mCardsPagerAdapter = new CardsPagerAdapter(getSupportFragmentManager(), recievedSet, settings);
                mViewPager.setAdapter(mCardsPagerAdapter);
                if (mCardsPagerAdapter.getCount() != 0) {
                    mProgressBar.setProgress((100 / mCardsPagerAdapter.getCount()));
                } else {
                    mProgressBar.setProgress(100);

                }

                settingsWindow.dismiss();

                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
            }
        });

    }

    public int dpToPx(int dp) {
        // Scales by the horizontal dots per inch over the 160 dpi baseline and rounds: 50 dp at
        // 320 xdpi gives 100 px.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }




    /**
     * Back does the same save and returns the same result as the close button, instead of the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        mAuth = FirebaseAuth.getInstance();

        mCollRef = FirebaseFirestore.getInstance()
                .collection("Users")
                .document(mAuth.getCurrentUser().getUid())
                .collection("Sets");


        int index = 1;
        for (Card card : recievedSet.getCards()) {
            System.out.println(index + ": " + card.isFavorited() + " " );
            index++;
        }
        System.out.println(": CARDS ACTIVITY ^");

        mCollRef.document(recievedSet.getId()).update("cards", recievedSet.getCards());


        Intent intent = new Intent();

        intent.putExtra("changedSet", recievedSet);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void setUpViewPager() {




        mViewPager.setAdapter(mCardsPagerAdapter);
        // Lets pages draw into the pager's padding, and the negative 50 dp page margin that
        // follows pulls neighbouring pages closer so that they overlap.
        mViewPager.setClipToPadding(false);

        //page margin between pages
        mViewPager.setPageMargin(-dpToPx(50));


        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // recreated while swiping.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Progress is the one-based page number over the count: index 1 of 4 gives 2 / 4 *
                // 100 = 50, and the last page gives 100.
                mProgressBar.setProgress((int) ((double) (position + 1) / mCardsPagerAdapter.getCount() * 100.0));


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
