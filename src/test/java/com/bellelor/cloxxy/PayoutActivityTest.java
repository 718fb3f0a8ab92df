/*
 * Tests the money screens: pocket balances, payout requests and their history, and bank details
 * saved in settings and shown to the admin. A request checks the amount against the Pocket total,
 * deducts it, and writes a Pending entry under Payouts. The history table follows that node while
 * it is open. Bank details saved by the user appear on AdminUserDetails when the admin opens a
 * Bank payout.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

public class PayoutActivityTest extends AppTestSupport {

    @Test
    public void pocketShowsTheThreeBalances() {
        String uid = signIn("payee@example.com");
        user(uid, "payee", "", " ", "150");
        put("Pocket/" + uid, "grapple", "0.35", "blog", "20.0");

        PocketActivity pocket = start(PocketActivity.class);

        // Each balance keeps its stored text after the label, so 20.0 stays 20.0.
        assertEquals("Total: Rs. 150", text(pocket, R.id.pocket_total));
        assertEquals("Grapple: Rs. 0.35", text(pocket, R.id.pocket_grapple));
        assertEquals("Blog: Rs. 20.0", text(pocket, R.id.pocket_blog));
    }

    @Test
    public void aPayoutIsRefusedWhenEmptyOrTooLargeAndAGoodOneIsListedAsPending() {
        String uid = signIn("payee@example.com");
        user(uid, "payee", "", " ", "150.35");
        PayoutActivity payout = start(PayoutActivity.class);

        // An empty amount is refused. Then 150.5 is larger than the total of 150.35, so it is
        // refused too, and neither attempt writes under Payouts.
        click(payout, R.id.payout_request_btn);
        assertEquals("Enter Amount!", toast());
        type(payout, R.id.payout_amount, "150.5");
        click(payout, R.id.payout_request_btn);
        assertEquals("Insufficient Balance!", toast());
        assertNull(read("Payouts/" + uid));

        type(payout, R.id.payout_amount, "100");
        // Choosing the Bank method must be recorded in the entry.
        click(payout, R.id.payout_method_bank);
        click(payout, R.id.payout_request_btn);

        assertEquals("Payout Requested Successfully", toast());
        // 150.35 minus 100 leaves a total of 50.35.
        assertEquals("50.35", read("Pocket/" + uid + "/total"));
        // The entry key is generated, so the test takes the only child of this user's Payouts
        // node.
        Map<?, ?> entry = (Map<?, ?>) ((Map<?, ?>) read("Payouts/" + uid)).values().iterator().next();
        assertEquals("Pending", entry.get("status"));
        assertEquals("Bank", entry.get("method"));

        click(payout, R.id.payout_history_btn);
        WithdrawHistoryActivity history = next(WithdrawHistoryActivity.class);
        TableLayout table = history.findViewById(R.id.withdraw_history_table);
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("1", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("100", ((TextView) row.getChildAt(1)).getText().toString());
        // The row shows the entry's stored date, and column 4 holds its status.
        assertEquals(entry.get("date"), ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("Pending", ((TextView) row.getChildAt(4)).getText().toString());
        // Adding an entry while the history is open must add a second row numbered 2, without
        // restarting the screen.
        put("Payouts/" + uid + "/p9", "amount", "20", "date", "2099-01-01", "time", "10:00:00", "method", "Paytm", "status", "Pending");
        assertEquals(2, table.getChildCount());
        assertEquals("2", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());

        // The home (up) action returns to PayoutActivity.
        history.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNext(PayoutActivity.class);
    }

    @Test
    public void savedBankDetailsShowInTheFormAndForTheAdmin() {
        String uid = signIn("payee@example.com");
        user(uid, "payee", "", " ", "150");
        SettingsActivity settings = start(SettingsActivity.class);
        type(settings, R.id.settings_bank_name, "State Bank");
        type(settings, R.id.settings_account_holder_name, "Payee Kumar");
        type(settings, R.id.settings_account_number, "12345678");
        click(settings, R.id.settings_save_btn);
        // With the IFSC field empty, the save is refused and no Bank node is written.
        assertEquals("Please fill in all bank details", toast());
        assertNull(read("Bank/" + uid));

        type(settings, R.id.settings_ifsc_code, "SBIN0001");
        click(settings, R.id.settings_save_btn);
        assertEquals("Bank Details Updated", toast());
        // A fresh screen shows the saved holder name, so the form is filled from the stored Bank
        // node.
        settings = start(SettingsActivity.class);
        assertEquals("Payee Kumar", text(settings, R.id.settings_account_holder_name));

        put("Payouts/" + uid + "/p1", "amount", "40", "date", "2026-12-01", "time", "10:00:00", "method", "Bank", "status", "Pending");
        AdminHome admin = start(AdminHome.class);
        ((TableLayout) admin.findViewById(R.id.pending_payout_list_table)).getChildAt(0).performClick();
        AdminUserDetails details = next(AdminUserDetails.class);

        assertEquals("40", text(details, R.id.admin_user_payment_amount));
        assertEquals("State Bank", text(details, R.id.admin_user_bank_name));
        assertEquals("Payee Kumar", text(details, R.id.admin_user_bank_account_holder_name));
        assertEquals("12345678", text(details, R.id.admin_user_bank_account_number));
        assertEquals("SBIN0001", text(details, R.id.admin_user_bank_ifsc_code));
        // For a Bank payout the bank fields are visible and the paytm number is INVISIBLE.
        assertEquals(View.VISIBLE, details.findViewById(R.id.admin_user_bank_name).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.admin_user_paytm_number).getVisibility());
    }
}
