// Stand-in for Firebase Authentication (com.google.firebase.auth): email/password accounts kept by the app process. Not Google's code.
package com.google.firebase.auth;

/** A signed-in account. */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The account's fixed 28-character id. */
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
