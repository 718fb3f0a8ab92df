/*
 * Tests the profile screen: it shows the Users fields, saves edits, and accepts a paytm number
 * only when it is filled in, long enough and not held by another user. A good save writes each
 * edited field and disables the name field. A refused save shows a toast and leaves the stored
 * number unchanged.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyProfileActivityTest extends AppTestSupport {

    @Test
    public void showsTheProfileAndSavesAGoodPaytmNumber() {
        String uid = signIn("profile@example.com");
        user(uid, "ravi", "asha", " ", "0");

        MyProfileActivity profile = start(MyProfileActivity.class);

        assertEquals("ravi", text(profile, R.id.myprofile_username));
        assertEquals("ravi Full", text(profile, R.id.myprofile_user_name));
        assertEquals("90000ravi", text(profile, R.id.myprofile_user_phone_number));
        assertEquals("asha", text(profile, R.id.myprofile_user_sponser_id));
        // The stored paytmnumber is a single space, yet the field shows an empty string.
        assertEquals("", text(profile, R.id.myprofile_user_paytm_number));
        assertEquals("ravi@example.com", text(profile, R.id.myprofile_user_email_id));
        // The name field can be edited when the screen opens, and it is disabled after a
        // successful update.
        assertTrue(profile.findViewById(R.id.myprofile_user_name).isEnabled());

        type(profile, R.id.myprofile_user_name, "Ravi Kumar");
        type(profile, R.id.myprofile_user_phone_number, "9811122233");
        type(profile, R.id.myprofile_user_email_id, "ravi.k@example.com");
        type(profile, R.id.myprofile_user_paytm_number, "9876543210");
        click(profile, R.id.myprofile_update_btn);

        assertEquals("Profile Updated", toast());
        assertEquals("9876543210", read("Users/" + uid + "/paytmnumber"));
        assertEquals("Ravi Kumar", read("Users/" + uid + "/fullname"));
        assertEquals("9811122233", read("Users/" + uid + "/phonenumber"));
        assertEquals("ravi.k@example.com", read("Users/" + uid + "/emailid"));
        assertFalse(profile.findViewById(R.id.myprofile_user_name).isEnabled());
    }

    @Test
    public void emptyShortAndTakenPaytmNumbersAreRefusedAndNotWritten() {
        String uid = signIn("profile@example.com");
        user(uid, "ravi", "", " ", "0");
        user("other", "asha", "", "9876543210", "0");
        user("third", "kiran", "", "9123456780", "0");
        MyProfileActivity profile = start(MyProfileActivity.class);

        type(profile, R.id.myprofile_user_paytm_number, "");
        click(profile, R.id.myprofile_update_btn);
        assertEquals("Enter Paytm Number!", toast());

        // Five digits is refused as invalid, while the ten-digit numbers below get past this
        // check.
        type(profile, R.id.myprofile_user_paytm_number, "98765");
        click(profile, R.id.myprofile_update_btn);
        assertEquals("Invalid Paytm Number!", toast());

        // Another user already holds this number, so it is refused as a duplicate.
        type(profile, R.id.myprofile_user_paytm_number, "9876543210");
        click(profile, R.id.myprofile_update_btn);
        assertEquals("Paytm Number Already Exists", toast());

        // None of the three refusals wrote anything, so the single space is still stored.
        assertEquals(" ", read("Users/" + uid + "/paytmnumber"));
    }
}
