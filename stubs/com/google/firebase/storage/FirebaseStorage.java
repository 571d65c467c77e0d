// Stand-in for Firebase Storage (com.google.firebase.storage): files kept in a local folder. Not Google's code.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The storage "bucket" is a folder: {@code <shps.data.dir>/storage} when that system property is set,
 * else {@code <files dir>/firebase-storage}. Objects are files named by their path under it.
 */
public class FirebaseStorage {
    /** One background thread does all file work, so uploads and lookups run in the order made. */
    static final ExecutorService IO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "firebase-storage-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private static FirebaseStorage instance;

    final FirebaseApp app;
    final File root;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("shps.data.dir");
        root = dir != null ? new File(dir, "storage")
                : new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    /** The instance for the current FirebaseApp; rebuilt when the app has been initialised anew. */
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
        return instance;
    }

    /** {@code gs://<any bucket>/<path>}: the bucket name is ignored, the path becomes the reference. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://") || url.length() == 5) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
        }
        int slash = url.indexOf('/', 5);
        return new StorageReference(this, slash < 0 ? "" : url.substring(slash + 1));
    }
}
