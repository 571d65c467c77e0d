// Stand-in for Firebase Storage (com.google.firebase.storage): files kept in a local folder. Not Google's code.
package com.google.firebase.storage;

/** Told on the main thread how far an upload has got. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
