/*
 * Robolectric tests for the users table and the invite screen. They rely on AppTestSupport helpers
 * that sign in, store user records, start activities and read or click views by id.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UsersActivityTest extends AppTestSupport {

    @Test
    public void usersListsExactlyTheSponsoredUsers() {
        String uid = signIn("sponsor@example.com");
        // Of the records that follow, only u1 and u3 give asha as the third argument, the
        // signed-in user's name, so the table should hold exactly those two.
        user(uid, "asha", "", " ", "0");
        user("u1", "ravi", "asha", " ", "0");
        user("u2", "kiran", "someone", " ", "0");
        user("u3", "meena", "asha", " ", "0");

        UsersActivity users = start(UsersActivity.class);

        TableLayout table = users.findViewById(R.id.users_table);
        assertEquals(2, table.getChildCount());
        // Rows are expected in the order u1, then u3. Each row has a 1-based number in its first
        // cell, the name in the second and the name followed by Full in the third.
        TableRow first = (TableRow) table.getChildAt(0);
        assertEquals("1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("ravi", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("ravi Full", ((TextView) first.getChildAt(2)).getText().toString());
        assertEquals("meena", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void inviteShowsTheSponsorIdAndSharesIt() {
        String uid = signIn("sponsor@example.com");
        user(uid, "asha", "", " ", "0");

        InviteActivity invite = start(InviteActivity.class);
        assertEquals("asha", text(invite, R.id.invite_sponsor_id));
        click(invite, R.id.invite_share_btn);

        // Sharing should start a chooser wrapping an ACTION_SEND intent whose text contains the
        // sponsor id asha.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("asha"));
    }
}
