/*
 * Stand-in for the Firebase Realtime Database ValueEventListener (see FirebaseDatabase).
 */
package com.google.firebase.database;

import android.support.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
