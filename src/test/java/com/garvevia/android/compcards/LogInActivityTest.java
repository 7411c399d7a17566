/*
 * Checks under Robolectric that the log-in screen builds with its email and password fields, and
 * that its sign-up button starts SignUpActivity.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Test
    public void appStartsOnLogInAndOpensSignUp() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Lets work posted to the main looper during start-up run before the fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.EnterEmailSignIn));
        assertNotNull(activity.findViewById(R.id.EnterPasswordSignIn));

        activity.findViewById(R.id.SignUpButton).performClick();
        // The click only records the intent, so the started activity is read from the shadow's
        // queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    }
}
