/*
 * Drives the admin dashboard against data written with the shared helpers. It checks the pending
 * payout table, the blog reset and news screens opened from the menu, and the service start
 * button. Each test seeds Users, Payouts, Blog or News nodes before starting AdminHome, so the
 * screen's listeners see that data on their first read. Clearing a payout runs AdminHome, then
 * AdminUserDetails, then AdminHome again, and each step is taken from the started-activity queue
 * with next.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdminHomeTest extends AppTestSupport {

    /**
     * Reads one cell, indexed by row and then column. It casts the row to TableRow and the cell to
     * TextView, so any other view kind in the table throws a ClassCastException.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void pendingPayoutsAreListedAndClearedThroughTheDetails() {
        user("u1", "ravi", "", "9876543210", "0");
        user("u2", "asha", "", "9123456780", "0");
        put("Payouts/u1/p1", "amount", "40", "date", "2026-12-01", "time", "10:00:00", "method", "Paytm", "status", "Pending");
        put("Payouts/u1/p2", "amount", "70", "date", "2026-11-01", "time", "09:00:00", "method", "Paytm", "status", "Success");
        put("Payouts/u2/p3", "amount", "25", "date", "2026-12-02", "time", "11:30:00", "method", "Bank", "status", "Pending");
        AdminHome admin = start(AdminHome.class);
        TableLayout table = admin.findViewById(R.id.pending_payout_list_table);

        // Two rows, not three: only entries with status Pending are listed, so the first user's
        // Success entry is left out.
        assertEquals(2, table.getChildCount());
        // Column 0 is a running number from 1, followed by username, amount, date, time and
        // method.
        assertEquals("1", cell(table, 0, 0));
        assertEquals("ravi", cell(table, 0, 1));
        assertEquals("40", cell(table, 0, 2));
        assertEquals("2026-12-01", cell(table, 0, 3));
        assertEquals("10:00:00", cell(table, 0, 4));
        assertEquals("Paytm", cell(table, 0, 5));
        assertEquals("2", cell(table, 1, 0));
        assertEquals("asha", cell(table, 1, 1));

        // Tapping a row opens the details for that payout, and the contact field there comes from
        // the payee's Users profile, here the paytmnumber.
        table.getChildAt(0).performClick();
        AdminUserDetails details = next(AdminUserDetails.class);
        assertEquals("40", text(details, R.id.admin_user_payment_amount));
        assertEquals("9876543210", text(details, R.id.admin_user_paytm_number));

        // Clearing writes status Success to that payout node and starts AdminHome again, which
        // must then list only the other pending row.
        click(details, R.id.admin_payment_cleared_btn);
        assertEquals("Payment Cleared Successfully", toast());
        assertEquals("Success", read("Payouts/u1/p1/status"));
        admin = next(AdminHome.class);
        table = admin.findViewById(R.id.pending_payout_list_table);
        assertEquals(1, table.getChildCount());
        assertEquals("asha", cell(table, 0, 1));
    }

    @Test
    public void theListFollowsChangesWithoutRepeatingRows() {
        user("u1", "ravi", "", "9876543210", "0");
        user("u2", "asha", "", "9123456780", "0");
        put("Payouts/u1/p1", "amount", "40", "date", "2026-12-01", "time", "10:00:00", "method", "Paytm", "status", "Pending");
        put("Payouts/u2/p3", "amount", "25", "date", "2026-12-02", "time", "11:30:00", "method", "Bank", "status", "Pending");
        AdminHome admin = start(AdminHome.class);
        TableLayout table = admin.findViewById(R.id.pending_payout_list_table);

        // Both writes land while the screen is open, so only a live listener can update the table.
        // The Success write must drop a row and the new Pending entry must add one, and a count of
        // 2 shows old rows were not added again. The row numbered 2 holds the new amount of 15, so
        // numbering is recomputed after the change.
        put("Payouts/u2/p3", "status", "Success");
        put("Payouts/u1/p4", "amount", "15", "date", "2026-12-03", "time", "08:00:00", "method", "Paytm", "status", "Pending");

        assertEquals(2, table.getChildCount());
        assertEquals("40", cell(table, 0, 2));
        assertEquals("2", cell(table, 1, 0));
        assertEquals("15", cell(table, 1, 2));
    }

    @Test
    public void resetBlogResetsEveryBlogEntry() {
        // The two entries start from opposite counts, so a reset to 0 viewed and 25 pending
        // changes both fields in at least one entry.
        put("Blog/u1", "viewsuccessfully", "25", "pendingview", "0");
        put("Blog/u2", "viewsuccessfully", "7", "pendingview", "18");
        AdminHome admin = start(AdminHome.class);

        // The reset screen is opened from the options menu, so the click goes through the activity
        // shadow rather than through a view.
        shadowOf(admin).clickMenuItem(R.id.action_reset_blog);
        AdminResetBlog reset = next(AdminResetBlog.class);
        click(reset, R.id.admin_reset_blog_button);

        for (String uid : new String[] {"u1", "u2"}) {
            assertEquals("0", read("Blog/" + uid + "/viewsuccessfully"));
            assertEquals("25", read("Blog/" + uid + "/pendingview"));
        }
    }

    @Test
    public void updatedNewsShowsOnTheDashboard() {
        put("News", "newsupdate", "Old news");
        AdminHome admin = start(AdminHome.class);

        shadowOf(admin).clickMenuItem(R.id.action_update_news);
        AdminUpdateNews news = next(AdminUpdateNews.class);
        // The edit box opens filled with the text currently stored in News.
        assertEquals("Old news", text(news, R.id.admin_update_news_edittext));
        type(news, R.id.admin_update_news_edittext, "New payout rules");
        click(news, R.id.admin_update_news_button);
        assertEquals("News Updated Successfully", toast());

        // The dashboard reads the same News node. The user needs a profile, because MainActivity
        // sends users without one to UpdateProfileActivity.
        String uid = signIn("main@example.com");
        user(uid, "main", "", " ", "0");
        MainActivity main = start(MainActivity.class);
        assertEquals("New payout rules", text(main, R.id.news_text));
    }

    @Test
    public void startServiceRunsIServiceInTheForeground() {
        AdminHome admin = start(AdminHome.class);
        // AdminHome already starts IService while it is created. This first queued intent is
        // consumed here so that the next one taken is the button's.
        Intent onCreateStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IService.class.getName(), onCreateStart.getComponent().getClassName());

        click(admin, R.id.admin_start_service_btn);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built from the button's intent and given one start command. After that it
        // must have posted a foreground notification whose text is Cloxxy.
        IService service = Robolectric.buildService(IService.class, intent).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Cloxxy", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
