/*
 * Collects profile fields and, once the required ones are filled, creates the user's starting
 * records in three trees keyed by uid: profile data in Users, zeroed balances in Pocket and a view
 * counter in Blog. Only the Users write has a completion listener, and its success moves the user
 * on to MainActivity. The Pocket and Blog writes are started just before it and their results are
 * not checked. The sponsor id is the one input that may be left empty.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Account setup for a signed-in user with no profile: writes Users, Pocket and Blog for them.
 */
public class UpdateProfileActivity extends AppCompatActivity {

    /**
     * Three roots under which this screen writes one child each, all named by the current uid.
     */
    private DatabaseReference UserRef, PocketRef, BlogRef;
    private FirebaseAuth mAuth;

    String currentUserId;

    private EditText Username, FullName, PhoneNumber, SponsorId, EmailId;

    private Button SaveProfileBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        getSupportActionBar().setTitle("Update Profile");

        mAuth = FirebaseAuth.getInstance();
        // Needs an authenticated user whose uid becomes the key for all three records.
        currentUserId = mAuth.getCurrentUser().getUid();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PocketRef = FirebaseDatabase.getInstance().getReference().child("Pocket");
        BlogRef = FirebaseDatabase.getInstance().getReference().child("Blog");

        Username = findViewById(R.id.update_profile_username);
        FullName = findViewById(R.id.update_profile_fullname);
        PhoneNumber = findViewById(R.id.update_profile_phone_number);
        SponsorId = findViewById(R.id.update_profile_sponsor_id);
        EmailId = findViewById(R.id.update_profile_email_id);
        SaveProfileBtn = findViewById(R.id.update_profile_save_btn);

        SaveProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccountSetupInformation();
            }
        });
    }

    private void SaveAccountSetupInformation() {
        String username = Username.getText().toString();
        String fullname = FullName.getText().toString();
        String phonenumber = PhoneNumber.getText().toString();
        String sponsoredby = SponsorId.getText().toString();
        String emailid = EmailId.getText().toString();

        // The checks run in order and stop at the first empty field. Sponsor id is not among them,
        // so it can be saved as an empty string.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "Please enter your username...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(fullname)) {
            Toast.makeText(this, "Please enter your full name...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(phonenumber)) {
            Toast.makeText(this, "Please enter your phone number...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(emailid)) {
            Toast.makeText(this, "Please enter your email id...", Toast.LENGTH_SHORT).show();
        }
        else {
            // paytmnumber starts as one space, which makes MainActivity offer "update yourself".
            HashMap userMap = new HashMap();
            userMap.put("username", username);
            userMap.put("fullname", fullname);
            userMap.put("phonenumber", phonenumber);
            // UsersActivity lists this user under whoever's username equals this value exactly, so
            // a typo here leaves them unlisted.
            userMap.put("sponsoredby", sponsoredby);
            userMap.put("emailid", emailid);
            userMap.put("paytmnumber", " ");

            HashMap pocketMap = new HashMap();
            // Balances start as the string "0". PayoutActivity parses total with BigDecimal and
            // PocketActivity shows it as stored.
            pocketMap.put("total", "0");
            pocketMap.put("grapple", "0");
            pocketMap.put("blog", "0");

            HashMap blogMap = new HashMap();
            blogMap.put("viewsuccessfully", "0");
            // A starting allowance of 25 pending views, stored as a string that HealthBlogActivity
            // converts with parseInt.
            blogMap.put("pendingview", "25");

            // All three writes use updateChildren, so running setup again resets these keys to
            // their starting values and leaves other keys alone.
            PocketRef.child(currentUserId).updateChildren(pocketMap);
            BlogRef.child(currentUserId).updateChildren(blogMap);
            // Navigation waits for this write only, because MainActivity reads the profile from
            // Users.
            UserRef.child(currentUserId).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(UpdateProfileActivity.this, "Your Account is created Successfully", Toast.LENGTH_SHORT).show();
                        // Moving on from here clears the task, so Back cannot return to the setup
                        // form.
                        SendUserToMainActivity();
                    } else {
                        Toast.makeText(UpdateProfileActivity.this, "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(UpdateProfileActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
