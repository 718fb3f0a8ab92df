/*
 * Covers the health blog flow: the counter screen, the timed view screen, and the credits paid
 * when a user finishes the last pending view. Tests sign in, seed Users, Pocket and Blog, start a
 * screen, then move the main looper's clock with idleFor so that the view screen's delayed count
 * either fires or does not. A counted view returns to HealthBlogActivity, which each test takes
 * from the started-activity queue.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HealthBlogActivityTest extends AppTestSupport {

    @Test
    public void pendingViewsShowAndOpenTheBlogOnlyWhileAnyAreLeft() {
        String uid = signIn("reader@example.com");
        user(uid, "reader", "", " ", "0");
        HealthBlogActivity blog = start(HealthBlogActivity.class);

        // A fresh user has 25 pending views, shown after the label.
        assertEquals("Pending Views: 25", text(blog, R.id.health_blog_pending_views));
        click(blog, R.id.health_blog_view_btn);
        assertNext(ViewBlogActivity.class);

        // With pendingview at 0 the button must start nothing, so the queue is empty and
        // getNextStartedActivity returns null.
        put("Blog/" + uid, "viewsuccessfully", "25", "pendingview", "0");
        blog = start(HealthBlogActivity.class);
        click(blog, R.id.health_blog_view_btn);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aViewLoadsTheNextLinkAndCountsAfterSixtySeconds() {
        String uid = signIn("reader@example.com");
        user(uid, "reader", "", " ", "0");
        put("Blog/" + uid, "viewsuccessfully", "3", "pendingview", "22");
        ViewBlogActivity view = start(ViewBlogActivity.class);

        // The loaded page follows the viewsuccessfully count: counts of 3 and 26 load different
        // pages.
        assertEquals("https://www.sample-blog.example/how-to-overcome-joint-pains-very-easily/",
                shadowOf((WebView) view.findViewById(R.id.blog_webview_area)).getLastLoadedUrl());
        // After 30 of the 60 seconds nothing has been counted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("3", read("Blog/" + uid + "/viewsuccessfully"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // After 61 seconds in all, one view has moved from pending to done, 3 to 4 and 22 to 21.
        // The total stays 0 because only the last view pays, and the screen returns to the
        // counter.
        assertEquals("4", read("Blog/" + uid + "/viewsuccessfully"));
        assertEquals("21", read("Blog/" + uid + "/pendingview"));
        assertEquals("0", read("Pocket/" + uid + "/total"));
        assertNext(HealthBlogActivity.class);

        put("Blog/" + uid, "viewsuccessfully", "26", "pendingview", "1");
        view = start(ViewBlogActivity.class);
        assertEquals("https://www.sample-blog.example/increase-your-immunity-with-vitamin-c/",
                shadowOf((WebView) view.findViewById(R.id.blog_webview_area)).getLastLoadedUrl());
    }

    @Test
    public void theLastViewCreditsTheUserAndFiveSponsorLevels() {
        String uid = signIn("reader@example.com");
        String[] chain = {"reader", "l1", "l2", "l3", "l4", "l5", "l6"};
        user(uid, "reader", "l1", " ", "5.1");
        // Builds a chain in which each sponsoredby names the next username and the last one is
        // empty. Each uid is uid- followed by the username, and the test expects credits to reach
        // those uids.
        for (int i = 1; i < chain.length; i++) {
            user("uid-" + chain[i], chain[i], i + 1 < chain.length ? chain[i + 1] : "", " ", "1.1");
        }
        // With 24 viewed and 1 pending, this view is the last one.
        put("Blog/" + uid, "viewsuccessfully", "24", "pendingview", "1");
        start(ViewBlogActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // The reader gets 10.0, stored in blog and added to total: 5.1 plus 10 gives 15.1.
        assertEquals("15.1", read("Pocket/" + uid + "/total"));
        assertEquals("10.0", read("Pocket/" + uid + "/blog"));
        String[] credit = {"0.2", "0.15", "0.1", "0.05", "0.05"};
        String[] total = {"1.3", "1.25", "1.2", "1.15", "1.15"};
        // Sponsors get a grapple credit by level, added to their total of 1.1: level 2 gets 0.15
        // and ends at 1.25.
        for (int level = 1; level <= 5; level++) {
            assertEquals(credit[level - 1], read("Pocket/uid-" + chain[level] + "/grapple"));
            assertEquals(total[level - 1], read("Pocket/uid-" + chain[level] + "/total"));
        }
        // The sixth sponsor is beyond the five paid levels and keeps grapple at 0.
        assertEquals("0", read("Pocket/uid-l6/grapple"));
        assertEquals("0", read("Blog/" + uid + "/pendingview"));
        assertNext(HealthBlogActivity.class);
    }

    @Test
    public void aChainThatEndsEarlyStopsThereAndReturns() {
        String uid = signIn("reader@example.com");
        user(uid, "reader", "l1", " ", "0");
        // This sponsor's sponsoredby names no existing user, so the chain stops after level 1 and
        // the screen still returns to the counter.
        user("uid-l1", "l1", "nobody", " ", "0");
        put("Blog/" + uid, "viewsuccessfully", "24", "pendingview", "1");
        start(ViewBlogActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("0.2", read("Pocket/uid-l1/grapple"));
        assertNext(HealthBlogActivity.class);
    }

    @Test
    public void backOrLeavingDuringTheCountStopsIt() {
        String uid = signIn("reader@example.com");
        user(uid, "reader", "", " ", "0");
        ViewBlogActivity view = start(ViewBlogActivity.class);

        // Back leaves the view screen, and a second view screen is paused, stopped and destroyed.
        // After 61 seconds neither has counted, so both paths must cancel the delayed count.
        view.onBackPressed();
        assertNext(HealthBlogActivity.class);
        Robolectric.buildActivity(ViewBlogActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("0", read("Blog/" + uid + "/viewsuccessfully"));
        assertEquals("25", read("Blog/" + uid + "/pendingview"));
    }
}
