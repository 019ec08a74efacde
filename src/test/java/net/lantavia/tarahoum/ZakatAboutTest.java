/*
 * Covers the zakat category list and donation screen, the zakat calculator, the kaffarah amount
 * controls, the About screens and the preset click listener. marked tells whether a preset's
 * background fill is BlueColor, which is how the chosen preset is shown, and value reads the
 * amount field. stepAnEmptyAmount is shared by the zakat and kaffarah screens, whose plus and
 * minus behave alike on an empty amount.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZakatAboutTest extends AppTestSupport {

    private static boolean marked(View view) {
        // The cast throws if the background is not a GradientDrawable; only the default colour is
        // compared, so pressed or other states do not count.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor() == view.getResources().getColor(R.color.BlueColor);
    }

    private static String value(android.app.Activity activity) {
        return ((EditText) activity.findViewById(R.id.donationValue)).getText().toString();
    }

    @Test
    public void zakatCategoriesOpenTheDonationScreenOfTheChosenOne() {
        Home home = guestHome();
        ((BottomNavigationView) home.findViewById(R.id.visitor_navigation)).setSelectedItemId(R.id.zakahAndSadaka);
        ZakatActivityList categories = next(home, ZakatActivityList.class);
        RecyclerView list = categories.findViewById(R.id.zakat_RV);
        waitForRows(list, 2);
        assertEquals("زكاة الفطر", text(row(list, 1), R.id.zakatName));

        row(list, 1).findViewById(R.id.DonateNow).performClick();
        ZakatActivity zakat = next(categories, ZakatActivity.class);
        // The list passes the category id as an int extra, 2 for the second row.
        assertEquals(2, zakat.getIntent().getIntExtra("id", 0));
        assertEquals("زكاة الفطر", text(zakat.getWindow().getDecorView(), R.id.zakat_name));
    }

    /** Plus and minus on a cleared amount ask for an amount and leave the field as it is. */
    private static void stepAnEmptyAmount(android.app.Activity screen) {
        ((EditText) screen.findViewById(R.id.donationValue)).setText("");
        // Each click on the empty field shows its own toast, two in all, and the field stays empty
        // rather than becoming a number.
        screen.findViewById(R.id.plus).performClick();
        screen.findViewById(R.id.minus).performClick();
        // shownToastCount counts every toast the test has shown, so this helper expects none
        // before it is called.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.AddDonationValue), ShadowToast.getTextOfLatestToast());
        assertEquals("", value(screen));
    }

    @Test
    public void zakatAmountStepsWithAFloorOfFiveAndGoesToTheBasket() throws Exception {
        guestHome();
        ZakatActivity zakat = Robolectric.buildActivity(ZakatActivity.class, new Intent().putExtra("id", 2).putExtra("name", "زكاة الفطر")).setup().get();
        stepAnEmptyAmount(zakat);
        // The ten preset and one plus give 10 + 5 = 15; two minus clicks give 15, 10, 5; a third
        // leaves 5 and disables minus, so 5 is the floor.
        zakat.findViewById(R.id.tenDenar).performClick();
        zakat.findViewById(R.id.plus).performClick();
        assertEquals("15", value(zakat));
        zakat.findViewById(R.id.minus).performClick();
        zakat.findViewById(R.id.minus).performClick();
        assertEquals("5", value(zakat));
        zakat.findViewById(R.id.minus).performClick();
        assertEquals("5", value(zakat));
        assertFalse(zakat.findViewById(R.id.minus).isEnabled());

        // The basket line shows the category name and the amount as 5.0.
        zakat.findViewById(R.id.button2).performClick();
        BasketActivity basket = next(zakat, BasketActivity.class);
        RecyclerView lines = basket.findViewById(R.id.DonationRecyclerView);
        waitForRows(lines, 1);
        assertEquals("زكاة الفطر", text(row(lines, 0), R.id.projectName));
        assertEquals("5.0", text(row(lines, 0), R.id.donationValue));
    }

    @Test
    public void zakatFromTheProfileBarSendsTheCategoryChosenInTheSpinner() throws Exception {
        // Reached from the profile bar, ZakatActivity gets no category extra and offers a category
        // spinner instead.
        Home home = SignInTest.logIn();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        ((BottomNavigationView) profile.findViewById(R.id.navigation)).setSelectedItemId(R.id.zakahAndSadaka);
        ZakatActivity zakat = next(profile, ZakatActivity.class);
        Spinner categories = zakat.findViewById(R.id.spinner);
        waitUntil("the categories", () -> categories.getAdapter() != null && categories.getCount() == 2);
        categories.setSelection(1);
        // Index 1 is read in English; the basket's JSON on the test server confirms that it sends
        // category id 2.
        waitUntil("the selection", () -> "Zakat al-Fitr".equals(categories.getSelectedItem()));

        zakat.findViewById(R.id.button2).performClick();

        next(zakat, BasketActivity.class);
        JSONObject line = api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines").getJSONObject(0);
        assertEquals(2, line.getJSONObject("zakat").getInt("id"));
    }

    @Test
    public void calculatorGivesTwoAndAHalfPercentAndIgnoresEmptyOrUnreadableInput() {
        ClacZakatActivity calc = Robolectric.buildActivity(ClacZakatActivity.class).setup().get();
        TextView result = calc.findViewById(R.id.textView_calc);
        // Empty input and a lone dot leave the result blank; 1000 then gives 1000 × 0.025 = 25.0.
        calc.findViewById(R.id.calcButton).performClick();
        assertEquals("", result.getText().toString());
        ((EditText) calc.findViewById(R.id.calc_ET)).setText(".");
        calc.findViewById(R.id.calcButton).performClick();
        assertEquals("", result.getText().toString());

        ((EditText) calc.findViewById(R.id.calc_ET)).setText("1000");
        calc.findViewById(R.id.calcButton).performClick();
        assertEquals("25.0", result.getText().toString());
    }

    @Test
    public void kaffarahPresetsAndStepsSetTheAmountAndMarkThePreset() {
        KaffarahActivity kaffarah = Robolectric.buildActivity(KaffarahActivity.class).setup().get();
        stepAnEmptyAmount(kaffarah);
        // The 300 preset marks only its own view; plus, plus, minus gives 300 + 5 + 5 − 5 = 305.
        kaffarah.findViewById(R.id.threeHundredDenar).performClick();
        assertEquals("300", value(kaffarah));
        assertTrue(marked(kaffarah.findViewById(R.id.threeHundredDenar)));
        assertFalse(marked(kaffarah.findViewById(R.id.tenDenar)));
        kaffarah.findViewById(R.id.plus).performClick();
        kaffarah.findViewById(R.id.plus).performClick();
        kaffarah.findViewById(R.id.minus).performClick();
        assertEquals("305", value(kaffarah));
    }

    @Test
    public void aboutTheCharityShowsMembersAndPhotos() {
        guestHome();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RecyclerView members = about.findViewById(R.id.FoundersRecycler);
        RecyclerView photos = about.findViewById(R.id.PhotosRecycler);
        waitForRows(members, 2);
        waitForRows(photos, 2);
        // Extra time after the first rows lets the member count be checked as exactly two.
        settle(1000);
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals("مريم خالد", text(row(members, 1), R.id.personName));
        assertEquals("أمينة الصندوق", text(row(members, 1), R.id.personPosition));
    }

    @Test
    public void aboutAppSwitchesAndStoresTheLanguage() {
        guestHome();
        AboutApp aboutApp = Robolectric.buildActivity(AboutApp.class).setup().get();
        TextView language = aboutApp.findViewById(R.id.Language);
        // After first launch the label reads English; choosing Arabic in the dialog changes the
        // label and stores English as false, and choosing English stores true again.
        assertEquals("English", language.getText().toString());

        language.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Arabic).performClick();
        assertEquals("العربية", language.getText().toString());
        assertFalse(MainActivity.languagePref.getBoolean("English", true));

        language.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.English).performClick();
        assertTrue(MainActivity.languagePref.getBoolean("English", false));
    }

    @Test
    public void clickListenerForwardsItsTextsAndTheOwnerMarksTheClickedOne() {
        KaffarahActivity screen = Robolectric.buildActivity(KaffarahActivity.class).setup().get();
        TextView[] texts = {screen.findViewById(R.id.tenDenar), screen.findViewById(R.id.twoHundredDenar), screen.findViewById(R.id.threeHundredDenar),
                screen.findViewById(R.id.fiveHundredDenar), screen.findViewById(R.id.ThousandDenar)};
        // The screen only supplies the five preset views; the listener built here is driven
        // directly, apart from the screen's own controls.
        CategorizedProjectsClickListener listener = new CategorizedProjectsClickListener(new FilterTextsHighlighter(), texts[0], texts[1], texts[2], texts[3], texts[4]);

        // Clicking the fourth view, index 3, must mark it and leave the other four unmarked.
        listener.onClick(texts[3]);

        for (int i = 0; i < texts.length; i++) {
            assertEquals(i == 3, marked(texts[i]));
        }
    }
}
