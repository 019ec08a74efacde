/*
 * Starts the launch screen, checks its login and guest buttons, then clicks login and inspects the
 * intent Robolectric recorded to confirm that the Login screen was requested.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchScreenShowsBothButtonsAndLoginOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button login = activity.findViewById(R.id.LoginButton);
        Button guest = activity.findViewById(R.id.GuestButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The label is compared with the string resource rather than a literal, so the check holds
        // under whichever locale the test runs in.
        assertEquals(activity.getString(R.string.guest), guest.getText().toString());

        login.performClick();

        // performClick runs the listener at once, so the intent is already queued here;
        // Robolectric records it instead of launching the screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
