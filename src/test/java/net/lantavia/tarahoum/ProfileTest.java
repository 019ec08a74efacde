/*
 * Exercises a signed-in member's profile: donation history, password change, profile edit, leaving
 * while requests are outstanding, and the bottom bar. profile logs in through the real screens and
 * opens the profile from Home's bar. Several checks go past the UI to the test server, reading
 * orders, marking one paid or fetching the user record, to prove what the app actually sent.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /** Logs the member in and opens the profile from Home's bottom bar. */
    private static ProfileActivity profile() {
        // Every call builds a new MainActivity and logs in again, so each test gets its own member
        // session.
        Home home = SignInTest.logIn();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        return next(home, ProfileActivity.class);
    }

    private static void type(ProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    @Test
    public void donationHistoryListsOnlyPaidOrders() {
        Home home = SignInTest.logIn();
        // Two orders for project 3 are made: first the 500 preset from CategorizedProjectDetails,
        // then one from ProjectDetails; only the first is later marked paid.
        CategorizedProjectDetails paid = Robolectric.buildActivity(CategorizedProjectDetails.class, new Intent().putExtra("id", "3")).setup().get();
        waitUntil("the project", () -> paid.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
        paid.findViewById(R.id.fiveHundredDenar).performClick();
        paid.findViewById(R.id.button2).performClick();
        next(paid, WebViewActivity.class);
        // Order 0 is the 500 donation; it is kept for its id and its creation time.
        JsonObject order = server.orders().get(0);
        ProjectDetails details = Robolectric.buildActivity(ProjectDetails.class, new Intent().putExtra("id", "3")).setup().get();
        waitUntil("the project", () -> details.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.button2).performClick();
        next(details, WebViewActivity.class);
        // The second order also belongs to user 1, so it can only be left out of the history
        // because it is unpaid, not because of its owner.
        assertEquals(1, server.orders().get(1).get("user").getAsInt());
        server.markPaid(order.get("id").getAsInt());

        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        RecyclerView history = profile.findViewById(R.id.project_overview_recycler);
        waitForRows(history, 1);

        // Exactly one card shows although the member owns two orders.
        assertEquals(1, history.getAdapter().getItemCount());
        View card = row(history, 0);
        // The amount is shown with a decimal, so 500 appears as 500.0.
        assertEquals("500.0", text(card, R.id.donationValue));
        assertEquals("كفالة يتيم", text(card, R.id.projectName));
        // The card splits the order's timestamp: characters 0 to 9 give the date, 11 to 15 give
        // HH:mm.
        String created = order.get("created").getAsString();
        assertEquals(created.substring(0, 10), text(card, R.id.date));
        // Any hour above 11 counts as PM, but the hour is not converted: 12:30 shows as 12:30 PM,
        // 14:05 as 14:05 PM and 09:05 as 09:05 AM.
        int hour = Integer.parseInt(created.substring(11, 13));
        assertEquals(created.substring(11, 16) + (hour > 11 ? " PM" : " AM"), text(card, R.id.hour));
    }

    @Test
    public void changePasswordChecksTheNewOneAndChangesIt() {
        ProfileActivity profile = profile();
        // The two new fields match but are only five characters long, so the length rule is the
        // only thing that can reject them.
        type(profile, R.id.currentPassword, SignInTest.PASSWORD);
        type(profile, R.id.newpassword, "short");
        type(profile, R.id.confirmNewPassword, "short");
        profile.findViewById(R.id.savePassword).performClick();
        waitForToast(profile.getString(R.string.PassMustExceed8Chars));
        // Long enough now but different, so the mismatch toast is expected.
        type(profile, R.id.newpassword, "a-new-password");
        type(profile, R.id.confirmNewPassword, "another-password");
        profile.findViewById(R.id.savePassword).performClick();
        waitForToast(profile.getString(R.string.newPasswordNotEqual));

        type(profile, R.id.confirmNewPassword, "a-new-password");
        profile.findViewById(R.id.savePassword).performClick();
        waitForToast(profile.getString(R.string.SuccessfullyUpdated));

        // The change is proven on the server by a fresh login with the new password that reaches
        // Home.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        SignInTest.type(login, R.id.Email, SignInTest.EMAIL);
        SignInTest.type(login, R.id.Password, "a-new-password");
        login.findViewById(R.id.RegisterLogin).performClick();
        next(login, Home.class);
    }

    @Test
    public void modifyProfileFillsTheRecordAndSavesTheChange() throws Exception {
        ProfileActivity profile = profile();
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitUntil("the member's record", () -> profile.findViewById(R.id.myname) != null
                && text(profile.getWindow().getDecorView(), R.id.myname).equals("سارة"));
        Spinner countries = profile.findViewById(R.id.countrySpinner);
        // Two countries are offered, and the member's stored country selects Kuwait.
        assertEquals(2, countries.getCount());
        assertEquals("Kuwait", countries.getSelectedItem());

        // A malformed address is refused with the CheckData toast before anything is saved.
        type(profile, R.id.email, "not-a-mail");
        profile.findViewById(R.id.SaveProfile).performClick();
        waitForToast(profile.getString(R.string.CheckData));

        type(profile, R.id.email, "sara@mail.example.org");
        type(profile, R.id.phone, "96559990000");
        // Position 1 is Saudi Arabia, which the server records as country 2, as the read-back
        // below shows.
        countries.setSelection(1);
        waitUntil("the selection", () -> "Saudi Arabia".equals(countries.getSelectedItem()));
        profile.findViewById(R.id.SaveProfile).performClick();
        waitForToast(profile.getString(R.string.SuccessfullyUpdated));
        // Reads the user record back from the test server, so the check rests on the stored data
        // and not only on the toast.
        org.json.JSONObject user = api("user/1");
        assertEquals("sara@mail.example.org", user.getString("email"));
        assertEquals("96559990000", user.getString("phone"));
        assertEquals(2, user.getInt("country"));
    }

    @Test
    public void leavingTheProfileBeforeItsAnswersArriveKeepsTheAppRunning() {
        SignInTest.logIn();
        // The screen is created, paged to the record and destroyed while the test holds the server
        // object's lock. The test has no assertion, so it passes as long as nothing fails once
        // finishRequests runs after the screen is gone.
        synchronized (server) {
            ActivityController<ProfileActivity> leaving = Robolectric.buildActivity(ProfileActivity.class).setup();
            ((ViewPager) leaving.get().findViewById(R.id.viewPager)).setCurrentItem(2);
            leaving.pause().stop().destroy();
        }
        finishRequests();
    }

    @Test
    public void bottomBarOpensItsScreens() {
        ProfileActivity profile = profile();
        BottomNavigationView bar = profile.findViewById(R.id.navigation);
        // The projects item leads to KaffarahActivity, news to News and home to Home.
        bar.setSelectedItemId(R.id.projects);
        assertTrue(next(profile, KaffarahActivity.class) != null);
        bar.setSelectedItemId(R.id.news);
        next(profile, News.class);
        bar.setSelectedItemId(R.id.home);
        next(profile, Home.class);
    }
}
