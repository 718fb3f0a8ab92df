/*
 * Loads the four bank fields once from Bank/<uid> into the form. On save, it checks that none is
 * empty and then writes all four back with updateChildren. updateChildren only touches the listed
 * keys, so any other children under the same uid are kept. It reports success or the error message
 * as a toast and stays on the screen. Up and Back go to MainActivity in a fresh task.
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
import android.widget.Toast;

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
 * The bank details form: filled from Bank/<uid> and saved there for bank payouts.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Per-user bank records, keyed by uid like the other trees in this app.
     */
    private DatabaseReference BankRef;
    private FirebaseAuth mAuth;

    String currentUserId;

    private EditText BankName, HolderName, AccountNumber, IFSCCode;

    private Button SaveBankDetailsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        BankRef = FirebaseDatabase.getInstance().getReference().child("Bank");

        BankName = findViewById(R.id.settings_bank_name);
        HolderName = findViewById(R.id.settings_account_holder_name);
        AccountNumber = findViewById(R.id.settings_account_number);
        IFSCCode = findViewById(R.id.settings_ifsc_code);
        SaveBankDetailsButton = findViewById(R.id.settings_save_btn);

        // A one-time read, so the form is filled once and later remote changes do not overwrite
        // what the user is typing.
        BankRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no Bank record yet, the fields keep their layout defaults. Once a record
                // exists, all four keys must be present, because each getValue() is dereferenced.
                if (dataSnapshot.exists()) {
                    BankName.setText(dataSnapshot.child("bankname").getValue().toString());
                    HolderName.setText(dataSnapshot.child("accountholdername").getValue().toString());
                    AccountNumber.setText(dataSnapshot.child("accountnumber").getValue().toString());
                    IFSCCode.setText(dataSnapshot.child("ifsccode").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        SaveBankDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveBankDetails();
            }
        });
    }

    /**
     * Reads the fields at tap time, so edits made after loading are what get saved.
     */
    private void SaveBankDetails() {
        String bankname = BankName.getText().toString();
        String accountholdername = HolderName.getText().toString();
        String accountnumber = AccountNumber.getText().toString();
        String ifsccode = IFSCCode.getText().toString();

        // A single combined check: any one empty field blocks the save and shows one shared
        // message.
        if (TextUtils.isEmpty(bankname) || TextUtils.isEmpty(accountholdername) || TextUtils.isEmpty(accountnumber) || TextUtils.isEmpty(ifsccode)) {
            Toast.makeText(SettingsActivity.this, "Please fill in all bank details", Toast.LENGTH_SHORT).show();
            return;
        }

        // These keys must match the names read in onCreate, or the saved values would not appear
        // when the form loads again.
        HashMap<String, Object> bankMap = new HashMap<>();
        bankMap.put("bankname", bankname);
        bankMap.put("accountholdername", accountholdername);
        bankMap.put("accountnumber", accountnumber);
        bankMap.put("ifsccode", ifsccode);

        // Asynchronous: the toast appears only once the server confirms or rejects the write.
        BankRef.child(currentUserId).updateChildren(bankMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    Toast.makeText(SettingsActivity.this, "Bank Details Updated", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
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
        // Clearing the task means Back from MainActivity does not return to this form.
        Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
