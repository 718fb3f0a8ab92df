/*
 * Keeps a live listener on Pocket/<uid> and writes its total, grapple and blog values into three
 * labels, each prefixed with the Rs string resource. The listener is stored so onDestroy can
 * detach it from the same path. Up and Back restart at MainActivity in a fresh task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the signed-in user's three balances from Pocket/<uid>.
 */
public class PocketActivity extends AppCompatActivity {

    /**
     * Root of the per-user balance records. The same tree is written by UpdateProfileActivity and
     * reduced by PayoutActivity.
     */
    private DatabaseReference PocketRef;
    private FirebaseAuth mAuth;

    String currentUserId;

    private TextView TotalPocket, GrapplePocket, BlogPocket;

    /**
     * Held so that onDestroy can remove exactly this listener and stop updates to views that are
     * gone.
     */
    private ValueEventListener pocketListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pocket");

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        PocketRef = FirebaseDatabase.getInstance().getReference().child("Pocket");

        TotalPocket = findViewById(R.id.pocket_total);
        GrapplePocket = findViewById(R.id.pocket_grapple);
        BlogPocket = findViewById(R.id.pocket_blog);

        // Fires with the current values and again on each change, so a payout made elsewhere shows
        // up here without reopening the screen.
        pocketListener = PocketRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The prefix comes from resources rather than a literal, so it can be changed
                    // without touching this code.
                    String Rs = getResources().getString(R.string.Rs);
                    // Values are shown exactly as stored, for example "0" after setup. Once the
                    // record exists, all three children must be present, because each getValue()
                    // is dereferenced.
                    TotalPocket.setText("Total: " + Rs + dataSnapshot.child("total").getValue().toString());
                    GrapplePocket.setText("Grapple: " + Rs + dataSnapshot.child("grapple").getValue().toString());
                    BlogPocket.setText("Blog: " + Rs + dataSnapshot.child("blog").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the same uid child that the listener was added to in onCreate.
        PocketRef.child(currentUserId).removeEventListener(pocketListener);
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
        Intent mainIntent = new Intent(PocketActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
