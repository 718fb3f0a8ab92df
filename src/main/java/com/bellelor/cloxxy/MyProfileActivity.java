/*
 * Loads the signed-in user's record from the Users node into six form fields and saves a new Paytm
 * number, together with the name, phone and email fields, after checking that no user record holds
 * that number. A continuous listener fills the form and decides which fields stay enabled, and the
 * update button validates, queries and then writes, which in turn makes that listener fire again
 * and lock the form. An interstitial ad is requested when the screen opens and shown as soon as it
 * loads. Both the up arrow and the back key return to the dashboard with a cleared task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * This screen shows the signed-in user's record under Users. The full form is editable only while
 * paytmnumber is the single space that a new profile starts with; after that, only the Paytm
 * field stays enabled.
 */
public class MyProfileActivity extends AppCompatActivity {



    private DatabaseReference UserRef;
    private FirebaseAuth mAuth;
    private SharedPreferences sharedPreferences;

    String currentUserId;

    private TextView UpdateNote;

    private EditText Username, FullName, PhoneNumber, SponsorId, PaytmNumber, EmailId;

    private Button UpdateProfileBtn;

    private ValueEventListener userListener;

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        mAuth = FirebaseAuth.getInstance();
        // The uid keys both the listener and the write below, and onDestroy uses it to detach the
        // listener again.
        currentUserId = mAuth.getCurrentUser().getUid();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Profile");

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // The listener shows the interstitial as soon as it finishes loading, on top of the form;
        // isLoaded is checked once more just before show is called.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });

        Username = findViewById(R.id.myprofile_username);
        FullName = findViewById(R.id.myprofile_user_name);
        PhoneNumber = findViewById(R.id.myprofile_user_phone_number);
        SponsorId = findViewById(R.id.myprofile_user_sponser_id);
        PaytmNumber = findViewById(R.id.myprofile_user_paytm_number);
        EmailId = findViewById(R.id.myprofile_user_email_id);

        UpdateProfileBtn = findViewById(R.id.myprofile_update_btn);
        // The button starts visible, and no path in this class hides it, so after the first update
        // it stays available for changing the Paytm number only.
        UpdateProfileBtn.setVisibility(View.VISIBLE);
        UpdateNote = findViewById(R.id.myprofile_update_note_text);


        // This listener stays attached until the screen is destroyed. Every change to the user's
        // record rewrites all six fields, including the write at the update button, which replaces
        // anything typed but not saved.
        userListener = UserRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {

                    // Each of the six children is read with toString, so every one of them has to
                    // be present in the record for the form to fill.
                    String username = dataSnapshot.child("username").getValue().toString();
                    String fullname = dataSnapshot.child("fullname").getValue().toString();
                    String phonenumber = dataSnapshot.child("phonenumber").getValue().toString();
                    String sponsoredby = dataSnapshot.child("sponsoredby").getValue().toString();
                    String paytmnumber = dataSnapshot.child("paytmnumber").getValue().toString();
                    String emailid = dataSnapshot.child("emailid").getValue().toString();

                    Username.setText(username);
                    FullName.setText(fullname);
                    PhoneNumber.setText(phonenumber);
                    SponsorId.setText(sponsoredby);
                    PaytmNumber.setText(paytmnumber);
                    EmailId.setText(emailid);


                    // A paytmnumber of one space marks a profile that has not been updated yet.
                    // The button stays visible, all fields stay editable and the Paytm field is
                    // emptied for input.
                    if(paytmnumber.equals(" ")) {
                        UpdateProfileBtn.setVisibility(View.VISIBLE);
                        UpdateNote.setText("Note: You can't update your profile more than once. So, be sure to update carefully.");
                        // Emptying the field means the empty-input check at the button needs a
                        // typed number instead of resubmitting the placeholder space.
                        PaytmNumber.setText("");

                    } else {
                        // After a successful save, the listener fires again with the new
                        // paytmnumber and reaches this branch, which is how the form becomes
                        // locked except for the Paytm field.
                        Username.setEnabled(false);
                        FullName.setEnabled(false);
                        PhoneNumber.setEnabled(false);
                        SponsorId.setEnabled(false);
                        PaytmNumber.setEnabled(true);
                        EmailId.setEnabled(false);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(MyProfileActivity.this, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });



        UpdateProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Paytm field is validated; the name, phone and email values are written
                // exactly as typed.
                final String paytmNumber = PaytmNumber.getText().toString();

                if (TextUtils.isEmpty(paytmNumber)) {
                    Toast.makeText(MyProfileActivity.this, "Enter Paytm Number!", Toast.LENGTH_SHORT).show();
                }
                else if (paytmNumber.length() < 10) {
                    Toast.makeText(MyProfileActivity.this, "Invalid Paytm Number!", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    //This is for check paytm number already exists in other user's account
                    UserRef.orderByChild("paytmnumber").equalTo(paytmNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                Toast.makeText(MyProfileActivity.this, "Paytm Number Already Exists", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The name, phone number and email of the form are
                                                // written with paytmnumber; username and sponsoredby
                                                // keep their values.
                                                HashMap userMap = new HashMap();
                                                userMap.put("paytmnumber", paytmNumber);
                                                userMap.put("fullname", FullName.getText().toString());
                                                userMap.put("phonenumber", PhoneNumber.getText().toString());
                                                userMap.put("emailid", EmailId.getText().toString());

                                                // updateChildren merges these four keys into the
                                                // user's node; on success the value listener above
                                                // receives the change as well, which refills and
                                                // locks the form.
                                                UserRef.child(currentUserId).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                        if (task.isSuccessful()) {
                                                            Toast.makeText(MyProfileActivity.this, "Profile Updated", Toast.LENGTH_SHORT).show();
                                                            UpdateProfileBtn.setVisibility(View.VISIBLE);
                                                            UpdateNote.setText("You can only update Paytm Number at this moment. You have updated your profile details once. To update full details again please contact customer support.");
                                                        } else {
                                                            Toast.makeText(MyProfileActivity.this, "Error: " + task.getException(), Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                });
                                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(MyProfileActivity.this, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });


    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops the listener from writing into the fields of a screen that no
        // longer exists.
        UserRef.child(currentUserId).removeEventListener(userListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow, leads back to the dashboard.
        SendUserToMainActivity();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by a fresh dashboard in a cleared task, since leaving by any route
        // clears the task rather than returning to an earlier screen.
        SendUserToMainActivity();
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(MyProfileActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

}
