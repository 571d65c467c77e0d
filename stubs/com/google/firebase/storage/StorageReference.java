// Stand-in for Firebase Storage (com.google.firebase.storage): files kept in a local folder. Not Google's code.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.InputStream;

/** A path in the storage folder; the object is the file at that path. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = normalize(path);
    }

    /** A reference below this one; {@code pathString} may hold several segments ("a/b"). */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(storage, path + "/" + pathString);
    }

    /** Stores everything the stream still holds. The stream is read on a background thread, not closed. */
    public UploadTask putStream(InputStream stream) {
        return new UploadTask(file(), stream, null, null);
    }

    /** Stores the content behind a file:, content: or android.resource: Uri. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri cannot be null");
        return new UploadTask(file(), null, uri, storage.app.getApplicationContext().getContentResolver());
    }

    /** A file: Uri of the stored object; fails if nothing is stored here (checked after earlier uploads). */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        final File file = file();
        FirebaseStorage.IO.execute(new Runnable() {
            @Override public void run() {
                // Firebase gives an https download URL, not a file: Uri.
                if (file.isFile()) source.setResult(Uri.fromFile(file));
                else source.setException(new StorageException("Object does not exist at location."));
            }
        });
        return source.getTask();
    }

    private File file() {
        return path.isEmpty() ? storage.root : new File(storage.root, path);
    }

    private static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + path);
            }
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return sb.toString();
    }
}
