/*
 * Stand-in for the Firebase Realtime Database DatabaseError (see FirebaseDatabase): the local
 * tree never cancels a listener, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
