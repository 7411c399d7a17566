/*
 * Robolectric tests of CreateSetActivity, the editor that makes a new set or edits one passed in
 * the extra "set". Its pager shows a description page at index 0 followed by one page per card,
 * moved through by skip buttons, chevrons, swipes and goForward, with cards removed by a delete
 * button or removeCard. Each test signs up a fresh user and drives the pages as a user would. It
 * then checks what create or confirm wrote: the set among the user's stored sets, the photo stored
 * under the set's id, and the screen opened next.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateSetTest {

    @Before
    public void signUp() {
        TestUsers.signUp("maker");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static ViewPager pager(CreateSetActivity activity) {
        return activity.findViewById(R.id.create_set_view_pager);
    }

    /**
     * Reaches a page's view through the adapter's fragment list; the index is the pager position,
     * 0 being the description page.
     */
    private static View page(CreateSetActivity activity, int position) {
        CreateSetPagerAdapter adapter = (CreateSetPagerAdapter) pager(activity).getAdapter();
        return adapter.mFragmentList.get(position).getView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    private static void typeCard(CreateSetActivity activity, String front, String back) {
        View page = page(activity, pager(activity).getCurrentItem());
        type(page, R.id.editTextFront, front);
        type(page, R.id.editTextBack, back);
    }

    /** Picks a file in the gallery; its answer comes back to the description page. */
    private static void pickFile(CreateSetActivity activity, View info, byte[] file) {
        // The content resolver hands back the given bytes for this URI, so the activity reads them
        // as the picked file.
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(file));
        // The photo button must start an ACTION_GET_CONTENT request; the test answers it with
        // RESULT_OK and the registered URI.
        info.findViewById(R.id.add_photo_imagebutton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    private static void pickPhoto(CreateSetActivity activity, View info) {
        pickFile(activity, info, TestUsers.jpeg());
        // The remove button shows once a photo is held, so its visibility tells that the pick was
        // accepted.
        assertEquals(View.VISIBLE, info.findViewById(R.id.remove_photo_button).getVisibility());
    }

    /**
     * Fails unless exactly one set is stored, then returns that set's fields as a map.
     */
    private static Map<String, Object> onlyStoredSet() {
        List<DocumentSnapshot> sets = TestUsers.storedSets();
        assertEquals(1, sets.size());
        return TestUsers.fields(sets.get(0));
    }

    @Test
    public void createWritesTheSetWithItsPhotoAndReturnsToMainScreen() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        View info = page(activity, 0);
        type(info, R.id.title_edit_text, "Capitals");
        type(info, R.id.description_edit_text, "Of Europe");

        pickPhoto(activity, info);

        // Skipping to the end lands on the first card page, page 1, and its chevron moves on to a
        // new page 2.
        activity.findViewById(R.id.skipToEndButton).performClick();
        TestUsers.idle();
        typeCard(activity, "France", "Paris");
        page(activity, 1).findViewById(R.id.chevron_right).performClick();
        TestUsers.idle();
        typeCard(activity, "Spain", "Madrid");
        // A left swipe moves forward like the chevron, opening page 3.
        TestUsers.swipeLeft(pager(activity));
        assertEquals(3, pager(activity).getCurrentItem());
        // This card has a front, so only its delete button keeps it out of the saved set, which
        // ends with France and Spain.
        typeCard(activity, "Oops", "");
        page(activity, 3).findViewById(R.id.deleteButton).performClick();
        TestUsers.idle();
        activity.findViewById(R.id.skipToStartButton).performClick();
        assertEquals(0, pager(activity).getCurrentItem());

        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();

        Map<String, Object> set = onlyStoredSet();
        assertEquals("Capitals", set.get("title"));
        assertEquals("Of Europe", set.get("description"));
        // A new set gets a timestamp here, while the edit test below shows an edited set keeps its
        // old one.
        assertNotNull(set.get("timestamp"));
        List<?> cards = (List<?>) set.get("cards");
        assertEquals(2, cards.size());
        assertEquals("Madrid", ((Map<?, ?>) cards.get(1)).get("back"));
        // The photo sits under the set's id; 1 << 20 = 1,048,576 bytes is the largest download
        // getBytes accepts, and the fetch succeeds only if the upload happened.
        assertTrue(TestUsers.photo((String) set.get("id")).getBytes(1 << 20).isSuccessful());
        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(activity));

        MainScreen screen = TestUsers.start(MainScreen.class);
        RecyclerView sets = screen.findViewById(R.id.recyclerview_setselector);
        assertEquals("Capitals", ((CardSetAdapter) sets.getAdapter()).getItem(0).getTitle());
    }

    @Test
    public void editFillsThePagesAndMergesTheChanges() {
        // addSet stores the set with timestamp 42 and the description "About Rivers"; the photo is
        // uploaded and its cached bitmap dropped, so the editor has to load it from storage.
        Set set = TestUsers.addSet(TestUsers.userSets(), "Rivers", 42, new Card("Longest", "Nile", true),
                new Card("Through Paris", "Seine", false));
        TestUsers.photo(set.getId()).putBytes(TestUsers.jpeg());
        CardSetAdapter.cachedBitmaps.remove(set.getId());

        SetDetailActivity detail = Robolectric.buildActivity(SetDetailActivity.class,
                new Intent().putExtra("set", set)).setup().get();
        // The detail screen's edit button starts the editor, and the test launches the editor with
        // that very intent.
        detail.findViewById(R.id.editsetbutton).performClick();
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class, shadowOf(detail).getNextStartedActivity());

        // Editing labels the button Confirm Edits and fills one page per card after the
        // description page, three in all.
        assertEquals("Confirm Edits", ((Button) activity.findViewById(R.id.create_set_button)).getText().toString());
        assertEquals(3, pager(activity).getAdapter().getCount());
        View info = page(activity, 0);
        assertEquals("Rivers", text(info, R.id.title_edit_text));
        assertEquals("About Rivers", text(info, R.id.description_edit_text));
        assertEquals("Nile", text(page(activity, 1), R.id.editTextBack));
        assertNotNull(((CreateSetPagerAdapter) pager(activity).getAdapter()).getPhoto());

        type(info, R.id.title_edit_text, "Great Rivers");
        // Removing the photo and confirming deletes the stored photo, while the timestamp of 42
        // survives the edit and the new title replaces the old.
        info.findViewById(R.id.remove_photo_button).performClick();
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();

        Map<String, Object> stored = onlyStoredSet();
        assertEquals("Great Rivers", stored.get("title"));
        assertEquals(42L, stored.get("timestamp"));
        assertEquals(2, ((List<?>) stored.get("cards")).size());
        assertFalse(TestUsers.photo(set.getId()).getBytes(1 << 20).isSuccessful());
        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(activity));
    }

    @Test
    public void aPhotoThatArrivesAfterThePageIsBuiltIsKept() {
        Set set = TestUsers.addSet(TestUsers.userSets(), "Lakes", 7, new Card("Deepest", "Baikal", false));
        CardSetAdapter.cachedBitmaps.remove(set.getId());
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class, new Intent().putExtra("set", set));
        View info = page(activity, 0);
        // Nothing is stored or cached for this set yet, so the page is built with no photo and the
        // remove button gone.
        assertEquals(View.GONE, info.findViewById(R.id.remove_photo_button).getVisibility());

        // The download finishes only now, as a slow network lets it.
        TestUsers.photo(set.getId()).putBytes(TestUsers.jpeg());
        ((CreateSetPagerAdapter) pager(activity).getAdapter()).downloadPhoto(set.getId());
        TestUsers.idle();
        // Once the late download is handled, the description page built earlier shows the remove
        // button, and saving keeps the photo in storage.
        assertEquals(View.VISIBLE, info.findViewById(R.id.remove_photo_button).getVisibility());
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();
        assertTrue(TestUsers.photo(set.getId()).getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void skipToStartKeepsTheCardOnScreen() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        type(page(activity, 0), R.id.title_edit_text, "Metals");
        activity.goForward();
        TestUsers.idle();
        typeCard(activity, "Fe", "Iron");
        activity.goForward();
        TestUsers.idle();
        typeCard(activity, "Cu", "Copper");
        // Skipping to the start while the Copper page is shown still keeps what was typed there;
        // the saved set holds Fe then Cu.
        activity.findViewById(R.id.skipToStartButton).performClick();
        TestUsers.idle();
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();

        List<?> cards = (List<?>) onlyStoredSet().get("cards");
        assertEquals(2, cards.size());
        assertEquals("Copper", ((Map<?, ?>) cards.get(1)).get("back"));
    }

    @Test
    public void skipToEndKeepsTheTitleAndPhotoThroughARemovedCard() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        type(page(activity, 0), R.id.title_edit_text, "First");
        activity.goForward();
        TestUsers.idle();
        typeCard(activity, "Kept", "k");
        activity.goForward();
        TestUsers.idle();
        typeCard(activity, "Gone", "g");
        activity.findViewById(R.id.skipToStartButton).performClick();
        TestUsers.idle();
        View info = page(activity, 0);
        type(info, R.id.title_edit_text, "Second");
        pickPhoto(activity, info);
        activity.findViewById(R.id.skipToEndButton).performClick();
        TestUsers.idle();
        // Removing a card rebuilds every page, the description page from what was stored.
        page(activity, 2).findViewById(R.id.deleteButton).performClick();
        TestUsers.idle();
        // Deleting the last card page, page 2, leaves the pager on page 1, and the later title and
        // photo still reach the saved set with the one kept card.
        assertEquals(1, pager(activity).getCurrentItem());
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();

        Map<String, Object> set = onlyStoredSet();
        assertEquals("Second", set.get("title"));
        assertEquals(1, ((List<?>) set.get("cards")).size());
        assertTrue(TestUsers.photo((String) set.get("id")).getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void aRotationKeepsThePickedPhotoAndTheShownPages() {
        ActivityController<CreateSetActivity> controller = Robolectric.buildActivity(CreateSetActivity.class).setup();
        TestUsers.idle();
        View info = page(controller.get(), 0);
        type(info, R.id.title_edit_text, "Turned");
        pickPhoto(controller.get(), info);
        // recreate destroys the activity and builds a new one from saved state, as a rotation
        // does; the typed title and the picked photo both come through.
        controller.recreate();
        TestUsers.idle();
        CreateSetActivity activity = controller.get();
        assertEquals("Turned", text(page(activity, 0), R.id.title_edit_text));
        activity.findViewById(R.id.skipToEndButton).performClick();
        TestUsers.idle();
        typeCard(activity, "Up", "Down");
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();

        Map<String, Object> set = onlyStoredSet();
        assertEquals("Turned", set.get("title"));
        assertTrue(TestUsers.photo((String) set.get("id")).getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void aPickedFileThatIsNoImageLeavesThePhotoOut() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        View info = page(activity, 0);
        // As on a device, data that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The picked bytes fail to decode, so the editor toasts "Something went wrong" and keeps
        // no photo.
        pickFile(activity, info, "not an image".getBytes());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.findViewById(R.id.remove_photo_button).getVisibility());
        assertNull(((CreateSetPagerAdapter) pager(activity).getAdapter()).getPhoto());
    }

    @Test
    public void createChecksNeedACardAndThenATitle() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        // With only a blank card the first check fails, shown by a popup holding NEC_error_tv.
        activity.findViewById(R.id.create_set_button).performClick();
        PopupWindow popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.NEC_error_tv));
        popup.dismiss();

        activity.findViewById(R.id.skipToEndButton).performClick();
        TestUsers.idle();
        typeCard(activity, "Front", "Back");
        // With a card but no title a different popup appears, without that view, and the pager
        // returns to the description page; nothing is written in either case.
        activity.findViewById(R.id.create_set_button).performClick();
        TestUsers.idle();
        popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        assertNull(popup.getContentView().findViewById(R.id.NEC_error_tv));
        assertEquals(0, pager(activity).getCurrentItem());
        assertTrue(TestUsers.storedSets().isEmpty());
    }

    @Test
    public void closeAndBackAskBeforeDiscarding() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        type(page(activity, 0), R.id.title_edit_text, "Unsaved");

        // The close button asks first; cancel dismisses the popup and keeps the editor open.
        activity.findViewById(R.id.closebutton).performClick();
        PopupWindow popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cancelDiscardButton).performClick();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());

        // Back shows the same popup, and confirming there finishes without writing anything.
        activity.onBackPressed();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.confirmDiscardButton).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(TestUsers.storedSets().isEmpty());
    }

    @Test
    public void pageRules() {
        CreateSetActivity activity = TestUsers.start(CreateSetActivity.class);
        CreateSetPagerAdapter adapter = (CreateSetPagerAdapter) pager(activity).getAdapter();
        // lastCardEmpty reads false before any move and true once goForward has opened the first
        // card page.
        assertFalse(activity.lastCardEmpty());

        // Forward from an empty last card stays there instead of adding another.
        activity.goForward();
        TestUsers.idle();
        assertTrue(activity.lastCardEmpty());
        activity.goForward();
        TestUsers.idle();
        assertEquals(2, adapter.getCount());
        assertEquals(1, pager(activity).getCurrentItem());

        // A card with only a front, then one with only a back; each lets goForward add a page,
        // giving 4: the description, One, Two and a blank last page.
        typeCard(activity, "One", "");
        activity.goForward();
        TestUsers.idle();
        typeCard(activity, "", "Two");
        activity.goForward();
        TestUsers.idle();
        assertEquals(4, adapter.getCount());

        // Removing the last card first adds a blank one, so the pager keeps a page to show.
        activity.removeCard((AddExtraCardFragment) adapter.mFragmentList.get(3));
        TestUsers.idle();
        assertEquals(4, adapter.getCount());
        assertEquals(2, pager(activity).getCurrentItem());
        // Removing Two, at page 2, now drops a page, leaving the description, One and the blank
        // page.
        activity.removeCard((AddExtraCardFragment) adapter.mFragmentList.get(2));
        TestUsers.idle();
        assertEquals(3, adapter.getCount());

        // Blank cards are left out; one side is enough to keep a card.
        adapter.mCardList.add(new Card("", "", false));
        adapter.mCardList.add(new Card(null, "Back only", false));
        List<Card> cards = adapter.getCards();
        assertEquals(1, cards.size());
        assertEquals("One", cards.get(0).getFront());
    }
}
