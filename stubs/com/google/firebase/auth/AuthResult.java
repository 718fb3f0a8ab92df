/*
 * Stand-in for the Firebase Authentication sign-in result (see FirebaseAuth).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
