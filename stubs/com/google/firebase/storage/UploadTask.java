// Stand-in for Firebase Storage (com.google.firebase.storage): files kept in a local folder. Not Google's code.
package com.google.firebase.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Copies bytes into the storage folder on the storage thread (into a temporary file, then renamed, so a
 * half-written object is never seen). Progress, success and failure listeners run on the main looper,
 * also when added after the upload has finished. The add* methods return this task, so calls chain.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final AtomicBoolean progressPosted = new AtomicBoolean();
    private TaskSnapshot lastProgress; // last snapshot given to progress listeners (main thread)
    private volatile long transferred;
    private volatile long total = -1;

    /**
     * A null stream fails the task here, on the storage thread, whereas the library's putStream
     * throws IllegalArgumentException at the call itself.
     */
    UploadTask(final File target, final InputStream stream, final Uri uri, final ContentResolver resolver) {
        FirebaseStorage.IO.execute(new Runnable() {
            @Override public void run() {
                try {
                    if (stream == null && uri == null) throw new IllegalArgumentException("stream cannot be null");
                    if (uri != null) total = sizeOf(uri, resolver);
                    InputStream in = stream != null ? stream : resolver.openInputStream(uri);
                    if (in == null) throw new IOException("Could not open " + uri);
                    try {
                        copy(in, target);
                    } finally {
                        if (stream == null) in.close();
                    }
                    // The download Uri put in the final snapshot is a local file: Uri, not the
                    // https download URL the real service hands back.
                    final TaskSnapshot done = new TaskSnapshot(transferred, transferred, Uri.fromFile(target));
                    main.post(new Runnable() {
                        @Override public void run() {
                            deliverProgress(done);
                            result.setResult(done);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override public void run() {
                            result.setException(new StorageException("Upload failed: " + e, e));
                        }
                    });
                }
            }
        });
    }

    private void copy(InputStream in, File target) throws IOException {
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create folder " + dir);
        File tmp = new File(dir, "." + target.getName() + ".upload");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                transferred += n;
                postProgress();
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    private static long sizeOf(Uri uri, ContentResolver resolver) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
        try {
            AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
            if (fd == null) return -1;
            long length = fd.getLength();
            fd.close();
            return length;
        } catch (Exception e) {
            return -1; // unknown until the copy ends
        }
    }

    /** At most one progress report waits on the main looper; it reads the latest byte count. */
    private void postProgress() {
        if (!progressPosted.compareAndSet(false, true)) return;
        main.post(new Runnable() {
            @Override public void run() {
                progressPosted.set(false);
                deliverProgress(new TaskSnapshot(transferred, total, null));
            }
        });
    }

    private void deliverProgress(TaskSnapshot snapshot) {
        List<OnProgressListener<? super TaskSnapshot>> listeners;
        synchronized (progressListeners) {
            boolean repeat = lastProgress != null && lastProgress.bytes == snapshot.bytes
                    && lastProgress.total == snapshot.total;
            lastProgress = snapshot;
            if (repeat) return;
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super TaskSnapshot> listener : listeners) listener.onProgress(snapshot);
    }

    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        final TaskSnapshot seen;
        synchronized (progressListeners) {
            progressListeners.add(listener);
            seen = lastProgress;
        }
        if (seen != null) {
            main.post(new Runnable() {
                @Override public void run() { listener.onProgress(seen); }
            });
        }
        return this;
    }

    @Override public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        result.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        result.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override public boolean isComplete() { return result.getTask().isComplete(); }
    @Override public boolean isSuccessful() { return result.getTask().isSuccessful(); }
    /**
     * This stub has no cancel(), pause() or resume() as the library's StorageTask has, and the
     * result source is only ever given a result or an exception, so this is always false.
     */
    @Override public boolean isCanceled() { return result.getTask().isCanceled(); }
    @Override public TaskSnapshot getResult() { return result.getTask().getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return result.getTask().getResult(type);
    }
    @Override public Exception getException() { return result.getTask().getException(); }

    /** The state of an upload: bytes sent so far, the total (-1 while unknown) and, once stored, its Uri. */
    public static class TaskSnapshot {
        final long bytes;
        final long total;
        final Uri downloadUrl;

        TaskSnapshot(long bytes, long total, Uri downloadUrl) {
            this.bytes = bytes;
            this.total = total;
            this.downloadUrl = downloadUrl;
        }

        /**
         * Unlike the library's snapshot, this one offers only the byte counts and the download
         * Uri, with no metadata, storage reference or upload session Uri.
         */
        public long getBytesTransferred() { return bytes; }
        public long getTotalByteCount() { return total; }
        /** A file: Uri of the stored object; null in progress reports made before it was stored. */
        public Uri getDownloadUrl() { return downloadUrl; }
    }
}
