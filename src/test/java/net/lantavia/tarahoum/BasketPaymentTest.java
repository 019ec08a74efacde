/*
 * Drives the basket and payment screens end to end against ApiServer. The tests add lines from
 * cards and detail screens, remove a line, and refuse checkout for an empty basket, a closed
 * project or a lost connection. They also pay through each gateway. The helpers chain Home to
 * BasketActivity to WebViewActivity through next(), and the checks read ApiServer's orders and
 * baskets directly.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BasketPaymentTest extends AppTestSupport {

    /** Adds project 1 with the 100 preset from Home's first card. */
    private static void addFromCard(Home home) {
        RecyclerView mostNeeded = home.findViewById(R.id.most_needed_project_overview_recycler);
        waitForRows(mostNeeded, 1);
        row(mostNeeded, 0).findViewById(R.id.AddToCart).performClick();
        // This preset adds 100: the first test totals 110.0 with a 10.0 zakat line, then 10.0 once
        // this line is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.twoHundredDenar).performClick();
        // The latest dialog is the one that AddToCart just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.addToCart).performClick();
        // The toast waits out the basket request, so the line exists on the server before callers
        // go on.
        waitForToast(home.getString(R.string.AddedToCart));
    }

    private static BasketActivity openBasket(Home home) {
        home.findViewById(R.id.button4).performClick();
        return next(home, BasketActivity.class);
    }

    private static ShadowWebView paymentPage(BasketActivity basket, int gateway) {
        ((RadioGroup) basket.findViewById(R.id.paymentradioGroup)).check(gateway);
        // button2 checks out with the gateway checked just above.
        basket.findViewById(R.id.button2).performClick();
        WebViewActivity page = next(basket, WebViewActivity.class);
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    @Test
    public void basketShowsProjectAndZakatLinesAndRemovesOne() throws Exception {
        Home home = guestHome();
        addFromCard(home);
        // ZakatActivity is built directly; its name extra becomes the line name asserted in row 1.
        ZakatActivity zakat = Robolectric.buildActivity(ZakatActivity.class, new Intent().putExtra("id", 1).putExtra("name", "زكاة المال")).setup().get();
        zakat.findViewById(R.id.tenDenar).performClick();
        zakat.findViewById(R.id.button2).performClick();
        BasketActivity basket = next(zakat, BasketActivity.class);
        RecyclerView lines = basket.findViewById(R.id.DonationRecyclerView);
        // Lines keep the order they were added in: the project first, the zakat line second.
        waitForRows(lines, 2);
        assertEquals("بناء مسجد", text(row(lines, 0), R.id.projectName));
        assertEquals("زكاة المال", text(row(lines, 1), R.id.projectName));
        // 100 from the card plus 10 from the zakat screen gives 110.0.
        assertEquals("110.0", text(basket.getWindow().getDecorView(), R.id.totalDonationValue));

        row(lines, 0).findViewById(R.id.remove_donation).performClick();

        // Asserted right after the click, so the total is recomputed on screen without waiting for
        // the server.
        assertEquals("10.0", text(basket.getWindow().getDecorView(), R.id.totalDonationValue));
        waitUntil("the line removed on the stand-in", () -> {
            try {
                // Polls the basket whose id the app stored until the server also has one line
                // left.
                return api("basket/" + MainActivity.loginPreferences.getInt("basketID", 0)).getJSONArray("lines").length() == 1;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void payNamesTheLineWhoseProjectHasClosed() {
        Home home = guestHome();
        CategorizedProjectDetails closed = Robolectric.buildActivity(CategorizedProjectDetails.class, new Intent().putExtra("id", "6")).setup().get();
        // The description appears once the project's answer has been shown.
        waitUntil("the project", () -> text(closed.getWindow().getDecorView(), R.id.desc).equals("إفطار صائم"));
        closed.findViewById(R.id.button3).performClick();
        waitForToast(closed.getString(R.string.AddedToCart));
        BasketActivity basket = openBasket(home);
        waitForRows(basket.findViewById(R.id.DonationRecyclerView), 1);

        // Checkout on a basket whose project has closed names that project in a toast instead of
        // paying.
        basket.findViewById(R.id.button2).performClick();

        waitForToast("إفطار صائم" + basket.getString(R.string.deleted));
        // No payment page was started.
        assertNull(shadowOf(basket).getNextStartedActivity());
    }

    @Test
    public void memberIsToldOfAnEmptyBasketAndOutlastsALostConnection() {
        BasketActivity basket = openBasket(SignInTest.logIn());
        // The member's basket starts with no lines, so checkout stops at the EmptyBasket toast.
        basket.findViewById(R.id.button2).performClick();
        waitForToast(basket.getString(R.string.EmptyBasket));

        serverDown();
        // checkout is called directly with no server listening, so the request fails with a
        // refused connection.
        basket.checkout();
        // Run here so the failure callback lands while the activity is still alive; the later
        // @After call then finds nothing pending.
        finishRequests();
        assertNull(shadowOf(basket).getNextStartedActivity());
    }

    @Test
    public void guestChecksOutThroughKnetAndGetsAFreshBasket() {
        Home home = guestHome();
        addFromCard(home);
        int before = MainActivity.loginPreferences.getInt("basketID", 0);

        ShadowWebView page = paymentPage(openBasket(home), R.id.KnetPayment);

        // The checkout created the first order that ApiServer lists.
        int order = server.orders().get(0).get("id").getAsInt();
        // For this gateway the page loads the order's payment address rather than HTML data.
        assertEquals(paymentUrl(order), page.getLastLoadedUrl());
        // The status stays 0, since nothing in this test completes the payment.
        assertEquals(0, server.orders().get(0).get("status").getAsInt());
        // After checkout the guest holds a new basket id.
        assertNotEquals(before, MainActivity.loginPreferences.getInt("basketID", 0));
    }

    @Test
    public void memberChecksOutThroughVisaMasterAndKeepsTheAssignedBasket() throws Exception {
        Home home = SignInTest.logIn();
        addFromCard(home);
        int before = MainActivity.loginPreferences.getInt("basketID", 0);

        ShadowWebView page = paymentPage(openBasket(home), R.id.VisaMasterPayment);

        // This gateway loads an HTML form as data instead of a URL.
        assertTrue(page.getLastLoadData().data.contains("<form"));
        int assigned = MainActivity.loginPreferences.getInt("basketID", 0);
        assertNotEquals(before, assigned);
        // The new basket assigned to the member is empty.
        assertEquals(0, api("basket/" + assigned).getJSONArray("lines").length());
        // The gateway is stored as text, and this choice records 1.
        assertEquals("1", server.orders().get(0).get("gateway").getAsString());
    }

    @Test
    public void payNowChecksOutDirectlyWithTheChosenGateway() {
        // A guest session is started first, as in the other tests that build screens directly.
        guestHome();
        ProjectDetails details = Robolectric.buildActivity(ProjectDetails.class, new Intent().putExtra("id", "3")).setup().get();
        // The pay button shows once project 3 has loaded.
        waitUntil("the project", () -> details.findViewById(R.id.button2).getVisibility() == android.view.View.VISIBLE);
        details.findViewById(R.id.fiveHundredDenar).performClick();
        // The typed phone travels with the order as guest_phone, which is checked below.
        SignInTest.type(details, R.id.editText9, "96550001111");
        ((RadioGroup) details.findViewById(R.id.paymentradioGroup)).check(R.id.VisaMasterPayment);
        details.findViewById(R.id.button2).performClick();
        WebViewActivity visa = next(details, WebViewActivity.class);
        assertTrue(shadowOf((WebView) visa.findViewById(R.id.webView)).getLastLoadData().data.contains("<form"));
        // The 500 preset becomes the order total.
        assertEquals(500.0, server.orders().get(0).get("total").getAsDouble(), 0);
        assertEquals("96550001111", server.orders().get(0).get("guest_phone").getAsString());

        CategorizedProjectDetails other = Robolectric.buildActivity(CategorizedProjectDetails.class, new Intent().putExtra("id", "1")).setup().get();
        waitUntil("the project", () -> other.findViewById(R.id.button2).getVisibility() == android.view.View.VISIBLE);
        other.findViewById(R.id.ThousandDenar).performClick();
        SignInTest.type(other, R.id.editText9, "96550002222");
        // No gateway is checked on this screen, and the page still loads a payment address, as
        // with KnetPayment.
        other.findViewById(R.id.button2).performClick();
        WebViewActivity knet = next(other, WebViewActivity.class);
        // This is the second order of the run, so it sits at index 1.
        assertEquals(paymentUrl(server.orders().get(1).get("id").getAsInt()), shadowOf((WebView) knet.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(1000.0, server.orders().get(1).get("total").getAsDouble(), 0);
        assertEquals("96550002222", server.orders().get(1).get("guest_phone").getAsString());
    }

    @Test
    public void paymentPageGoesHomeOnlyAfterTheGatewaysReturnAddress() {
        guestHome();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1/pay").putExtra("gateway", 0)).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = page.findViewById(R.id.toolbar);
        // Going back before the gateway has returned only shows a warning.
        clickBack(toolbar);
        waitForToast(page.getString(R.string.waitTransaction));
        assertNull(shadowOf(page).getNextStartedActivity());

        WebView web = page.findViewById(R.id.webView);
        // Hands the page's WebViewClient the return address, as the gateway would when payment
        // ends.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://donations-portal.example/payment/return?order=1");
        clickBack(toolbar);

        // After the return, going back starts Home.
        next(page, Home.class);
    }

    private static void clickBack(androidx.appcompat.widget.Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is an ImageButton child, and every such child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** The stand-in's payment page address of an order. */
    private static String paymentUrl(int order) {
        // A base ending in /api/v1/ and order 7 give the same host ending in /payment/7.
        return server.baseUrl().replace("/api/v1/", "/payment/") + order;
    }
}
