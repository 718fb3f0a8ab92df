/*
 * Checks the login screen and first-time account setup. Login refuses each empty field with its
 * own toast before any sign-in, and it goes straight to MainActivity when a user is already signed
 * in. A signed-in user without a Users profile is sent from MainActivity to UpdateProfileActivity,
 * whose save writes the profile and then opens the dashboard.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void signedOutStartShowsTheFormRefusesEmptyFieldsAndSignsIn() {
        // Signing out first makes the form path run.
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class);
        assertFalse(login.isFinishing());

        type(login, R.id.login_email, "ravi@example.com");
        click(login, R.id.login_button);
        assertEquals("Please enter your password...", toast());
        type(login, R.id.login_email, "");
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_button);
        assertEquals("Please enter your email...", toast());
        // Each empty field gets its own message, and no sign-in happens while either field is
        // empty.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.login_email, "ravi@example.com");
        click(login, R.id.login_button);

        // Signing in again with the same email gives the same uid as the screen's own sign-in,
        // which shows the form signed in that account.
        assertEquals(signIn("ravi@example.com"), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNext(MainActivity.class);
    }

    @Test
    public void signedInStartSkipsTheForm() {
        signIn("ravi@example.com");

        LoginActivity login = start(LoginActivity.class);

        // isFinishing is true because the screen ended itself during setup instead of showing the
        // form.
        assertTrue(login.isFinishing());
        assertNext(MainActivity.class);
    }

    @Test
    public void aNewUserSetsUpTheAccountAndLandsOnTheDashboard() {
        String uid = signIn("new@example.com");
        start(MainActivity.class);
        UpdateProfileActivity setup = next(UpdateProfileActivity.class);

        type(setup, R.id.update_profile_username, "ravi");
        type(setup, R.id.update_profile_fullname, "Ravi Kumar");
        type(setup, R.id.update_profile_email_id, "new@example.com");
        click(setup, R.id.update_profile_save_btn);
        // Saving with the phone empty shows a toast and writes no Users node at all, so read
        // returns null.
        assertEquals("Please enter your phone number...", toast());
        assertNull(read("Users/" + uid));

        type(setup, R.id.update_profile_phone_number, "9000000001");
        click(setup, R.id.update_profile_save_btn);
        MainActivity main = next(MainActivity.class);

        // After the save the new account's balances read 0, the update button shows, sponsoredby
        // is empty, and the blog counter starts at 0 viewed and 25 pending.
        assertEquals("Rs. 0", text(main, R.id.total_pocket_check_btn));
        assertEquals("Rs. 0", text(main, R.id.grapple_pocket_check_btn));
        assertEquals("Rs. 0", text(main, R.id.blog_pocket_check_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_yourself_btn).getVisibility());
        assertEquals("", read("Users/" + uid + "/sponsoredby"));
        assertEquals("25", read("Blog/" + uid + "/pendingview"));
        assertEquals("0", read("Blog/" + uid + "/viewsuccessfully"));
    }
}
