/*
 * Reads the current user's username once from Users/<uid>/username and shows it as the sponsor id.
 * The share button builds a plain-text invite from whatever that label shows when tapped, and lets
 * the user choose an app through a chooser. UsersActivity later finds invitees by matching their
 * sponsoredby value to this same username. Up and Back restart at MainActivity in a fresh task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the signed-in user's username as their sponsor id and shares an invite that holds it.
 */
public class InviteActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef;

    String currentUserId;

    private TextView SponsorId;

    private Button ShareInviteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Invite");

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        SponsorId = findViewById(R.id.invite_sponsor_id);
        ShareInviteButton = findViewById(R.id.invite_share_btn);

        // This is a one-time read, so the label does not follow later username changes while the
        // screen is open.
        UsersRef.child(currentUserId).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // When the user has no username child, the label keeps its layout text.
                    SponsorId.setText(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        ShareInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Reads the TextView, not the database, so a tap before the read completes sends
                // the layout's default text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Join me on Cloxxy! Use my sponsor id: " + SponsorId.getText().toString());
                // createChooser shows the app picker every time instead of using a remembered
                // default.
                startActivity(Intent.createChooser(shareIntent, "Invite via"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SendUserToMainActivity();
        return true;
    }

    @Override
    public void onBackPressed() {
        SendUserToMainActivity();
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(InviteActivity.this, MainActivity.class);
        // Clearing the task means Back from MainActivity does not return here.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
