/*
 * Two chained one-time reads. The first gets the signed-in user's username from
 * Users/<uid>/username. The second queries Users, ordered by sponsoredby, for entries equal to
 * that username. Each match becomes a table row built in code, with a running serial number, the
 * user's username and full name, in white centred 15sp text. Up and Back restart at MainActivity
 * in a fresh task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Lists, as table rows, the users who joined with the signed-in user's username as sponsor id.
 */
public class UsersActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef;

    /**
     * Serial number of the row being built. It is reset to 0 when the result arrives, so the first
     * row shows 1 and the nth shows n.
     */
    private int rowcounter;
    TableLayout tableLayout;

    /**
     * Reused for each row's three cells; every loop pass assigns new views to them, so after the
     * loop they refer to the last row's cells.
     */
    private TextView SerialNo, Username, FullName;
    String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Users");

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        tableLayout = findViewById(R.id.users_table);

        UsersRef.child(currentUserId).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The second query needs the username from the first, which is why it is
                    // nested here. Matching is exact and case-sensitive, and results come ordered
                    // by sponsoredby and then by key.
                    UsersRef.orderByChild("sponsoredby").equalTo(dataSnapshot.getValue().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot users) {
                            rowcounter = 0;
                            // An empty result adds no rows, leaving only what the layout itself
                            // defines.
                            for (DataSnapshot user : users.getChildren()) {
                                rowcounter++;
                                TableRow tableRow = new TableRow(UsersActivity.this);
                                // Weight 1 on the row and on each cell lets the three columns
                                // share the row's spare width equally.
                                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));

                                SerialNo = new TextView(UsersActivity.this);
                                Username = new TextView(UsersActivity.this);
                                FullName = new TextView(UsersActivity.this);

                                SerialNo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                Username.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                FullName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));

                                // Concatenating with an empty string turns the int counter into
                                // text.
                                SerialNo.setText("" + rowcounter);
                                SerialNo.setTextColor(Color.WHITE);
                                SerialNo.setGravity(Gravity.CENTER);
                                // With a single argument, setTextSize uses sp units.
                                SerialNo.setTextSize(15);

                                // String.valueOf prints "null" for a missing child instead of
                                // throwing.
                                Username.setText(String.valueOf(user.child("username").getValue()));
                                Username.setTextColor(Color.WHITE);
                                Username.setGravity(Gravity.CENTER);
                                Username.setTextSize(15);

                                FullName.setText(String.valueOf(user.child("fullname").getValue()));
                                FullName.setTextColor(Color.WHITE);
                                FullName.setGravity(Gravity.CENTER);
                                FullName.setTextSize(15);

                                tableRow.addView(SerialNo);
                                tableRow.addView(Username);
                                tableRow.addView(FullName);

                                // Rows are appended in query order below whatever the table
                                // already holds.
                                tableLayout.addView(tableRow);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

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
        Intent mainIntent = new Intent(UsersActivity.this, MainActivity.class);
        // Clearing the task means Back from MainActivity does not return to this list.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
