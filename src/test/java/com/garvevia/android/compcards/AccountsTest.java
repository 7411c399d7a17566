/*
 * Robolectric tests of the account screens: sign-up with its four input checks, e-mail log-in that
 * succeeds or fails, Google sign-in fed a hand-built result, and sign-out from the profile tab.
 * Each test builds a real activity, types into its fields, clicks its buttons and lets pending
 * work finish with TestUsers.idle. It then judges the outcome by the next activity started, the
 * popup shown, the Firebase current user or the stored Users document. TestUsers.signUp leaves its
 * new user signed in, so tests that need the log-in form sign out first.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs after each test so the next one never starts with this test's user still current, which
     * would send LogInActivity straight on to MainScreen.
     */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Writes all four fields every time, with the same username, so each attempt replaces
     * everything the previous attempt typed.
     */
    private static void fillSignUp(SignUpActivity activity, String email, String password, String confirm) {
        type(activity, R.id.ETSignUpEmail, email);
        type(activity, R.id.ETSignUpPassword, password);
        type(activity, R.id.ETConfirmPassword, confirm);
        type(activity, R.id.enterUsernameSignUp, "newcomer");
    }

    /**
     * On this screen the sign-up button carries the id signoutbuttonprofile; it goes to popupText
     * with the id of the error text view, and the tests call this right after filling the form,
     * with no click of their own.
     */
    private static String signUpError(SignUpActivity activity) {
        return TestUsers.popupText(activity.findViewById(R.id.signoutbuttonprofile), R.id.NEC_error_tv);
    }

    @Test
    public void signUpMakesTheAccountAndGoesOnToMainScreen() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(activity, "new@example.com", "secret1", "secret1");
        // The same id as the profile's sign-out button clicked further down; here it is the
        // sign-up button.
        activity.findViewById(R.id.signoutbuttonprofile).performClick();
        TestUsers.idle();

        // Reading Users/<uid> of the new current user shows the typed username was stored, and
        // sign-up then moves on to the log-in screen rather than straight to MainScreen.
        String uid = TestUsers.uid();
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult();
        assertEquals("newcomer", user.getString("username"));
        assertEquals(LogInActivity.class.getName(), TestUsers.nextStarted(activity));

        // The log-in screen sees the new account signed in and goes straight on.
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(logIn));
    }

    @Test
    public void signUpChecksShowTheirOwnText() {
        // The returned e-mail already has an account, which the fourth attempt reuses; signing out
        // keeps the later attempts from running as a signed-in user.
        String taken = TestUsers.signUp("first");
        FirebaseAuth.getInstance().signOut();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        // Each attempt breaks one rule of an otherwise valid form, in turn: an empty field, a
        // five-character password (seven characters pass), two passwords that differ, and an
        // address already taken, which passes the local checks and fails at Firebase.
        fillSignUp(activity, "", "secret1", "secret1");
        assertEquals("No Fields May Be Blank", signUpError(activity));
        fillSignUp(activity, "short@example.com", "five5", "five5");
        assertEquals("Password Too Short", signUpError(activity));
        fillSignUp(activity, "differ@example.com", "secret1", "secret2");
        assertEquals("Passwords Must Match", signUpError(activity));
        fillSignUp(activity, taken, "secret1", "secret1");
        assertEquals("Sign-Up Failed", signUpError(activity));
        // After the failed Firebase attempt the loading indicator is hidden again and no one is
        // signed in.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.signup_loading_indicator).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void logInWithTheRightPasswordOpensMainScreen() {
        String email = TestUsers.signUp("reader");
        FirebaseAuth.getInstance().signOut();
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

        type(activity, R.id.EnterEmailSignIn, email);
        type(activity, R.id.EnterPasswordSignIn, TestUsers.PASSWORD);
        activity.findViewById(R.id.signinbutton).performClick();
        TestUsers.idle();

        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(activity));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void logInFailuresShowTheErrorPopup() {
        String email = TestUsers.signUp("reader");
        FirebaseAuth.getInstance().signOut();
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

        // Three failures: the right address with a wrong password, an address with no account, and
        // both fields empty; each must end with the popup up and the loading indicator hidden.
        String[][] attempts = {{email, "wrong-password"}, {"nobody@example.com", TestUsers.PASSWORD}, {"", ""}};
        for (String[] attempt : attempts) {
            type(activity, R.id.EnterEmailSignIn, attempt[0]);
            type(activity, R.id.EnterPasswordSignIn, attempt[1]);
            activity.findViewById(R.id.signinbutton).performClick();
            TestUsers.idle();
            PopupWindow popup = TestUsers.latestPopup();
            assertTrue(popup.isShowing());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingIndicator).getVisibility());
            // Dismissing here means the next round's isShowing check can only pass on a popup that
            // round showed.
            popup.dismiss();
        }
        assertNull(TestUsers.nextStarted(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Builds the data intent a finished Google sign-in returns: a GoogleSignInAccount under the
     * extra key googleSignInAccount, with an ID token whose claims hold a subject and the given
     * e-mail.
     */
    private static Intent googleResult(String email) {
        String claims = "{\"sub\":\"1234\",\"email\":\"" + email + "\"}";
        // The token keeps the three dot-separated parts of a JWT; only the middle part is built
        // here, as URL-safe Base64 without wrapping or padding, and the last part is a fixed
        // string, not a real signature.
        String idToken = "eyJhbGciOiJSUzI1NiJ9."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
                + ".signature";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234", idToken, email, "Gwen", "Gwen", "Doe",
                null, 4102444800L, "1234", new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    @Test
    public void googleSignInOpensMainScreen() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The Google button starts a sign-in intent for a result; the test expects request code
        // 9001 and answers under that same request.
        activity.findViewById(R.id.google_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, googleResult("gwen@example.com"));
        TestUsers.idle();

        assertEquals(MainScreen.class.getName(), TestUsers.nextStarted(activity));
        assertEquals("gwen@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void cancelledGoogleSignInShowsTheErrorPopup() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled result carries no data intent, so there is no account to sign in with and
        // the error popup shows instead.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestUsers.idle();

        assertTrue(TestUsers.latestPopup().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signOutFromTheProfileReturnsToLogIn() {
        TestUsers.signUp("leaver");
        MainScreen screen = TestUsers.start(MainScreen.class);
        screen.findViewById(R.id.profile_tab).performClick();
        TestUsers.idle();

        screen.findViewById(R.id.signoutbuttonprofile).performClick();
        TestUsers.idle();

        // MainScreen.signOut signs out, starts LogInActivity with the new-task and clear-task
        // flags and finishes itself.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Log-in then stays on its own screen.
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class, next).setup().get();
        assertNull(TestUsers.nextStarted(logIn));
    }
}
