// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

/** Receives the data at a location or query; called on the main thread. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /**
     * FirebaseDatabase here never calls this, whereas Firebase calls it when the server refuses a
     * listener, as by security rules.
     */
    void onCancelled(DatabaseError error);
}
