// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Random;

/** A location in the tree. Writes apply at once; listeners hear of them on the main thread. */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The location at a relative path such as "a/b" below this one. */
    public DatabaseReference child(String pathString) {
        String joined = String.join("/", Values.segments(pathString));
        return new DatabaseReference(db, path.isEmpty() || joined.isEmpty() ? path + joined : path + "/" + joined);
    }

    /** A new child with a unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes a POJO, map, list, string, number or boolean here; null deletes. */
    public Task<Void> setValue(Object value) {
        return db.write(path, Values.toTree(value));
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }

    /** Runs the handler on the current value at once and writes its result if it succeeds. */
    public void runTransaction(Transaction.Handler handler) {
        db.transaction(this, handler);
    }

    /**
     * 20 characters: 8 encode the time in ms, 12 are random; within one ms the random part is
     * counted up, so keys stay unique and in creation order.
     */
    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) { // count up the random part, carrying like a number
            for (int i = 11; i >= 0 && ++lastPushRandom[i] == 64; i--) {
                lastPushRandom[i] = 0;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = RANDOM.nextInt(64);
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(id);
    }
}
