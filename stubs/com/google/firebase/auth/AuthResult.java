// Stand-in for Firebase Authentication (com.google.firebase.auth): email/password accounts kept by the app process. Not Google's code.
package com.google.firebase.auth;

/** The outcome of a successful sign-up or sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
