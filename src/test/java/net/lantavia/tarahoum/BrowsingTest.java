/*
 * Walks the browsing screens as a guest and as a member. The tests cover Home's cards and their
 * add-to-basket dialog, the share and contact links, the drawer and bottom bar, and project
 * details with related projects. They also cover the category tabs and search, and lists that lose
 * their answer or get a failing one. Each add is checked twice: on screen through toasts and
 * counters, and on ApiServer through api().
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestSupport {

    private static Dialog openCartDialog(View card) {
        // The click shows the dialog synchronously, so it is the latest dialog right away.
        card.findViewById(R.id.AddToCart).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void guestCardAddsAnOptionLineAndHomeCountsItOnce() throws Exception {
        Home home = guestHome();
        RecyclerView chosen = home.findViewById(R.id.project_overview_recycler);
        waitForRows(chosen, 2);
        assertEquals("حفر بئر", text(row(chosen, 0), R.id.desc));

        Dialog dialog = openCartDialog(row(chosen, 0));
        Spinner options = dialog.findViewById(R.id.spinner3);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(2, options.getAdapter().getCount());
        // Choosing the second option fills the amount field; the wait allows for that happening on
        // a later looper turn.
        options.setSelection(1);
        EditText amount = dialog.findViewById(R.id.donationValue2);
        waitUntil("the option's amount", () -> amount.getText().toString().equals("400"));
        dialog.findViewById(R.id.addToCart).performClick();

        waitForToast(home.getString(R.string.AddedToCart));
        // textView24 is Home's basket counter.
        waitUntil("the counter", () -> text(home.getWindow().getDecorView(), R.id.textView24).equals("1"));
        // A full second of further answers must leave the counter at 1, so the line is not counted
        // twice.
        settle(1000);
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.textView24));
        JSONArray lines = api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines");
        // The server line carries the option's 400 and its id 22.
        assertEquals(400.0, lines.getJSONObject(0).getDouble("total_amount"), 0);
        assertEquals(22, lines.getJSONObject(0).getInt("option"));
    }

    @Test
    public void emptyAmountIsRefusedAndMemberLinesGoToTheMembersBasket() throws Exception {
        Home home = SignInTest.logIn();
        RecyclerView mostNeeded = home.findViewById(R.id.most_needed_project_overview_recycler);
        waitForRows(mostNeeded, 2);
        Dialog dialog = openCartDialog(row(mostNeeded, 0));
        // Adding with no amount only shows the AddDonationValue toast.
        dialog.findViewById(R.id.addToCart).performClick();
        waitForToast(home.getString(R.string.AddDonationValue));

        dialog.findViewById(R.id.twoHundredDenar).performClick();
        dialog.findViewById(R.id.addToCart).performClick();
        waitForToast(home.getString(R.string.AddedToCart));
        waitUntil("the counter", () -> text(home.getWindow().getDecorView(), R.id.textView24).equals("1"));
        // One line means the refused attempt added nothing to the member's basket.
        assertEquals(1, api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines").length());
    }

    @Test
    public void cardsOpenDetailsShareAndHideButtonsOfCompletedProjects() {
        Home home = guestHome();
        RecyclerView mostNeeded = home.findViewById(R.id.most_needed_project_overview_recycler);
        waitForRows(mostNeeded, 2);
        // Row 1 is a completed project: it has no donate button and shows a donated mark instead.
        View completed = row(mostNeeded, 1);
        assertEquals(View.GONE, completed.findViewById(R.id.DonateNow).getVisibility());
        assertEquals(View.VISIBLE, completed.findViewById(R.id.donated).getVisibility());

        row(mostNeeded, 0).findViewById(R.id.DonateNow).performClick();
        // The project id travels as a string extra.
        assertEquals("1", started(home).getStringExtra("id"));
        row(mostNeeded, 0).findViewById(R.id.share).performClick();
        // Share goes through a chooser; the real intent and its text sit in EXTRA_INTENT.
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://charity.example/projects/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerBottomBarAndLinksOpenTheirScreens() {
        Home home = guestHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.visitor_navigation).getVisibility());
        // Guests get a bottom bar without the profile item.
        assertEquals(null, ((BottomNavigationView) home.findViewById(R.id.visitor_navigation)).getMenu().findItem(R.id.profile));

        // started() pops intents one by one, so the clicks and the checks must stay in the same
        // order.
        home.findViewById(R.id.facebook).performClick();
        assertEquals("https://facebook.example/charity", started(home).getDataString());
        home.findViewById(R.id.call).performClick();
        assertEquals(Intent.ACTION_DIAL, started(home).getAction());
        home.findViewById(R.id.whatsApp).performClick();
        assertTrue(started(home).getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        NavigationView drawer = home.findViewById(R.id.nv);
        // performIdentifierAction runs the drawer's item listener just as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.call_us, 0);
        assertEquals("https://charity.example/contact-us", started(home).getDataString());
        drawer.getMenu().performIdentifierAction(R.id.notification, 0);
        assertEquals(NotificationActivity.class.getName(), started(home).getComponent().getClassName());
        ((BottomNavigationView) home.findViewById(R.id.visitor_navigation)).setSelectedItemId(R.id.projects);
        assertEquals(ProjectsActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void projectDetailsShowsTheProjectRelatedOnesAndAddsAZakatLine() throws Exception {
        Home home = guestHome();
        RecyclerView chosen = home.findViewById(R.id.project_overview_recycler);
        waitForRows(chosen, 2);
        row(chosen, 0).findViewById(R.id.DonateNow).performClick();
        ProjectDetails details = next(home, ProjectDetails.class);
        View screen = details.getWindow().getDecorView();
        // desc holds the project's title once the details answer has been shown.
        waitUntil("the project", () -> text(screen, R.id.desc).equals("حفر بئر"));

        assertEquals("25", text(screen, R.id.percentNumber));
        assertEquals("1000", text(screen, R.id.goalDonation));
        // The ProgressBar agrees with the percent text on 25.
        assertEquals(25, ((ProgressBar) details.findViewById(R.id.progressBar)).getProgress());
        assertTrue(text(screen, R.id.projectDesc).contains("بئر بعمق"));
        RecyclerView related = details.findViewById(R.id.related_projectsRV);
        waitForRows(related, 2);
        assertEquals("بناء مسجد", text(row(related, 0), R.id.desc));

        EditText amount = details.findViewById(R.id.donationValue);
        amount.setText("150.0");
        details.findViewById(R.id.plus).performClick();
        // plus adds 5 and shows a whole number, so 150.0 becomes 155.
        assertEquals("155", text(screen, R.id.donationValue));
        amount.setText("");
        // With the field empty, minus refuses with a toast rather than counting from zero.
        details.findViewById(R.id.minus).performClick();
        waitForToast(details.getString(R.string.AddDonationValue));
        details.findViewById(R.id.tenDenar).performClick();
        details.findViewById(R.id.plus).performClick();
        details.findViewById(R.id.plus).performClick();
        details.findViewById(R.id.minus).performClick();
        // 55 means the preset put in 50: 50 + 5 + 5 - 5.
        assertEquals("55", text(screen, R.id.donationValue));
        // The checkbox makes the line zakat, so the 55 goes into project_zakat_amount and amount
        // stays 0.
        details.findViewById(R.id.checkBox).performClick();
        details.findViewById(R.id.button3).performClick();
        waitForToast(details.getString(R.string.AddedToCart));
        JSONArray lines = api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines");
        assertEquals(55.0, lines.getJSONObject(0).getDouble("project_zakat_amount"), 0);
        assertEquals(0.0, lines.getJSONObject(0).getDouble("amount"), 0);
        // No option was picked, so the line carries option 21.
        assertEquals(21, lines.getJSONObject(0).getInt("option"));
    }

    @Test
    public void projectsHaveATabPerActiveCategoryTheMembersNameAndSearch() throws Exception {
        Home home = SignInTest.logIn();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.projects);
        ProjectsActivity projects = next(home, ProjectsActivity.class);
        TabLayout tabs = projects.findViewById(R.id.tabLayout);
        // The tabs appear once the categories answer arrives, and two are expected.
        waitUntil("the categories", () -> tabs.getTabCount() == 2);
        assertEquals("Mosques", tabs.getTabAt(0).getText().toString());
        RecyclerView mosques = projects.findViewById(R.id.project_overview_recycler);
        waitForRows(mosques, 3);
        assertEquals("Restore a mosque", text(row(mosques, 2), R.id.desc));
        Dialog dialog = openCartDialog(row(mosques, 1));
        ((Spinner) dialog.findViewById(R.id.spinner3)).setSelection(1);
        dialog.findViewById(R.id.addToCart).performClick();
        waitForToast(projects.getString(R.string.AddedToCart));
        // Choosing the second option sends option 22, as on Home.
        assertEquals(22, api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines").getJSONObject(0).getInt("option"));
        // textView is null until the screen builds it, and it shows the member's name only after
        // that answer arrives.
        waitUntil("the member's name", () -> projects.textView != null && projects.textView.getText().toString().equals("سارة علي"));

        projects.findViewById(R.id.search_img).performClick();
        SearchActivity search = next(projects, SearchActivity.class);
        RecyclerView found = search.findViewById(R.id.projects_search);
        // Search lists four projects, and row 3 is checked by name.
        waitForRows(found, 4);
        assertEquals("School bag", text(row(found, 3), R.id.desc));
    }

    @Test
    public void projectsKeepTheirCategoriesWhenTheScreenIsMadeAgain() {
        guestHome();
        ActivityController<ProjectsActivity> controller = Robolectric.buildActivity(ProjectsActivity.class).setup();
        // The list exists only once the first tab's fragment has its view.
        waitUntil("the list", () -> controller.get().findViewById(R.id.project_overview_recycler) != null);
        waitForRows(controller.get().findViewById(R.id.project_overview_recycler), 3);

        // recreate destroys and rebuilds the activity, which then loads its categories again.
        controller.recreate();
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        waitUntil("the categories", () -> tabs.getTabCount() == 2);
        // projectsTypeID is static; two entries show the reload replaced the ids instead of
        // appending to them.
        assertEquals(2, ProjectsActivity.projectsTypeID.size());
        // The recreated activity's first fragment holds the first tab's list.
        RecyclerView mosques = controller.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.project_overview_recycler);
        waitForRows(mosques, 3);
        assertEquals("Restore a mosque", text(row(mosques, 2), R.id.desc));
    }

    @Test
    public void listsLeftBeforeTheirAnswersArriveKeepTheAppRunning() {
        guestHome();
        ProjectsActivity host = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        // Each fragment's request is left pending with no view to fill.
        addAndLeave(host, new AllProjectsFragment(), new FirstFragment(1), new MostNeededProjects(), new ChoosenForYouProjects());
        // Waits for those answers here, so any crash on arrival fails this test.
        finishRequests();
    }

    @Test
    public void listsWhoseLoadFailsStopTheirSpinner() throws Exception {
        guestHome();
        // Every request from here on gets a 503.
        serverFails();
        ProjectsActivity host = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        AllProjectsFragment all = new AllProjectsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        SwipeRefreshLayout allSpinner = all.getView().findViewById(R.id.swiperefresh);
        // The list's spinner has to stop even though the load failed.
        waitUntil("the list's spinner to stop", () -> !allSpinner.isRefreshing());
        SwipeRefreshLayout newsSpinner = Robolectric.buildActivity(News.class).setup().get().findViewById(R.id.swiperefresh);
        waitUntil("the news spinner to stop", () -> !newsSpinner.isRefreshing());

        // Failures that arrive for fragments already gone must not crash either.
        addAndLeave(host, new AllProjectsFragment(), new FirstFragment(1), new MostNeededProjects());
        finishRequests();
    }

    @Test
    public void allProjectsFragmentListsOpenUncompletedProjectsAndOpensDetails() {
        guestHome();
        ProjectsActivity host = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        AllProjectsFragment fragment = new AllProjectsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.project_overview_recycler);
        // Four rows are expected, and row 3 opens project 5.
        waitForRows(list, 4);

        row(list, 3).findViewById(R.id.DonateNow).performClick();
        // The id extra is a string, as on Home.
        assertEquals("5", started(host).getStringExtra("id"));
    }

    @Test
    public void categorizedProjectDetailsShowsTheProjectByIdAndAddsToTheBasket() throws Exception {
        guestHome();
        CategorizedProjectDetails details = Robolectric.buildActivity(CategorizedProjectDetails.class, new Intent().putExtra("id", "1")).setup().get();
        waitUntil("the project", () -> text(details.getWindow().getDecorView(), R.id.desc).equals("بناء مسجد"));
        // This project shows the add-to-basket button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.button3).getVisibility());
        ((EditText) details.findViewById(R.id.donationValue)).setText("");
        // With the field empty, plus refuses, just as minus does on the other details screen.
        details.findViewById(R.id.plus).performClick();
        waitForToast(details.getString(R.string.AddDonationValue));

        details.findViewById(R.id.fiveHundredDenar).performClick();
        details.findViewById(R.id.button3).performClick();
        waitForToast(details.getString(R.string.AddedToCart));
        // A non-zakat line puts the preset in amount.
        assertEquals(500.0, api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines").getJSONObject(0).getDouble("amount"), 0);

        CategorizedProjectDetails withOptions = Robolectric.buildActivity(CategorizedProjectDetails.class, new Intent().putExtra("id", "2")).setup().get();
        Spinner options = withOptions.findViewById(R.id.spinner);
        waitUntil("the options", () -> options.getAdapter() != null);
        // The spinner shows Option.toString, which is the option's name_ar.
        assertEquals("بئر سطحية", options.getAdapter().getItem(0).toString());
        assertTrue(options.isShown());
        // The pay button appears once the project and its options have loaded.
        waitUntil("the pay button", () -> withOptions.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
        withOptions.findViewById(R.id.button2).performClick();
        next(withOptions, WebViewActivity.class);
        // Paying without changing the spinner sends its first entry, option 21.
        assertEquals(21, server.orders().get(0).getAsJsonObject("basket").getAsJsonArray("lines").get(0).getAsJsonObject().get("option").getAsInt());
    }
}
