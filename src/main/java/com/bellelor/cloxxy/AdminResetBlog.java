/*
 * Resets counters for every entry under "Blog" with one button tap. The tap reads Blog once, then
 * writes viewsuccessfully "0" and pendingview "25" into each child with updateChildren, which
 * leaves the entry's other fields untouched. Each entry's write reports its own result, so
 * resetting N entries shows N toasts. Up and Back both return to AdminHome by starting it again in
 * a cleared task.
 */
package com.bellelor.cloxxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AdminResetBlog extends AppCompatActivity {

    private Button ResetBlogButton;

    private DatabaseReference BlogRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_reset_blog);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reset All Blog Counter");

        ResetBlogButton = findViewById(R.id.admin_reset_blog_button);
        BlogRef = FirebaseDatabase.getInstance().getReference().child("Blog");

        ResetBlogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single read taken at tap time; entries added after it returns are not reset.
                BlogRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing or empty Blog node means no writes and no message at all.
                        if(snapshot.exists())
                        {
                            for(DataSnapshot snap:snapshot.getChildren())
                            {
                                String key = snap.getKey();
                                HashMap<String,Object> hashMap = new HashMap<>();
                                // Both values are stored as strings, not numbers, so anything
                                // reading these fields has to treat them as text.
                                hashMap.put("viewsuccessfully","0");
                                hashMap.put("pendingview","25");

                                // updateChildren merges, so only these two keys change under the
                                // entry.
                                BlogRef.child(key).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                        if(task.isSuccessful())
                                        {
                                            Toast.makeText(AdminResetBlog.this, " Blog Counters Resets Successfully", Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            // A failed write shows its exception message, and the
                                            // other entries still get their own writes.
                                            String message = task.getException().getMessage();
                                            Toast.makeText(AdminResetBlog.this, "Error: "+message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
    }
    /**
     * Every menu item, including the Up arrow enabled above, goes home; returning true marks the
     * item handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SendUserToAdminHome();
        return true;
    }

    /**
     * Back starts a fresh AdminHome instead of popping the stack, since AdminHome finished itself
     * when it opened this screen in a cleared task.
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
