/*
 * Turns an entered amount and a chosen method into a payout request. It reads Pocket/<uid>/total
 * once and refuses any amount above it. It then pushes a record with amount, date, time, method
 * and status Pending under Payouts/<uid>. Only after that write succeeds does it store total minus
 * amount as the new total. Amounts are decimal strings compared with BigDecimal, so no
 * floating-point rounding occurs. The history button and the Up and Back actions each replace the
 * task with another screen.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Payout requests: a new Pending entry under Payouts/<uid>, paid from the Pocket total.
 */
public class PayoutActivity extends AppCompatActivity {

    /**
     * PayoutsRef holds request records per uid; PocketRef holds the balance that each request is
     * taken from.
     */
    private DatabaseReference PayoutsRef, PocketRef;
    private FirebaseAuth mAuth;

    String currentUserId;

    private EditText PayoutAmount;

    private RadioGroup PayoutMethod;

    private Button RequestPayoutButton, WithdrawHistoryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payout");

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        PayoutsRef = FirebaseDatabase.getInstance().getReference().child("Payouts");
        PocketRef = FirebaseDatabase.getInstance().getReference().child("Pocket");

        PayoutAmount = findViewById(R.id.payout_amount);
        PayoutMethod = findViewById(R.id.payout_method);
        RequestPayoutButton = findViewById(R.id.payout_request_btn);
        WithdrawHistoryButton = findViewById(R.id.payout_history_btn);

        RequestPayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestPayout();
            }
        });

        WithdrawHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendUserToWithdrawHistoryActivity();
            }
        });
    }

    private void RequestPayout() {
        final String amount = PayoutAmount.getText().toString();
        // The checked radio button's label is the value stored as method, and it is read before
        // the amount check.
        final String method = ((RadioButton) findViewById(PayoutMethod.getCheckedRadioButtonId())).getText().toString();

        // An empty amount stops here, before any database read.
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(PayoutActivity.this, "Enter Amount!", Toast.LENGTH_SHORT).show();
            return;
        }

        // This is a single read, so the total used for the check and the subtraction is the value
        // at this moment.
        PocketRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A user with no Pocket record counts as having a total of 0, so any positive
                // amount is then refused.
                final BigDecimal total = new BigDecimal(dataSnapshot.exists() ? dataSnapshot.child("total").getValue().toString() : "0");

                // compareTo ignores scale: with total "100" and amount "100.00" the result is 0,
                // so the whole balance can be paid out.
                if (new BigDecimal(amount).compareTo(total) > 0) {
                    Toast.makeText(PayoutActivity.this, "Insufficient Balance!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Calendar now = Calendar.getInstance();
                HashMap<String, Object> payoutMap = new HashMap<>();
                payoutMap.put("amount", amount);
                // Date and time come from the device clock in its default time zone. They are
                // stored as two strings in yyyy-MM-dd and HH:mm:ss form.
                payoutMap.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
                payoutMap.put("time", new SimpleDateFormat("HH:mm:ss").format(now.getTime()));
                payoutMap.put("method", method);
                payoutMap.put("status", "Pending");

                // push() makes a child with a generated, time-ordered key, so each request is a
                // separate entry and never overwrites an earlier one.
                PayoutsRef.child(currentUserId).push().updateChildren(payoutMap).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            HashMap<String, Object> pocketMap = new HashMap<>();
                            // Uses the total read above. For example, total "150.50" minus amount
                            // "50" stores "100.50", the same string format that PocketActivity
                            // displays.
                            pocketMap.put("total", String.valueOf(total.subtract(new BigDecimal(amount))));
                            PocketRef.child(currentUserId).updateChildren(pocketMap);
                            // Clearing the field after success means a second tap gives the Enter
                            // Amount toast instead of repeating the request.
                            PayoutAmount.setText("");
                            Toast.makeText(PayoutActivity.this, "Payout Requested Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PayoutActivity.this, "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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

    private void SendUserToWithdrawHistoryActivity() {
        Intent withdrawHistoryIntent = new Intent(PayoutActivity.this, WithdrawHistoryActivity.class);
        // Opens history as the only activity in a new task, so Back there cannot return to this
        // form.
        withdrawHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(withdrawHistoryIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(PayoutActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
