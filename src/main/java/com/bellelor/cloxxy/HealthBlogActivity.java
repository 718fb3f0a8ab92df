/*
 * Keeps a live read of Blog/<uid> so that the on-screen counter and pendingViewCount follow the
 * database. The button opens ViewBlogActivity only while that count is above zero. The listener is
 * attached in onCreate and detached in onDestroy, both on BlogRef.child(currentUserId), so those
 * two calls must keep the same path. Up and Back both replace the task with MainActivity.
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
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the signed-in user's pending blog views and opens ViewBlogActivity while any are left.
 */
public class HealthBlogActivity extends AppCompatActivity {

    /**
     * Root of the per-user Blog records; the listener sits on its child named by the user's uid.
     */
    private DatabaseReference BlogRef;
    private FirebaseAuth mAuth;

    String currentUserId;

    private TextView PendingViews;

    private Button ViewBlogButton;

    /**
     * Holds the last pendingview value read. It stays 0 until the first snapshot arrives, so a tap
     * before then shows the no-pending-views toast.
     */
    private int pendingViewCount;

    /**
     * Kept so onDestroy can detach the exact listener that was attached; without it the callback
     * would keep running after the screen closes.
     */
    private ValueEventListener blogListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_blog);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Health Blog");

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getCurrentUser() must not be null when this screen
        // starts.
        currentUserId = mAuth.getCurrentUser().getUid();
        BlogRef = FirebaseDatabase.getInstance().getReference().child("Blog");

        PendingViews = findViewById(R.id.health_blog_pending_views);
        ViewBlogButton = findViewById(R.id.health_blog_view_btn);

        // addValueEventListener fires once with the current data and again on every later change,
        // so the label updates live.
        blogListener = BlogRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // pendingview is stored as a string such as "25", as UpdateProfileActivity
                    // writes it. parseInt turns that into the count the button checks, and a
                    // non-numeric value would throw NumberFormatException.
                    String pendingview = dataSnapshot.child("pendingview").getValue().toString();
                    pendingViewCount = Integer.parseInt(pendingview);
                    PendingViews.setText("Pending Views: " + pendingview);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        ViewBlogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of zero or below blocks navigation.
                if (pendingViewCount > 0) {
                    SendUserToViewBlogActivity();
                } else {
                    Toast.makeText(HealthBlogActivity.this, "No pending views left for today", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the same uid child that the listener was attached to in onCreate.
        BlogRef.child(currentUserId).removeEventListener(blogListener);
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

    private void SendUserToViewBlogActivity() {
        Intent viewBlogIntent = new Intent(HealthBlogActivity.this, ViewBlogActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so ViewBlogActivity becomes its only
        // activity. The zero transition removes the switch animation, and finish() closes this
        // instance.
        viewBlogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(viewBlogIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(HealthBlogActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
