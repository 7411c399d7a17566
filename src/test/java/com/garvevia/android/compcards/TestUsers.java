/*
 * Provides the helpers every test here uses to create accounts, store sets and photos, and drive
 * activities and popups under Robolectric. signUp creates and signs in a new account each time and
 * writes its username; most other helpers read the uid of whoever is signed in, so they need a
 * signed-in user. Writes and reads through the Firebase clients are expected to finish by the time
 * each call returns or after the main looper is idled. Data written persists in the same
 * collections for the rest of the test process.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the tests: the stand-ins' accounts and data live as long as the test process. */
final class TestUsers {
    /**
     * Every test account is created with this one password.
     */
    static final String PASSWORD = "secret1";
    /**
     * A process-wide counter, so each signUp gets an email no earlier test used.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private TestUsers() {
    }

    /** A new account, signed in, with its username stored as sign-up stores it. */
    static String signUp(String username) {
        // Counting up from 1 gives each account its own numbered address.
        String email = "user" + NEXT.incrementAndGet() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseFirestore.getInstance().collection("Users").document(uid())
                .set(Collections.singletonMap("username", username));
        return email;
    }

    /** A set written as CreateSetActivity writes one; the collection is Users/<uid>/Sets or sampleData. */
    static Set addSet(CollectionReference collection, String title, long timestamp, Card... cards) {
        // document() with no path only mints a new id; the set is then written under it so the
        // stored "id" field matches the document id.
        String id = collection.document().getId();
        Map<String, Object> set = new HashMap<>();
        set.put("id", id);
        set.put("title", title);
        set.put("description", "About " + title);
        set.put("cards", Arrays.asList(cards));
        set.put("timestamp", timestamp);
        // The map carries the fields a Set is read from: id, title, description "About " + title,
        // the cards and the timestamp.
        collection.document(id).set(set);
        // getResult is taken at once, so the read must already be complete here; a Task still
        // pending would throw.
        return collection.document(id).get().getResult().toObject(Set.class);
    }

    /** The documents of Users/<uid>/Sets, as a listener's first event lists them. */
    static List<DocumentSnapshot> storedSets() {
        final List<DocumentSnapshot> sets = new ArrayList<>();
        // Metadata-only changes are excluded, so the first event lists just the documents.
        ListenerRegistration registration = userSets().addSnapshotListener(MetadataChanges.EXCLUDE,
                new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                        // In a listener's first event every document arrives as a change, so this
                        // collects the whole collection.
                        for (DocumentChange change : snapshot.getDocumentChanges(MetadataChanges.EXCLUDE)) {
                            sets.add(change.getDocument());
                        }
                    }
                });
        // Idling delivers the first event before the listener is removed.
        idle();
        // Removing the registration keeps later writes from adding to the returned list.
        registration.remove();
        return sets;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> fields(DocumentSnapshot document) {
        // Reads the whole document into a map so tests can check raw fields without a model class.
        return document.toObject(Map.class);
    }

    static CollectionReference userSets() {
        return FirebaseFirestore.getInstance().collection("Users").document(uid()).collection("Sets");
    }

    /** Where the app keeps a set's photo: <uid>/<id>.jpg in its one bucket. */
    static StorageReference photo(String setId) {
        // The photo path is <uid>/<setId>.jpg inside the app's bucket.
        return FirebaseStorage.getInstance("gs://your-project-id.appspot.com").getReference()
                .child(uid()).child(setId + ".jpg");
    }

    static byte[] jpeg() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed as JPEG at quality 90 gives small but valid image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    static String uid() {
        // Throws NullPointerException if nobody is signed in, so call it only after signUp.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Starts the activity as Android does, through its whole start-up, and lets posted work run. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and becoming visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs anything start-up posted, such as Firestore callbacks.
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick fling from right to left across the pager. */
    static void swipeLeft(View view) {
        long start = SystemClock.uptimeMillis();
        // Four touch points 100 px apart, DOWN at 400 and UP at 100, all at height 200.
        float[] xs = {400, 300, 200, 100};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and those between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart, so 300 px in 30 ms reads as a fling to the left.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, xs[i], 200, 0));
        }
        TestUsers.idle();
    }

    /** Clicks the button, checks that a popup shows, closes it and returns the text of its view. */
    static String popupText(View button, int textViewId) {
        // Idling lets the click's work, such as a read of the description, finish before the popup
        // is checked.
        button.performClick();
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The popup is closed first; its content view still holds the text to read.
        popup.dismiss();
        return ((TextView) popup.getContentView().findViewById(textViewId)).getText().toString();
    }

    static PopupWindow latestPopup() {
        // Returns the most recent popup shown anywhere in the application, whichever activity
        // showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started; otherwise it takes that intent off the queue and
        // returns its class name.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
