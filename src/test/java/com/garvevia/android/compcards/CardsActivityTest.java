/*
 * Robolectric tests of CardsActivity, the flashcard screen that pages through one set. Before each
 * test a user is signed up and given a set of three unstarred cards, H, He and Li, which each test
 * opens through the extra "set". The tests check the progress bar, flipping and starring a card,
 * shuffling and the starred-only filter. They also check that both the close button and Back
 * finish with the changed set as the result and write its stars to the stored set document.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardsActivityTest {
    private Set mSet;

    @Before
    public void makeASet() {
        TestUsers.signUp("student");
        // The cards keep the order given here, which the result and stored document are later
        // checked against by index.
        mSet = TestUsers.addSet(TestUsers.userSets(), "Elements", 3, new Card("H", "Hydrogen", false),
                new Card("He", "Helium", false), new Card("Li", "Lithium", false));
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static CardsActivity open(Set set) {
        return TestUsers.start(CardsActivity.class, new Intent().putExtra("set", set));
    }

    /**
     * The progress bar sits in the action bar's custom view; its value is a whole percent of the
     * cards reached so far.
     */
    private static int progress(CardsActivity activity) {
        return ((ProgressBar) activity.getSupportActionBar().getCustomView().findViewById(R.id.progressBar_flashcards)).getProgress();
    }

    private static View page(CardsActivity activity, int position) {
        return ((CardsPagerAdapter) activity.mViewPager.getAdapter()).getItem(position).getView();
    }

    private static String front(Fragment card) {
        return ((TextView) card.getView().findViewById(R.id.front_text_view_flashcard_mode)).getText().toString();
    }

    /** Opens the settings popup, sets "starred only" and closes the popup. */
    private static void starredOnly(CardsActivity activity, boolean starred) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.settings_flashcards).performClick();
        PopupWindow popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        ((CheckBox) popup.getContentView().findViewById(R.id.starred_cards_checkbox)).setChecked(starred);
        popup.dismiss();
        TestUsers.idle();
    }

    @Test
    public void flashcardsFlipStarShuffleAndSaveOnClose() {
        CardsActivity activity = open(mSet);
        ViewPager pager = activity.mViewPager;
        assertEquals(3, pager.getAdapter().getCount());
        // One card reached out of three shows as 33, since 100 / 3 = 33.3 is kept as a whole
        // number; the last of three shows 100.
        assertEquals(33, progress(activity));
        assertEquals("H", front(((CardsPagerAdapter) pager.getAdapter()).getItem(0)));

        View first = page(activity, 0);
        // A click on a page shows its back; starring from the back activates the star on both
        // sides, as both follow the one card.
        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.back_text_view_flashcard_mode).getVisibility());
        first.findViewById(R.id.start_button_back).performClick();
        assertTrue(first.findViewById(R.id.start_button_front).isActivated());
        assertTrue(first.findViewById(R.id.start_button_back).isActivated());

        pager.setCurrentItem(2);
        TestUsers.idle();
        assertEquals(100, progress(activity));

        View view = activity.getSupportActionBar().getCustomView();
        // Shuffling puts the pager back on the first page, so progress returns to 33, and keeps
        // the same three cards, read from each page's "card" argument.
        view.findViewById(R.id.shuffle_flashcards).performClick();
        TestUsers.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(33, progress(activity));
        // The same cards, in an order of their own.
        java.util.Set<String> fronts = new HashSet<>();
        CardsPagerAdapter adapter = (CardsPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            fronts.add(((Card) adapter.getItem(i).getArguments().getSerializable("card")).getFront());
        }
        assertEquals(new HashSet<>(Arrays.asList("H", "He", "Li")), fronts);

        // Only H was starred, so the filter leaves a single page, which is also the last, hence
        // 100.
        starredOnly(activity, true);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(100, progress(activity));
        assertEquals("H", front(((CardsPagerAdapter) pager.getAdapter()).getItem(0)));

        // The result and the stored document are checked by position in the order the set was
        // made, even after the shuffle, so H's star is expected at index 0 and He stays unstarred
        // at index 1.
        view.findViewById(R.id.close_flashcards).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Set changed = (Set) shadowOf(activity).getResultIntent().getSerializableExtra("changedSet");
        assertTrue(changed.getCards().get(0).isFavorited());
        List<?> stored = (List<?>) TestUsers.fields(TestUsers.storedSets().get(0)).get("cards");
        assertEquals(true, ((Map<?, ?>) stored.get(0)).get("favorited"));
        assertEquals(false, ((Map<?, ?>) stored.get(1)).get("favorited"));
    }

    /**
     * With nothing starred the filter leaves no pages, yet the bar still reads 100; clearing the
     * box brings all three pages back.
     */
    @Test
    public void starredOnlyWithNoneStarredLeavesNoCards() {
        CardsActivity activity = open(mSet);
        starredOnly(activity, true);
        assertEquals(0, activity.mViewPager.getAdapter().getCount());
        assertEquals(100, progress(activity));

        starredOnly(activity, false);
        assertEquals(3, activity.mViewPager.getAdapter().getCount());
    }

    @Test
    public void backSavesTheFavouritesToo() {
        CardsActivity activity = open(mSet);
        // Jumps to He without animation so the page sits where the touch below lands.
        activity.mViewPager.setCurrentItem(1, false);
        TestUsers.idle();
        // A real tap on the shown card's star, where the screen shows it.
        View star = page(activity, 1).findViewById(R.id.start_button_front);
        int[] at = new int[2];
        star.getLocationInWindow(at);
        float x = at[0] + star.getWidth() / 2f;
        float y = at[1] + star.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point, dispatched from the window's root so the
        // touch passes through the pager's own touch handling on its way to the star.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestUsers.idle();
        // Back finishes as close does, returning the set with only He starred and storing that
        // star at index 1.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Set changed = (Set) shadowOf(activity).getResultIntent().getSerializableExtra("changedSet");
        assertFalse(changed.getCards().get(0).isFavorited());
        assertTrue(changed.getCards().get(1).isFavorited());
        List<?> stored = (List<?>) TestUsers.fields(TestUsers.storedSets().get(0)).get("cards");
        assertEquals(true, ((Map<?, ?>) stored.get(1)).get("favorited"));
    }
}
