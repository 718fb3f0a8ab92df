/*
 * Shows the payout picked in AdminHome and lets the admin mark it cleared. It reads username,
 * method, payoutkey and userid from the "MyPref" preferences that AdminHome's row tap wrote, so it
 * needs that tap to have happened first. The method chooses whether the number views or the four
 * bank views are visible, and three independent one-time reads fill the amount, the number from
 * Users and the details from Bank, in whatever order they return. The clear button sets that
 * payout's status to "Success", which takes it out of AdminHome's "Pending" query, then returns
 * home.
 */
package com.bellelor.cloxxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AdminUserDetails extends AppCompatActivity {

    /**
     * The first group shows values and the textView group holds their labels; each value and its
     * label are shown or hidden together.
     */
    private TextView BankName, HolderName, AccountNumber, IFSCCode, PaytmNumber, PaymentAmount;
    private TextView textViewBankName, textViewHolderName, textViewAccountNumber, textViewIFSCCode, textViewPaytmNumber;
    private Button PaymentClearedButton;
    private DatabaseReference BankRef, PayoutsRef, UsersRef;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_user_details);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BankRef = FirebaseDatabase.getInstance().getReference().child("Bank");
        PayoutsRef = FirebaseDatabase.getInstance().getReference().child("Payouts");
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        sharedPreferences=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Each key falls back to null if AdminHome never wrote it.
        String username=sharedPreferences.getString("username", null);
        String method=sharedPreferences.getString("method",null);
        String payoutkey=sharedPreferences.getString("payoutkey",null);
        String userid=sharedPreferences.getString("userid",null);
        // The title shows the username and the subtitle the payout key, so the admin can tell
        // which payout is open.
        getSupportActionBar().setTitle(username);
        getSupportActionBar().setSubtitle(payoutkey);
        PaytmNumber = findViewById(R.id.admin_user_paytm_number);
        BankName = findViewById(R.id.admin_user_bank_name);
        HolderName = findViewById(R.id.admin_user_bank_account_holder_name);
        AccountNumber = findViewById(R.id.admin_user_bank_account_number);
        IFSCCode= findViewById(R.id.admin_user_bank_ifsc_code);
        PaymentAmount = findViewById(R.id.admin_user_payment_amount);
        PaymentClearedButton = findViewById(R.id.admin_payment_cleared_btn);

        textViewPaytmNumber = findViewById(R.id.admin_user_paytm_number_text);
        textViewBankName = findViewById(R.id.admin_user_bank_name_text);
        textViewHolderName = findViewById(R.id.admin_user_bank_account_holder_name_text);
        textViewAccountNumber = findViewById(R.id.admin_user_bank_account_number_text);
        textViewIFSCCode= findViewById(R.id.admin_user_bank_ifsc_code_text);

        // Only an exact, case-sensitive match with the value checked here shows the number views;
        // any other method shows the four bank rows.
        if(method.equals("Paytm"))
        {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift between the two cases.
            BankName.setVisibility(View.INVISIBLE);
            HolderName.setVisibility(View.INVISIBLE);
            AccountNumber.setVisibility(View.INVISIBLE);
            IFSCCode.setVisibility(View.INVISIBLE);
            PaytmNumber.setVisibility(View.VISIBLE);

            textViewBankName.setVisibility(View.INVISIBLE);
            textViewHolderName.setVisibility(View.INVISIBLE);
            textViewAccountNumber.setVisibility(View.INVISIBLE);
            textViewIFSCCode.setVisibility(View.INVISIBLE);
            textViewPaytmNumber.setVisibility(View.VISIBLE);
        }
        else
        {
            BankName.setVisibility(View.VISIBLE);
            HolderName.setVisibility(View.VISIBLE);
            AccountNumber.setVisibility(View.VISIBLE);
            IFSCCode.setVisibility(View.VISIBLE);
            PaytmNumber.setVisibility(View.INVISIBLE);

            textViewBankName.setVisibility(View.VISIBLE);
            textViewHolderName.setVisibility(View.VISIBLE);
            textViewAccountNumber.setVisibility(View.VISIBLE);
            textViewIFSCCode.setVisibility(View.VISIBLE);
            textViewPaytmNumber.setVisibility(View.INVISIBLE);
        }

        // Read once, so the amount shown does not follow later changes to the payout.
        PayoutsRef.child(userid).child(payoutkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    // Precondition: the payout has an amount child, since getValue() is used
                    // without a null check.
                    String amount = snapshot.child("amount").getValue().toString();
                    PaymentAmount.setText(amount);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // This read and the Bank read run whatever the method is, so the hidden views are filled
        // too.
        UsersRef.child(userid).child("paytmnumber").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    String paytmnumber = snapshot.getValue().toString();
                    PaytmNumber.setText(paytmnumber);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Precondition: when Bank has an entry for the user it holds all four children read below.
        BankRef.child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    String AccountHolderName = snapshot.child("accountholdername").getValue().toString();
                    String AccountNo = snapshot.child("accountnumber").getValue().toString();
                    String BANKName = snapshot.child("bankname").getValue().toString();
                    String IFSC = snapshot.child("ifsccode").getValue().toString();

                    HolderName.setText(AccountHolderName);
                    AccountNumber.setText(AccountNo);
                    BankName.setText(BANKName);
                    IFSCCode.setText(IFSC);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        PaymentClearedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status changes; updateChildren leaves the payout's amount, date, time and
                // method as they are.
                final HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status","Success");
                PayoutsRef.child(userid).child(payoutkey).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // On failure the error is shown and the screen stays open, so the admin can
                        // tap again.
                        if(task.isSuccessful())
                        {
                            Toast.makeText(AdminUserDetails.this, "Payment Cleared Successfully", Toast.LENGTH_SHORT).show();
                            SendUserToAdminHome();
                        }
                        else
                        {
                            // Shows the exception's toString, which holds its class name as well
                            // as its message.
                            Toast.makeText(AdminUserDetails.this, "Error: " + task.getException(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }
    /**
     * Every menu item, including the Up arrow, goes home; returning true marks it handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SendUserToAdminHome();
        return true;
    }

    /**
     * Back relaunches AdminHome, which rebuilds its table with the cleared payout gone.
     */
    @Override
    public void onBackPressed() {
        SendUserToAdminHome();
    }

    /**
     * A cleared task, no animation, and this screen finished, so Back from AdminHome cannot return
     * here.
     */
    private void SendUserToAdminHome()
    {
        Intent AdminhomeIntent=new Intent(this,AdminHome.class);
        AdminhomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(AdminhomeIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
