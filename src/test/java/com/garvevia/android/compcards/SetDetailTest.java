/*
 * Covers SetDetailActivity under Robolectric: the card previews, the description popup, the
 * start-mode chooser, deleting a set and taking back the set that flashcard mode returns. Each
 * test signs up a user and stores a two-card "Planets" set with a cover photo. Most tests open the
 * detail as MainScreen does, by tapping the set's row and starting the recorded intent. The delete
 * test checks the Firestore document, the stored photo and the bitmap cache together.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetDetailTest {
    /**
     * The stored set, with description "About Planets" as addSet writes it, and cards Mars and
     * Saturn.
     */
    private Set mSet;

    @Before
    public void makeASet() {
        TestUsers.signUp("reader");
        mSet = TestUsers.addSet(TestUsers.userSets(), "Planets", 7, new Card("Red", "Mars", false),
                new Card("Ringed", "Saturn", false));
        // A stored photo gives the delete test a file to remove and a cache entry to clear.
        TestUsers.photo(mSet.getId()).putBytes(TestUsers.jpeg());
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Opens the set as a tap on it in MainScreen does. */
    private SetDetailActivity openFromMainScreen() {
        MainScreen screen = TestUsers.start(MainScreen.class);
        RecyclerView sets = screen.findViewById(R.id.recyclerview_setselector);
        // The user has one set, so row 0 is this set.
        sets.getLayoutManager().findViewByPosition(0).performClick();
        TestUsers.idle();
        // Starts the activity from the intent MainScreen recorded, so it gets the same "set" extra
        // a real tap would pass.
        SetDetailActivity detail = TestUsers.start(SetDetailActivity.class, shadowOf(screen).getNextStartedActivity());
        return detail;
    }

    private static String descriptionShown(SetDetailActivity detail) {
        // Reads the description from the popup the description button shows.
        return TestUsers.popupText(detail.findViewById(R.id.descriptionButton), R.id.descriptionTextView);
    }

    @Test
    public void setDetailShowsTheCardsAndItsButtonsWork() {
        SetDetailActivity detail = openFromMainScreen();
        assertEquals("Planets", ((TextView) detail.findViewById(R.id.title_text_view)).getText().toString());

        RecyclerView cards = detail.findViewById(R.id.recyclerview_cards_preview);
        // Tile 1 is the second card, "Ringed"/"Saturn".
        View tile = cards.getLayoutManager().findViewByPosition(1);
        assertEquals("Ringed", ((TextView) tile.findViewById(R.id.front_text_view)).getText().toString());
        assertEquals("Saturn", ((TextView) tile.findViewById(R.id.back_text_view)).getText().toString());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.front_text_view).getVisibility());
        // A tap flips the tile: the front text hides and the back text shows.
        tile.performClick();
        assertEquals(View.GONE, tile.findViewById(R.id.front_text_view).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.back_text_view).getVisibility());

        // The description comes from the stored "description" field.
        assertEquals("About Planets", descriptionShown(detail));

        detail.findViewById(R.id.start_button).performClick();
        View chooser = TestUsers.latestPopup().getContentView();
        chooser.findViewById(R.id.openQuizChoice).performClick();
        Intent quiz = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(mSet.getId(), ((Set) quiz.getSerializableExtra("set")).getId());
        chooser.findViewById(R.id.openCardsChoice).performClick();
        // Flashcard mode is started for a result, unlike the quiz, so it comes from the for-result
        // queue.
        ShadowActivity.IntentForResult cardsMode = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CardsActivity.class.getName(), cardsMode.intent.getComponent().getClassName());
        // Request code 1 is what routes CardsActivity's answer back to this activity's result
        // handling.
        assertEquals(1, cardsMode.requestCode);

        detail.findViewById(R.id.backbutton).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSetAndItsPhoto() {
        SetDetailActivity detail = openFromMainScreen();

        detail.findViewById(R.id.deleteSetButton).performClick();
        PopupWindow popup = TestUsers.latestPopup();
        // Cancel closes the popup and leaves the set stored.
        popup.getContentView().findViewById(R.id.cancelDeleteButton).performClick();
        TestUsers.idle();
        assertFalse(popup.isShowing());
        // storedSets lists the user's Sets documents through a snapshot listener.
        assertEquals(1, TestUsers.storedSets().size());

        detail.findViewById(R.id.deleteSetButton).performClick();
        // The confirm dialog reopens the same popup object rather than a new one.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.confirmDeleteButton).performClick();
        TestUsers.idle();
        assertTrue(TestUsers.storedSets().isEmpty());
        // Downloading up to 1 << 20 bytes (1,048,576) must fail once the photo has been deleted.
        assertFalse(TestUsers.photo(mSet.getId()).getBytes(1 << 20).isSuccessful());
        // Deleting also drops the set's cover from the adapter's static bitmap cache, keyed by set
        // id.
        assertNull(CardSetAdapter.cachedBitmaps.get(mSet.getId()));
        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(detail));

        MainScreen screen = TestUsers.start(MainScreen.class);
        // A new MainScreen reads the collection again and finds nothing left.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview_setselector)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyDescriptionShowsNoDescription() {
        // The set is built in memory with an empty description and reuses the stored set's id.
        Set plain = new Set("Plain", "", new ArrayList<Card>(), mSet.getId());
        SetDetailActivity detail = Robolectric.buildActivity(SetDetailActivity.class,
                new Intent().putExtra("set", plain)).setup().get();
        // An empty description is shown as "[No Description]".
        assertEquals("[No Description]", descriptionShown(detail));
    }

    @Test
    public void flashcardModeHandsTheChangedSetBack() {
        SetDetailActivity detail = openFromMainScreen();
        detail.findViewById(R.id.start_button).performClick();
        TestUsers.latestPopup().getContentView().findViewById(R.id.openCardsChoice).performClick();
        // The pending request holds the intent CardsActivity must be started with.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();

        // Page 1's front start button stars the second card.
        CardsActivity cards = TestUsers.start(CardsActivity.class, request.intent);
        ((CardsPagerAdapter) cards.mViewPager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.start_button_front).performClick();
        cards.getSupportActionBar().getCustomView().findViewById(R.id.close_flashcards).performClick();

        // Delivers CardsActivity's result code and intent back to the detail as Android would on
        // return.
        shadowOf(detail).receiveResult(request.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertFalse(detail.currentSet.getCards().get(0).isFavorited());
        // Only the card starred in flashcard mode comes back starred: card 0 stays off, card 1 is
        // on.
        assertTrue(detail.currentSet.getCards().get(1).isFavorited());
    }
}
