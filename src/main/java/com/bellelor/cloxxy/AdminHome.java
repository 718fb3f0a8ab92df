/*
 * Shows an admin a live table of every pending payout across all users. A persistent listener on
 * Payouts starts a chain of one-time reads for each user: the user's pending payouts, then each
 * payout's fields, then the user's username from Users. A row is appended only when the last read
 * returns, so rows arrive in completion order and share rowcounter and the reused TextView fields.
 * Tapping a row stores its username, userid, method and payoutkey in the "MyPref" preferences,
 * then replaces this screen with AdminUserDetails, which reads those keys back. onDestroy detaches
 * the listener, and the menu leads to the blog-reset and news-update screens.
 */
package com.bellelor.cloxxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdminHome extends AppCompatActivity {

    /**
     * Point at the top-level "Users" and "Payouts" nodes; Payouts is keyed first by user id, then
     * by payout key, as the reads below walk it.
     */
    private DatabaseReference UsersRef, PayoutsRef;
    /**
     * Reassigned for every new row inside the username callback, so they only refer to the views
     * of the latest row built; each row keeps its own views through its TableRow.
     */
    private TextView SerialNo, Username, Amount, Date, Time, Method;
    /**
     * Emptied and refilled on every change under Payouts; after a rebuild its children are only
     * the TableRows added by the username callback.
     */
    TableLayout tableLayout;
    /**
     * Serial number for the first column. It counts rows in the order that username lookups
     * finish, not in database order, and it is reset whenever the table is rebuilt.
     */
    private int rowcounter;
    /**
     * Kept so onDestroy can detach the persistent listener; addValueEventListener returns the
     * listener it was given.
     */
    private ValueEventListener payoutsListener;
    private FirebaseAuth mAuth;
    /**
     * Opens the "MyPref" file, which carries the tapped row's keys over to AdminUserDetails.
     */
    private SharedPreferences sharedPreferences;

    String currentUserId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Pending Payouts");

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PayoutsRef = FirebaseDatabase.getInstance().getReference().child("Payouts");
        // This is the framework's startService(Intent) overload, given a bare intent with no
        // extras; the startService(View) method below is a separate path that adds an extra and
        // starts the service in the foreground.
        startService(new Intent(this, IService.class));
        tableLayout = findViewById(R.id.pending_payout_list_table);
        rowcounter = 0;
        // The name "MyPref" has to match the one AdminUserDetails opens, or the tapped row's keys
        // would not be found there.
        sharedPreferences=getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // This listener fires once with the current data and again on every change anywhere under
        // Payouts, until the screen is destroyed. Each firing empties the table and builds it
        // again with one-time reads.
        payoutsListener = PayoutsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps rows from doubling: without it, each change under Payouts
                // would append another copy of every pending row.
                tableLayout.removeAllViews();
                // Restarts the numbering so the first row to finish in this rebuild shows 1.
                rowcounter = 0;
                if(dataSnapshot.exists())
                {
                    // Each child key is a user id whose subtree holds that user's payouts,
                    // whatever their status.
                    for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        String userid = snapshot.getKey();
                        //Pending payouts of this user
                        PayoutsRef.child(userid).orderByChild("status").equalTo("Pending").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot payouts) {

                                // A user with no payout whose status equals "Pending" produces no
                                // rows.
                                if (payouts.exists()) {

                                    // The query has already kept only children with status
                                    // "Pending", so each child here is one pending payout named by
                                    // its key.
                                    for (DataSnapshot snap : payouts.getChildren()) {
                                        // Declared final so the row's click listener, created two
                                        // callbacks later, can capture it.
                                        final String payoutkey = snap.getKey();

                                        // Fetches this payout by its key; the row's values come
                                        // from this read, not from snap.
                                        PayoutsRef.child(userid).child(payoutkey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull final DataSnapshot payout) {
                                                if(payout.exists())
                                                {
                                                    // Precondition: each pending payout has amount,
                                                    // date, time and method children, because getValue()
                                                    // is used without a null check; values are turned
                                                    // into text with toString, so numbers show as
                                                    // stored.
                                                    String amount = payout.child("amount").getValue().toString();
                                                    String date = payout.child("date").getValue().toString();
                                                    String time = payout.child("time").getValue().toString();
                                                    String method = payout.child("method").getValue().toString();

                                                    // The row is built only after the username arrives,
                                                    // so a user without a username child gets no rows,
                                                    // even with pending payouts.
                                                    UsersRef.child(userid).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot users) {

                                                            if(users.exists())
                                                            {
                                                                final String username = users.getValue().toString();

                                                                // Example: with payouts A and B requested in that
                                                                // order, if B's username returns first, B shows 1
                                                                // and A shows 2.
                                                                rowcounter++;
                                                                // The row fills the table's width; its six columns
                                                                // share that width through their weights.
                                                                TableRow tableRow = new TableRow(AdminHome.this);
                                                                tableRow.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.MATCH_PARENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                // Six fresh views per row; each gets WRAP_CONTENT
                                                                // with weight 1.0 below, so the TableRow splits
                                                                // spare width equally between the columns.
                                                                SerialNo = new TextView(AdminHome.this);
                                                                Username = new TextView(AdminHome.this);
                                                                Amount = new TextView(AdminHome.this);
                                                                Date = new TextView(AdminHome.this);
                                                                Time = new TextView(AdminHome.this);
                                                                Method = new TextView(AdminHome.this);

                                                                //Serial Number TextView
                                                                SerialNo.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Username TextView
                                                                Username.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Amount TextView
                                                                Amount.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Date TextView
                                                                Date.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Time TextView
                                                                Time.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Method TextView
                                                                Method.setLayoutParams(new TableRow.LayoutParams(
                                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f
                                                                ));

                                                                //Setting SerialNo
                                                                SerialNo.setText(String.valueOf(rowcounter));
                                                                // Every column gets the same styling: white,
                                                                // centered, and size 15 in the scaled-pixel unit
                                                                // that setTextSize(float) uses by default.
                                                                SerialNo.setTextColor(Color.WHITE);
                                                                SerialNo.setGravity(Gravity.CENTER);
                                                                SerialNo.setTextSize(15);

                                                                //setting Username
                                                                Username.setText(username);
                                                                Username.setTextColor(Color.WHITE);
                                                                Username.setGravity(Gravity.CENTER);
                                                                Username.setTextSize(15);

                                                                //setting Amount
                                                                Amount.setText(amount);
                                                                Amount.setTextColor(Color.WHITE);
                                                                Amount.setGravity(Gravity.CENTER);
                                                                Amount.setTextSize(15);


                                                                //setting Date
                                                                Date.setText(date);
                                                                Date.setTextColor(Color.WHITE);
                                                                Date.setGravity(Gravity.CENTER);
                                                                Date.setTextSize(15);

                                                                //setting Time
                                                                Time.setText(time);
                                                                Time.setTextColor(Color.WHITE);
                                                                Time.setGravity(Gravity.CENTER);
                                                                Time.setTextSize(15);

                                                                //setting Method
                                                                Method.setText(method);
                                                                Method.setTextColor(Color.WHITE);
                                                                Method.setGravity(Gravity.CENTER);
                                                                Method.setTextSize(15);

                                                                // The order of these calls fixes the column order:
                                                                // serial number, username, amount, date, time,
                                                                // method.
                                                                tableRow.addView(SerialNo);
                                                                tableRow.addView(Username);
                                                                tableRow.addView(Amount);
                                                                tableRow.addView(Date);
                                                                tableRow.addView(Time);
                                                                tableRow.addView(Method);

                                                                // The row is appended after the rows of this
                                                                // build of the table.
                                                                tableLayout.addView(tableRow);

                                                                // The listener captures this row's own username,
                                                                // userid, method and payoutkey, not the shared view
                                                                // fields, so each row opens its own payout.
                                                                tableRow.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        // These four keys are exactly what AdminUserDetails
                                                                        // reads in its onCreate; renaming one here means
                                                                        // renaming it there too.
                                                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                                                        editor.putString("username",username);
                                                                        editor.putString("userid",userid);
                                                                        editor.putString("method", method);
                                                                        editor.putString("payoutkey", payoutkey);
                                                                        // commit writes synchronously and returns only after
                                                                        // the values are stored, before the details screen
                                                                        // is opened.
                                                                        editor.commit();
                                                                        SendUserToAdminUserDetails();

                                                                    }
                                                                });
                                                            }
                                                        }

                                                        // A failed or denied username read leaves that
                                                        // payout out of the table, with nothing shown to the
                                                        // admin.
                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            }

                                            // A failed read of one payout only drops that payout's
                                            // row.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }
                            }

                            // A failed pending-payout query drops all rows of that user.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            // If the persistent listener is cancelled it gets no further updates, and the table
            // keeps its last contents.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, changes under Payouts would keep rebuilding the table of a destroyed
        // activity; one-time reads already in flight are not cancelled by it.
        PayoutsRef.removeEventListener(payoutsListener);
    }

    /**
     * Builds an intent for IService with "inputExtra" set to "Cloxxy" and starts it through
     * ContextCompat, which uses startForegroundService on newer API levels and startService on
     * older ones.
     */
    public void startService(View view) {
        Intent serviceIntent = new Intent(this, IService.class);
        serviceIntent.putExtra("inputExtra", "Cloxxy");

        ContextCompat.startForegroundService(this, serviceIntent);
    }

    private void SendUserToAdminUserDetails()
    {
        Intent adminuserdetailsIntent=new Intent(AdminHome.this,AdminUserDetails.class );
        // NEW_TASK with CLEAR_TASK makes the details screen the only activity, so Back cannot
        // return here; that screen comes back by launching AdminHome again, which re-runs onCreate
        // and rebuilds the table.
        adminuserdetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(adminuserdetailsIntent);
        // Passing 0 for both animations makes the switch happen without a transition.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both checks are separate ifs; an item id can match at most one, and the result of super
        // is returned either way.
        if(id==R.id.action_reset_blog)
        {
            SendUserToAdminResetBlog();
        }

        if(id==R.id.action_update_news)
        {
            SendUserToAdminUpdateNews();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same pattern as the details launch: a cleared task, no animation, and this screen finished.
     */
    private void SendUserToAdminResetBlog() {
        Intent adminresetblogIntent=new Intent(this,AdminResetBlog.class);
        adminresetblogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(adminresetblogIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void SendUserToAdminUpdateNews() {
        Intent adminupdatenewsIntent=new Intent(this,AdminUpdateNews.class);
        adminupdatenewsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(adminupdatenewsIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
