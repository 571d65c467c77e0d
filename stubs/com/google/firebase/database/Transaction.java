// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

/** Read-modify-write of one location; see DatabaseReference.runTransaction. */
public class Transaction {

    private Transaction() {
    }

    public interface Handler {
        /** Called with the current value; return success(data) to write it, or abort(). */
        Result doTransaction(MutableData currentData);

        /** Called on the main thread after the transaction is written or aborted. */
        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.tree());
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
