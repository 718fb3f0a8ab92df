/*
 * Edits the single news text stored at News/newsupdate. onCreate fills the EditText from one read
 * of that node, and the button writes the field's text back through updateChildren on News, which
 * replaces only newsupdate. The fill is asynchronous, so text typed before it arrives is replaced
 * when it does. Up and Back return to AdminHome in a cleared task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AdminUpdateNews extends AppCompatActivity {

    private EditText NewsText;
    private Button UpdateNewsButton;
    private DatabaseReference NewsRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_update_news);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update News");

        NewsRef = FirebaseDatabase.getInstance().getReference().child("News");
        NewsText = findViewById(R.id.admin_update_news_edittext);
        UpdateNewsButton = findViewById(R.id.admin_update_news_button);

        // If newsupdate does not exist, the field keeps whatever the layout gave it.
        NewsRef.child("newsupdate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    String newstext = snapshot.getValue().toString();
                    NewsText.setText(newstext);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        UpdateNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> hashMap = new HashMap<>();
                // The text is sent as typed; an empty field writes an empty string.
                hashMap.put("newsupdate",NewsText.getText().toString());

                // Only the newsupdate key under News is replaced; sibling keys stay as they are.
                NewsRef.updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if(task.isSuccessful())
                        {
                            Toast.makeText(AdminUpdateNews.this, "News Updated Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // A failure shows the exception's message and leaves the screen open
                            // for another try.
                            String message = task.getException().getMessage();
                            Toast.makeText(AdminUpdateNews.this, "Error: "+message, Toast.LENGTH_SHORT).show();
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
     * Back relaunches AdminHome because AdminHome finished itself when it opened this screen.
     */
    @Override
    public void onBackPressed() {
        SendUserToAdminHome();
    }

    private void SendUserToAdminHome()
    {
        Intent AdminhomeIntent=new Intent(this,AdminHome.class);
        AdminhomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(AdminhomeIntent);
        overridePendingTransition(0, 0);
        finish();
    }
}
