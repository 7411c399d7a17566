/*
 * Drives the signed-in home screens against Firebase Auth and Firestore under Robolectric. Each
 * test signs up a fresh account through TestUsers, seeds its sets, starts MainScreen or
 * MainActivity, then clicks through the views and checks list order, covers, started intents,
 * profile fields and the stored night-mode preference. The list tests read titles from laid-out
 * rows, so every item must already be bound. The night-mode test changes process-wide AppCompat
 * state, so the teardown signs out and puts the default night mode back to off for the next test.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Resets the account and the global night mode, which would otherwise carry over into later
     * tests in the same process.
     */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Reads each title from the row the layout manager holds at that position, so it assumes every
     * adapter item is laid out; a list taller than the screen would give a null row here.
     */
    private static String[] titles(RecyclerView list) {
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.title_text_view)).getText().toString();
        }
        return titles;
    }

    @Test
    public void yourSetsShowNewestFirstAndATapReordersAndOpensTheSet() {
        TestUsers.signUp("lister");
        // The timestamps 100 and 200 are what the screen orders by: 200 sorts above 100, so
        // "Newer" comes first.
        Set older = TestUsers.addSet(TestUsers.userSets(), "Older", 100, new Card("a", "b", false));
        Set newer = TestUsers.addSet(TestUsers.userSets(), "Newer", 200, new Card("c", "d", false));
        // Only the newer set gets a stored photo, so the cover checked at position 0 is the one
        // with an image.
        TestUsers.photo(newer.getId()).putBytes(TestUsers.jpeg());

        MainScreen screen = TestUsers.start(MainScreen.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_setselector);
        assertArrayEquals(new String[]{"Newer", "Older"}, titles(list));
        ImageView cover = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.open_set_button);
        // A cover loaded from the stored JPEG shows as a BitmapDrawable with a real bitmap.
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());

        // Tapping row 1 ("Older") is expected both to move it to the top and to open its detail.
        list.getLayoutManager().findViewByPosition(1).performClick();
        TestUsers.idle();
        assertArrayEquals(new String[]{"Older", "Newer"}, titles(list));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole set as a Serializable under "set"; the ids are
        // compared because the object is a separate copy.
        assertEquals(older.getId(), ((Set) detail.getSerializableExtra("set")).getId());

        screen.findViewById(R.id.fab).performClick();
        assertEquals(CreateSetActivity.class.getName(), TestUsers.nextStarted(screen));
    }

    @Test
    public void aUserWithNoSetsSeesAnEmptyList() {
        TestUsers.signUp("empty");
        MainScreen screen = TestUsers.start(MainScreen.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_setselector);
        // A user with no Sets documents still gets an adapter, with zero items.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Resolves AppCompat's isLightTheme attribute on the activity's theme; a non-zero value means
     * the light variant applied.
     */
    private static boolean lightTheme(MainScreen screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void profileShowsTheUserAndNightModeComesBackAfterARestart() throws Exception {
        // A change of night mode recreates every AppCompat activity alive in the process; those
        // left by earlier tests belong to a looper that has been reset since.
        Field activeDelegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private to AppCompatDelegate, so reflection opens it before the stale
        // delegates are cleared.
        activeDelegates.setAccessible(true);
        ((Collection<?>) activeDelegates.get(null)).clear();
        String email = TestUsers.signUp("night owl");
        MainScreen screen = TestUsers.start(MainScreen.class);
        assertTrue(lightTheme(screen));
        screen.findViewById(R.id.profile_tab).performClick();
        TestUsers.idle();
        assertEquals(email, ((TextView) screen.findViewById(R.id.emailTextView)).getText().toString());
        assertEquals("night owl", ((TextView) screen.findViewById(R.id.usernameTextView)).getText().toString());

        screen.findViewById(R.id.night_mode_button).performClick();
        TestUsers.idle();
        // The toggle is expected to write NIGHT_MODE=true to the default shared preferences before
        // restarting.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("NIGHT_MODE", false));
        // Rather than being recreated in place, the screen finishes itself and starts a new
        // MainScreen.
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), restart.getComponent().getClassName());

        // The next start, with the default mode forgotten as in a new process, reads NIGHT_MODE.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Starting from the recorded restart intent reproduces the relaunch; the dark theme must
        // come from the stored preference, since the default mode was just put back to off.
        MainScreen dark = TestUsers.start(MainScreen.class, restart);
        assertFalse(lightTheme(dark));
        // Reading the preference on start-up also sets the process-wide default to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        dark.findViewById(R.id.profile_tab).performClick();
        TestUsers.idle();
        // The button's activated state mirrors the stored preference, so it is on in the dark
        // instance.
        assertTrue(dark.findViewById(R.id.night_mode_button).isActivated());

        dark.findViewById(R.id.night_mode_button).performClick();
        TestUsers.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("NIGHT_MODE", true));
        // A freshly built screen after the second toggle is light again, proving the false value
        // is what later starts read.
        assertTrue(lightTheme(Robolectric.buildActivity(MainScreen.class).setup().get()));
    }

    @Test
    public void aRebuiltProfileKeepsTheUsernameAndItsTab() {
        TestUsers.signUp("turner");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        TestUsers.idle();
        controller.get().findViewById(R.id.profile_tab).performClick();
        TestUsers.idle();

        // As on turning the phone: the Users read of the new instance is not back yet.
        MainScreen rebuilt = controller.recreate().get();
        // The username has to survive the recreate without a fresh Users read, as none has been
        // delivered yet.
        assertEquals("turner", ((TextView) rebuilt.findViewById(R.id.usernameTextView)).getText().toString());
        assertTrue(rebuilt.findViewById(R.id.sets_tab).isEnabled());
        // The selected tab is the disabled one: profile stays selected and sets can be tapped
        // after the rebuild.
        assertFalse(rebuilt.findViewById(R.id.profile_tab).isEnabled());
    }

    @Test
    public void feedbackOpensAnEmailChooser() {
        TestUsers.signUp("critic");
        MainScreen screen = TestUsers.start(MainScreen.class);
        screen.findViewById(R.id.profile_tab).performClick();
        TestUsers.idle();

        screen.findViewById(R.id.FeedbackButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The feedback button wraps an email intent in a chooser, so the address and subject are
        // read from the inner EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@cardquiz.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sampleSetsListOpenAndTheirButtonsWork() {
        TestUsers.signUp("sampler");
        // Sample sets live in the shared sampleData collection, not under the user, and persist
        // across tests in the process.
        Set sample = TestUsers.addSet(FirebaseFirestore.getInstance().collection("sampleData"), "Sample", 1,
                new Card("e", "f", false));

        MainActivity activity = TestUsers.start(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview_setselector);
        // Earlier tests may leave other sample sets behind, so only the last row is checked; with
        // timestamp 1 this one is expected to sort last.
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("Sample", titles(list)[last]);

        list.getLayoutManager().findViewByPosition(last).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sample.getId(), ((Set) detail.getSerializableExtra("set")).getId());

        activity.findViewById(R.id.new_set_button).performClick();
        assertEquals(CreateSetActivity.class.getName(), TestUsers.nextStarted(activity));
        activity.findViewById(R.id.sign_out_button).performClick();
        assertEquals(LogInActivity.class.getName(), TestUsers.nextStarted(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out clears the Auth user, opens LogInActivity and finishes the current screen.
        assertTrue(activity.isFinishing());
    }
}
