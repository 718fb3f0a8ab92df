/*
 * Shows the signed-in user's payout records from the Firebase Realtime Database as rows of a
 * table, and rebuilds the table whenever anything under Payouts/<uid> changes. onCreate attaches a
 * persistent listener. For each child key it returns, that listener starts a one-shot read of the
 * same child, and each read that finds data appends one row. The serial number in each row comes
 * from the shared rowcounter field, so it follows the order in which those one-shot callbacks
 * arrive. The up button and the back key both start PayoutActivity in a fresh task and finish this
 * screen.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class WithdrawHistoryActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference PayoutsRef;

    /**
     * Shared by the outer listener, which resets it to 0, and every inner callback, which
     * increments it before writing the serial column.
     */
    private int rowcounter;
    TableLayout tableLayout ;
    /**
     * Holds the exact listener instance so onDestroy can pass it to removeEventListener.
     */
    private ValueEventListener payoutsListener;

    /**
     * Reassigned for every row built, so after a refresh these hold only the last row's cells.
     */
    private TextView SerialNo , Amount, Date , Method, Status;
    private SharedPreferences sharedPreferences;
    String currentUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_history);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Withdrawal History");

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returns null when there is none, and the
        // getUid() call would then throw.
        currentUserId = mAuth.getCurrentUser().getUid();

        // Points at the Payouts root, and each use appends the user id.
        PayoutsRef = FirebaseDatabase.getInstance().getReference().child("Payouts");

        tableLayout = findViewById(R.id.withdraw_history_table) ;

        rowcounter = 0;

        // This listener stays attached until the screen is destroyed and fires again on every
        // change under Payouts/<uid>, with children ordered by their "date" value. Each firing
        // empties the table and numbers the rows from 1 again.
        payoutsListener = PayoutsRef.child(currentUserId).orderByChild("date").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing the views and the counter first stops a re-fire from duplicating rows.
                // For example, with three payouts shown, adding one gives rows 1 to 4 rather than
                // 1 to 7.
                tableLayout.removeAllViews();
                rowcounter = 0;
                if(dataSnapshot.exists())
                {
                    for(DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        final String Key= ds.getKey();

                        // The row is built inside this nested one-shot callback rather than from
                        // ds, so each row appears only when its own read completes.
                        PayoutsRef.child(currentUserId).child(Key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                                if(dataSnapshot1.exists())
                                {
                                    // Each of the four fields must exist; getValue() returns null
                                    // for a missing child, and toString() would then throw.
                                    String amount = dataSnapshot1.child("amount").getValue().toString();
                                    String date = dataSnapshot1.child("date").getValue().toString();
                                    String method = dataSnapshot1.child("method").getValue().toString();
                                    String status = dataSnapshot1.child("status").getValue().toString();

                                    // Incrementing before use makes the first row show 1.
                                    rowcounter++;
                                    TableRow tableRow = new TableRow(WithdrawHistoryActivity.this);
                                    tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT , TableRow.LayoutParams.WRAP_CONTENT,1));

                                    SerialNo = new TextView(WithdrawHistoryActivity.this);
                                    Amount = new TextView(WithdrawHistoryActivity.this);
                                    Date = new TextView(WithdrawHistoryActivity.this);
                                    Method = new TextView(WithdrawHistoryActivity.this);
                                    Status = new TextView(WithdrawHistoryActivity.this);

                                    // Every cell gets weight 1, so the five columns share the
                                    // row's spare width equally.
                                    SerialNo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1));
                                    Amount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1));
                                    Date.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1));
                                    Method.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1));
                                    Status.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1));

                                    // Concatenating with an empty string turns the int into text;
                                    // passing the bare int would pick the setText(int resId)
                                    // overload and look it up as a string resource.
                                    SerialNo.setText("" + rowcounter);
                                    SerialNo.setTextColor(Color.WHITE);
                                    SerialNo.setGravity(Gravity.CENTER);
                                    SerialNo.setTextSize(15);

                                    Amount.setText(amount);
                                    Amount.setTextColor(Color.WHITE);
                                    Amount.setGravity(Gravity.CENTER);
                                    Amount.setTextSize(15);

                                    Date.setText(date);
                                    Date.setTextColor(Color.WHITE);
                                    Date.setGravity(Gravity.CENTER);
                                    Date.setTextSize(15);

                                    Method.setText(method);
                                    Method.setTextColor(Color.WHITE);
                                    Method.setGravity(Gravity.CENTER);
                                    Method.setTextSize(15);

                                    Status.setText(status);
                                    Status.setTextColor(Color.WHITE);
                                    Status.setGravity(Gravity.CENTER);
                                    Status.setTextSize(15);

                                    // The order of these calls sets the column order: serial,
                                    // amount, date, method, status.
                                    tableRow.addView(SerialNo);
                                    tableRow.addView(Amount);
                                    tableRow.addView(Date);
                                    tableRow.addView(Method);
                                    tableRow.addView(Status);

                                    // Each row is appended at the bottom of the table.
                                    tableLayout.addView(tableRow);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure only a toast is shown, and any rows already on screen stay as they
                // are.
                Toast.makeText(WithdrawHistoryActivity.this, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayoutsRef.child(currentUserId).removeEventListener(payoutsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, not only the up arrow, leads to PayoutActivity, and returning true
        // marks the event handled.
        SendUserToPayoutActivity();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply pops this activity; it always goes through the
        // same redirect as the up button.
        SendUserToPayoutActivity();
    }

    private void SendUserToPayoutActivity()
    {
        Intent PayoutIntent = new Intent(WithdrawHistoryActivity.this,PayoutActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity in the current task before
        // PayoutActivity starts, so pressing back there cannot return to this screen.
        PayoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(PayoutIntent);
        // Passing zero for both animations suppresses the transition, and finish() then ends this
        // activity.
        overridePendingTransition(0, 0);
        finish();
    }
}
