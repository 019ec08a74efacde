/*
 * Covers first launch, guest entry, login with and without remember-me, login errors, the
 * forgot-password and sign-up flows, and logout, all by clicking through the real screens. logIn,
 * type and the seeded credentials are shared with other tests. The state checked lives in
 * MainActivity's static preferences, loginPreferences and languagePref, so many tests build and
 * discard a MainActivity before opening Login, SignUp or ForgotPassword directly.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /**
     * The member the test server is seeded with. The password is also checked never to appear
     * among the stored preferences.
     */
    static final String EMAIL = "member@example.org";
    static final String PASSWORD = "password123";

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs the seeded member in through the app's own screens; returns the Home it opens. */
    static Home logIn() {
        // Each step drives the screen that the previous click started, so a login that stops at
        // any step fails on the next call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.LoginButton).performClick();
        Login login = next(main, Login.class);
        type(login, R.id.Email, EMAIL);
        type(login, R.id.Password, PASSWORD);
        login.findViewById(R.id.RegisterLogin).performClick();
        return next(login, Home.class);
    }

    @Test
    public void firstLaunchStoresPreferencesAndStaysOnTheLaunchScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The default of true in the lookup means the assertion also fails if isFirstRun was never
        // written.
        assertFalse(main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        // Likewise, a default of false fails if no English language choice was stored.
        assertTrue(MainActivity.languagePref.getBoolean("English", false));
        // Unlike a launch after login, the first launch starts no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void guestGetsABasketOnTheStandIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.GuestButton).performClick();

        Home home = next(main, Home.class);
        // A default of 0 would fail the check for at least 100, so this also proves a basket id
        // was stored. It must equal the basket extra handed to Home.
        int basket = MainActivity.loginPreferences.getInt("basketID", 0);
        assertTrue(basket >= 100);
        assertEquals(basket, home.getIntent().getIntExtra("basket", 0));
        assertTrue(MainActivity.loginPreferences.getBoolean("visitor", false));
    }

    @Test
    public void loginStoresTheMemberGivesABasketAndIsRememberedOnlyWhenAsked() {
        logIn();

        // The id and full name come from the server's record for the member.
        assertEquals("1", MainActivity.loginPreferences.getString("id", null));
        assertEquals("سارة علي", MainActivity.loginPreferences.getString("full_name", null));
        assertTrue(MainActivity.loginPreferences.getInt("basketID", 0) >= 100);
        assertFalse(MainActivity.loginPreferences.getBoolean("visitor", true));
        // No stored value equals the password, whatever key it might sit under.
        assertFalse(MainActivity.loginPreferences.getAll().containsValue(PASSWORD));

        // After login, a new launch goes straight to Home. Because remember-me was not ticked, a
        // new Login shows an empty mail and an unticked box.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.Email)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.checkBox)).isChecked());

        type(login, R.id.Email, EMAIL);
        type(login, R.id.Password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.RegisterLogin).performClick();
        next(login, Home.class);
        Login remembered = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(EMAIL, ((EditText) remembered.findViewById(R.id.Email)).getText().toString());
        assertTrue(((CheckBox) remembered.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void loginRefusesAMalformedMailAndAWrongPassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The password is still empty here; the malformed mail alone brings the CheckMail toast.
        type(login, R.id.Email, "not-a-mail");
        login.findViewById(R.id.RegisterLogin).performClick();
        waitForToast(login.getString(R.string.CheckMail));

        type(login, R.id.Email, EMAIL);
        // A well-formed mail with a wrong password brings the combined toast, and Login starts no
        // other screen.
        type(login, R.id.Password, "wrong-password");
        login.findViewById(R.id.RegisterLogin).performClick();
        waitForToast(login.getString(R.string.CheckMailandPass));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginLinksOpenForgotPasswordAndSignUpWithTheTypedMail() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The typed mail is handed on to both ForgotPassword and SignUp, whose Email fields show
        // it.
        type(login, R.id.Email, "someone@example.org");

        login.findViewById(R.id.forgotPassword).performClick();
        assertEquals("someone@example.org", text(next(login, ForgotPassword.class).getWindow().getDecorView(), R.id.Email));
        login.findViewById(R.id.createAccount).performClick();
        assertEquals("someone@example.org", text(next(login, SignUp.class).getWindow().getDecorView(), R.id.Email));
    }

    private static SignUp filledSignUp(String email, String phone) {
        // Builds SignUp as if reached from Login, with the mail in the mail extra, after a
        // MainActivity has set up the shared state.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("mail", email);
        return filledSignUp(Robolectric.buildActivity(SignUp.class, intent).setup().get(), email, phone);
    }

    /** Fills every field but the e-mail, which Login hands on. */
    private static SignUp filledSignUp(SignUp signUp, String email, String phone) {
        Spinner countries = signUp.findViewById(R.id.spinner);
        // The country spinner fills after the screen starts; selecting position 1 is only
        // meaningful once its two entries exist.
        waitUntil("the countries", () -> countries.getAdapter() != null && countries.getAdapter().getCount() == 2);
        countries.setSelection(1);
        type(signUp, R.id.name, "Huda");
        type(signUp, R.id.lastname, "Nasser");
        // Only the confirmation is typed, because the Email field is expected to hold the
        // handed-in mail already.
        type(signUp, R.id.confMail, email);
        type(signUp, R.id.phone, phone);
        type(signUp, R.id.Password, "longpassword");
        type(signUp, R.id.confirmPassword, "longpassword");
        return signUp;
    }

    @Test
    public void signUpFromLoginRegistersTheHandedMailAndLoginShowsIt() {
        // Mixed case, a dot and a hyphen check that the mail reaches the server and comes back to
        // Login exactly as typed.
        String mail = "Huda.N@mail-2.Example.org";
        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Email, mail);
        login.findViewById(R.id.createAccount).performClick();
        SignUp signUp = filledSignUp(next(login, SignUp.class), mail, "96551112222");
        ((CheckBox) signUp.findViewById(R.id.checkBox)).setChecked(true);
        signUp.findViewById(R.id.createAccount).performClick();

        // SignUp returns to a Login that already shows the new mail, so only the password has to
        // be typed to log in.
        Login back = next(signUp, Login.class);
        assertEquals(mail, text(back.getWindow().getDecorView(), R.id.Email));
        waitForToast(signUp.getString(R.string.AccountCreated));
        type(back, R.id.Password, "longpassword");
        back.findViewById(R.id.RegisterLogin).performClick();
        next(back, Home.class);
        // A second sign-up with the same mail and a different phone is refused as already
        // registered.
        SignUp again = filledSignUp(mail, "96553334444");
        ((CheckBox) again.findViewById(R.id.checkBox)).setChecked(true);
        again.findViewById(R.id.createAccount).performClick();
        waitForToast(again.getString(R.string.EmailRegistered));
    }

    @Test
    public void signUpAsksForTheTickedBox() {
        // Everything is filled except the terms box, so the only possible refusal is the missing
        // tick.
        SignUp signUp = filledSignUp("new@example.org", "96559998888");
        signUp.findViewById(R.id.createAccount).performClick();

        waitForToast(signUp.getString(R.string.CheckTheCheckBox));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSendsForARegisteredMailOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Even though the mail extra is given, the field is typed as well so the click sends this
        // unknown address.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, new Intent().putExtra("mail", "nobody@mail.example.org")).setup().get();
        type(forgot, R.id.Email, "nobody@mail.example.org");
        forgot.findViewById(R.id.AssignNewPassword).performClick();
        waitForToast(forgot.getString(R.string.CheckMailandPass));

        type(forgot, R.id.Email, EMAIL);
        forgot.findViewById(R.id.AssignNewPassword).performClick();
        // A registered mail returns to Login and shows the check-your-mail toast.
        next(forgot, Login.class);
        waitForToast(forgot.getString(R.string.PleaseCheckYourMail));
    }

    @Test
    public void memberLogsOutFromTheDrawer() {
        Home home = logIn();
        ((DrawerLayout) home.findViewById(R.id.activity_home)).openDrawer(android.view.Gravity.START);
        View logout = home.findViewById(R.id.logoutView);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();

        // Logout leads back to the launch screen and removes the token and the logged flag; the
        // defaults make a missing key pass and a leftover value fail.
        next(home, MainActivity.class);
        assertNull(MainActivity.loginPreferences.getString("token", null));
        assertFalse(MainActivity.loginPreferences.getBoolean("logged", false));
    }
}
