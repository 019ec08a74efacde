/*
 * Drives the news list, news details and notifications screens after guest entry, checking the
 * seeded items they show and where their clicks lead. Shares are read through sharedText, which
 * unwraps the chooser to the text sent. The last test checks that a news notification with no
 * matching item starts nothing.
 */
package net.lantavia.tarahoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsNotificationsTest extends AppTestSupport {

    /**
     * Fails unless the next started intent is a chooser, then returns the EXTRA_TEXT of the intent
     * it wraps; a chooser with no inner intent would throw here.
     */
    private static String sharedText(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void newsListRefreshesAndOpensDetailsAndBothShareTheLink() {
        // The returned Home is unused; only the guest entry it performs is needed before News is
        // built.
        guestHome();
        News news = Robolectric.buildActivity(News.class).setup().get();
        RecyclerView list = news.findViewById(R.id.news_recycler);
        waitForRows(list, 2);
        assertEquals("حملة الشتاء", text(row(list, 1), R.id.newsTitleView));
        NewsAdapter first = news.adapter;
        SwipeRefreshLayout swipe = news.findViewById(R.id.swiperefresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Both lists have two rows, so the reload is detected by the activity holding a different
        // adapter instance, not by the row count.
        waitUntil("the reload", () -> news.adapter != first);
        waitForRows(list, 2);

        // Row 1 is the second news item, so its link ends in 2; the details opened from row 0
        // share the link ending in 1.
        row(list, 1).findViewById(R.id.share).performClick();
        assertEquals("https://donations.example/news/2", sharedText(news));
        row(list, 0).findViewById(R.id.ShowNews).performClick();
        NewsDetails details = next(news, NewsDetails.class);
        View screen = details.getWindow().getDecorView();
        assertEquals("افتتاح مسجد", text(screen, R.id.newsTitleView));
        assertEquals("تم افتتاح المسجد الجديد", text(screen, R.id.descView).trim());
        assertEquals("2026-11-20", text(screen, R.id.newsDateField));
        details.findViewById(R.id.share).performClick();
        assertEquals("https://donations.example/news/1", sharedText(details));
    }

    @Test
    public void notificationsListAndOpenTheirProjectOrNewsItem() {
        guestHome();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = notifications.findViewById(R.id.notification_RV);
        waitForRows(list, 3);
        assertEquals("مشروع جديد", text(row(list, 0), R.id.notification_title));
        assertEquals("تبرع لحفر بئر", text(row(list, 0), R.id.notification_body));
        // Time and date share one view on two lines, time first.
        assertEquals("09:15:00\n2026-12-10", text(row(list, 0), R.id.notification_date));

        // Row 0 is a project notification: it starts ProjectDetails directly, with the project id
        // as a string extra.
        row(list, 0).findViewById(R.id.root).performClick();
        Intent project = shadowOf(notifications).getNextStartedActivity();
        assertEquals(ProjectDetails.class.getName(), project.getComponent().getClassName());
        assertEquals("2", project.getStringExtra("id"));

        // Row 1 is a news notification and opens NewsDetails for the matching item.
        row(list, 1).findViewById(R.id.root).performClick();
        NewsDetails details = next(notifications, NewsDetails.class);
        assertEquals("حملة الشتاء", text(details.getWindow().getDecorView(), R.id.newsTitleView));
    }

    @Test
    public void aNewsNotificationWithNoMatchingItemOpensNothing() {
        guestHome();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = notifications.findViewById(R.id.notification_RV);
        waitForRows(list, 3);

        row(list, 2).findViewById(R.id.root).performClick();

        // Any lookup started by the click gets time to finish, so the null check really shows that
        // nothing was started.
        settle(1500);
        assertNull(shadowOf(notifications).getNextStartedActivity());
    }
}
