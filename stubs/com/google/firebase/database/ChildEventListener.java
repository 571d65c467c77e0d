// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

/**
 * Receives changes to the children of a location or query, in query order; called on the main
 * thread. previousChildName is the key of the child this one follows once the event is applied
 * (null: it is first), so a list that inserts each child after previousChildName stays in order.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
