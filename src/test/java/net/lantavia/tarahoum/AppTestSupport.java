/*
 * Every test class extends this to share one ApiServer on ApiClient's port, reset before each
 * test, and swaps it for no server or a 503 server when a test needs failure. The helpers drive
 * the paused main looper and real network threads together. waitUntil is the core loop, and
 * started, next, waitForToast, waitForRows and settle are all built on it.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.lantavia.tarahoum.network.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * Base of the app's tests: the stand-in API server on the address ApiClient is given (fresh seed
 * data for each test), Picasso's provider, and waiting for real HTTP while the main looper runs.
 */
public abstract class AppTestSupport {

    static ApiServer server;

    @Before
    public void startStandIn() throws Exception {
        if (server == null) {
            server = new ApiServer(URI.create(ApiClient.BASE_URL).getPort());
            server.start();
        }
        // reset runs even right after start, so every test sees the same seed data whatever the
        // previous test changed.
        server.reset();
        // Picasso takes its context from this provider; registering it under the app's authority
        // lets adapters load images during tests.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.lantavia.tarahoum.com.squareup.picasso");
    }

    /**
     * Lets the test's own requests answer before the test ends, so that no late answer lands in
     * the next test, after Robolectric has torn this one's activities down.
     */
    @After
    public void finishRequests() {
        // Counts only calls on AndroidNetworking's client; the short settle afterwards runs
        // answers that are already posted to the looper.
        waitUntil("the app's requests", () -> AndroidNetworking.client().dispatcher().runningCallsCount() == 0);
        settle(100);
        if (failing != null) {
            // Stopped with no delay so the port is free for the next test's ApiServer.
            failing.stop(0);
            failing = null;
        }
    }

    /** Stops the stand-in, so that requests find no server; the next test starts a fresh one. */
    static void serverDown() {
        server.stop();
        server = null;
    }

    static HttpServer failing;

    /** Puts a server that refuses every request with 503 in the stand-in's place until the test ends. */
    static void serverFails() throws Exception {
        serverDown();
        // Binds the port ApiServer used; serverDown runs first because the two cannot hold that
        // port at once.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ApiClient.BASE_URL).getPort()), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"detail\":\"Service unavailable\"}".getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the body, so clients read the whole body along
            // with the 503.
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
    }

    /** Adds each fragment to the host and takes it off again before any answer can reach it. */
    static void addAndLeave(androidx.fragment.app.FragmentActivity host, androidx.fragment.app.Fragment... fragments) {
        for (androidx.fragment.app.Fragment fragment : fragments) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // commitNow runs each transaction at once, so the fragment is created and removed
            // within one main-looper turn, before any posted answer can run.
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    /** Runs the main looper in small steps, with real threads running, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // Fifteen seconds of wall time; once that has passed the assertion fails and names what
        // was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advances the paused looper's clock by 50 ms, which runs posted callbacks, then
            // sleeps 10 ms so the HTTP threads make progress; the condition is checked again after
            // each round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the app's requests run for a while, so late answers arrive too. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition depends only on wall time, so settle(100) runs about ten rounds and moves
        // the looper's clock by about 500 ms; millis must stay below the 15-second limit.
        waitUntil("late answers", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the next intent that from starts. */
    static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        // The array carries the intent out of the lambda; each check pops one intent, so the first
        // non-null one is kept rather than lost.
        waitUntil("an activity to start", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for the next activity that from starts, and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reuses the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list shows at least count rows and lays them out. */
    static void waitForRows(RecyclerView list, int count) {
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // A fixed 1080 by 20000 layout attaches the rows, so row() can find them by position.
        list.layout(0, 0, 1080, 20000);
    }

    /** What the stand-in answers to a GET (with the stored token), for checking what the app sent it. */
    static JSONObject api(String path) throws Exception {
        java.net.URLConnection connection = new URL(ApiClient.BASE_URL + path).openConnection();
        // Sends the token the app stored, so member baskets answer as they would to the app.
        connection.setRequestProperty("Authorization", "Token " + MainActivity.loginPreferences.getString("token", ""));
        try (java.io.InputStream in = connection.getInputStream()) {
            // An error status makes getInputStream throw, which fails the calling test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Continues as a guest from the launch screen; returns the Home it opens. */
    static Home guestHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.GuestButton).performClick();
        return next(main, Home.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Returns null for positions that are not laid out, which is why callers run waitForRows
        // first.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static boolean shows(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // && binds tighter than ||, so a match is either a TextView with exactly this text or
            // a group whose subtree holds one.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())
                    || child instanceof ViewGroup && shows((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
