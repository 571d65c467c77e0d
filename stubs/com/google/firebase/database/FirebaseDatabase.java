// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The database: one JSON tree for the process. With the system property shps.data.dir set, the
 * tree is loaded from <dir>/database.json and written back (pretty-printed) after every write;
 * otherwise it lives in memory only. The tree is guarded by this object's lock, so any thread may
 * read, write and listen; listeners are always called on the main looper, after the call returns.
 */
public class FirebaseDatabase {

    /** System property naming the folder that holds database.json (and auth.json). */
    static final String DATA_DIR_PROPERTY = "shps.data.dir";

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final File file;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty(DATA_DIR_PROPERTY);
        file = dir == null || dir.isEmpty() ? null : new File(dir, "database.json");
        root = load();
    }

    /** The database of the current FirebaseApp; a new app (e.g. a new test) gets a fresh one. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** One listener on one query. last is what the listener was last told of (query result). */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    synchronized Task<Void> write(String path, Object node) {
        root = Values.setAt(root, Values.segments(path), 0, node);
        save();
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.single || !related(r.query.path, path)) {
                continue;
            }
            Object seen = r.query.result(read(r.query.path));
            if (!Objects.equals(seen, r.last)) {
                Object before = r.last;
                r.last = seen;
                deliver(r, before, seen);
            }
        }
        // The task always succeeds here, on the next main-looper turn. Firebase completes it only
        // when the server has taken the write, and fails it when the server refuses.
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        final boolean committed;
        final DataSnapshot after;
        synchronized (this) {
            // doTransaction runs exactly once here, under the database lock and with the stored
            // value. Firebase may call it several times, the first time possibly with a cached
            // value or null.
            Transaction.Result result = handler.doTransaction(new MutableData(read(ref.path)));
            committed = result != null && result.success;
            if (committed) {
                write(ref.path, result.value);
            }
            after = new DataSnapshot(ref, read(ref.path));
        }
        post(() -> handler.onComplete(null, committed, after));
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                             boolean single) {
        Registration r = new Registration(query, valueListener, childListener, single);
        r.last = query.result(read(query.path));
        registrations.add(r);
        deliver(r, null, r.last);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.sameQuery(query)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private synchronized void finishSingle(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private Object read(String path) {
        return Values.childAt(root, Values.segments(path));
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Posts the callbacks that take a listener from what it saw before to what it sees now. */
    private void deliver(final Registration r, Object before, Object now) {
        final DatabaseReference ref = r.query.getRef();
        if (r.valueListener != null) {
            final DataSnapshot snapshot = new DataSnapshot(ref, now);
            post(() -> {
                if (r.active) {
                    if (r.single) {
                        finishSingle(r);
                    }
                    r.valueListener.onDataChange(snapshot);
                }
            });
            return;
        }
        // Events in an order that keeps a list built from them (insert after previousChildName)
        // equal to the query result after each batch: removals, then changed children (moved
        // after their new predecessor among the kept children where needed), then additions.
        final List<Runnable> events = new ArrayList<>();
        final ChildEventListener l = r.childListener;
        final Map<String, Object> old = children(before), fresh = children(now);
        List<String> shown = new ArrayList<>(); // the listener's list as the events leave it
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (fresh.containsKey(e.getKey())) {
                shown.add(e.getKey());
            } else {
                final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> l.onChildRemoved(s));
            }
        }
        String prev = null;
        for (String key : fresh.keySet()) {
            if (old.containsKey(key)) {
                final String p = prev;
                final DataSnapshot s = new DataSnapshot(ref.child(key), fresh.get(key));
                if (!old.get(key).equals(fresh.get(key))) {
                    events.add(() -> l.onChildChanged(s, p));
                    int at = p == null ? 0 : shown.indexOf(p) + 1;
                    if (shown.indexOf(key) != at) {
                        shown.remove(key);
                        shown.add(p == null ? 0 : shown.indexOf(p) + 1, key);
                        events.add(() -> l.onChildMoved(s, p));
                    }
                }
                prev = key;
            }
        }
        prev = null;
        for (String key : fresh.keySet()) {
            if (!old.containsKey(key)) {
                final String p = prev;
                final DataSnapshot s = new DataSnapshot(ref.child(key), fresh.get(key));
                events.add(() -> l.onChildAdded(s, p));
            }
            prev = key;
        }
        post(() -> {
            for (Runnable event : events) {
                if (r.active) {
                    event.run();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object result) {
        return result instanceof Map ? (Map<String, Object>) result : Collections.<String, Object>emptyMap();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private Object load() {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return Values.fromJson(Values.MAPPER.readTree(file), System.currentTimeMillis());
        } catch (IOException e) {
            throw new DatabaseException("Could not read " + file + ": " + e.getMessage(), e);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            Values.MAPPER.writerWithDefaultPrettyPrinter()
                    .writeValue(tmp, root == null ? Collections.emptyMap() : root);
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new DatabaseException("Could not save " + file + ": " + e.getMessage(), e);
        }
    }
}
