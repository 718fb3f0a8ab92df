/*
 * Tests the dashboard: news and balances, the update-yourself button, navigation from the drawer
 * and from buttons, routing of users who are signed out or have no profile, and the blog counter
 * reset at the end of a day. Each test signs in and seeds data before starting MainActivity,
 * because the screen reads the database when it starts. Every screen the dashboard opens is
 * checked through the started-activity queue.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void dashboardShowsNewsBalancesAndUpdateYourself() {
        String uid = signIn("main@example.com");
        user(uid, "main", "", " ", "150");
        put("Pocket/" + uid, "grapple", "2.5", "blog", "30");
        put("News", "newsupdate", "Payouts on Monday");

        MainActivity main = start(MainActivity.class);

        assertEquals("Payouts on Monday", text(main, R.id.news_text));
        // Balances show as their stored strings after an Rs. prefix, with no reformatting, so 2.5
        // stays 2.5.
        assertEquals("Rs. 150", text(main, R.id.total_pocket_check_btn));
        assertEquals("Rs. 2.5", text(main, R.id.grapple_pocket_check_btn));
        assertEquals("Rs. 30", text(main, R.id.blog_pocket_check_btn));
        // The button shows while paytmnumber holds the single space that user wrote; a real number
        // hides it, as the next test checks.
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_yourself_btn).getVisibility());

        click(main, R.id.update_yourself_btn);
        assertNext(MyProfileActivity.class);
    }

    @Test
    public void updateYourselfStaysHiddenOnceThePaytmNumberIsSet() {
        String uid = signIn("main@example.com");
        user(uid, "main", "", "9876543210", "0");

        MainActivity main = start(MainActivity.class);

        assertEquals(View.INVISIBLE, main.findViewById(R.id.update_yourself_btn).getVisibility());
        click(main, R.id.view_blog_btn);
        assertNext(HealthBlogActivity.class);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        String uid = signIn("main@example.com");
        user(uid, "main", "", " ", "0");
        int[] items = {R.id.nav_dashboard, R.id.nav_users, R.id.nav_healthblog, R.id.nav_invite, R.id.nav_pocket,
                R.id.nav_payout, R.id.nav_myprofile, R.id.nav_settings, R.id.nav_logout};
        Class<?>[] screens = {MainActivity.class, UsersActivity.class, HealthBlogActivity.class, InviteActivity.class,
                PocketActivity.class, PayoutActivity.class, MyProfileActivity.class, SettingsActivity.class, LoginActivity.class};

        // A fresh MainActivity for each item keeps the started intents apart. Dashboard reopens
        // MainActivity, and logout opens LoginActivity and signs the user out, so getCurrentUser
        // is null at the end.
        for (int i = 0; i < items.length; i++) {
            MainActivity main = start(MainActivity.class);
            NavigationView navigationView = main.findViewById(R.id.nav_view);
            // performIdentifierAction calls the drawer's item handler as a tap would, and idle
            // lets the resulting start run.
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            idle();
            assertNext((Class<? extends Activity>) screens[i]);
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aUserWithNoUsernameIsSentToUpdateProfile() {
        // The new account has a sign-in but no Users node, so it has no username.
        signIn("new@example.com");

        start(MainActivity.class);

        assertNext(UpdateProfileActivity.class);
    }

    @Test
    public void aSignedOutUserIsSentToLogin() {
        FirebaseAuth.getInstance().signOut();

        start(MainActivity.class);

        assertNext(LoginActivity.class);
    }

    @Test
    public void blogCountersAreResetWhenOpenedAt235959() throws Exception {
        String uid = signIn("main@example.com");
        user(uid, "main", "", " ", "0");
        put("Blog/" + uid, "viewsuccessfully", "25", "pendingview", "0");
        start(MainActivity.class);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Wait for the start of a second, then pick the zone in which that second reads 23:59:59.
            Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            long now = System.currentTimeMillis();
            // The offset is chosen so that local time reads 23:59:59. It is 86,399,000 ms minus
            // the milliseconds since UTC midnight, brought into the range of one day by adding a
            // day and taking the remainder. For example, at 10:00:00 UTC (36,000,000 ms) the
            // offset is 50,399,000 ms, which is 13 h 59 m 59 s.
            int offset = (int) (((23 * 3600 + 59 * 60 + 59) * 1000L - now % 86400000L + 86400000L) % 86400000L);
            TimeZone.setDefault(new SimpleTimeZone(offset, "Night"));
            // Checks only the hour, to confirm that the new zone took effect.
            assertEquals(23, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

            start(MainActivity.class);
        } finally {
            // The zone is restored even when an assertion fails, so later tests run in the
            // original zone.
            TimeZone.setDefault(zone);
        }

        // The open made at 23:59:59 must reset the counter from 25 viewed and 0 pending back to 0
        // viewed and 25 pending.
        assertEquals("0", read("Blog/" + uid + "/viewsuccessfully"));
        assertEquals("25", read("Blog/" + uid + "/pendingview"));
    }
}
