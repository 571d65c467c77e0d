// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A location plus an ordering and optional startAt/endAt/limit. Queries are immutable: each call
 * returns a new one. Listener callbacks run on the main thread after the call returns.
 */
public class Query {

    private static final int BY_KEY = 0, BY_CHILD = 1, BY_VALUE = 2;

    final FirebaseDatabase db;
    final String path; // "" is the root
    private final int orderBy;
    private final String[] orderPath; // the child path for orderByChild
    private final boolean hasStart, hasEnd;
    private final String start, end;
    private final int limit; // 0: no limit
    private final boolean fromLast;

    Query(FirebaseDatabase db, String path) {
        this(db, path, BY_KEY, null, false, null, false, null, 0, false);
    }

    private Query(FirebaseDatabase db, String path, int orderBy, String[] orderPath, boolean hasStart,
                  String start, boolean hasEnd, String end, int limit, boolean fromLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.orderPath = orderPath;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    /**
     * Calling an orderBy method again replaces the ordering here, whereas Firebase throws
     * IllegalArgumentException when a query already has an orderBy.
     */
    public Query orderByChild(String path) {
        return new Query(db, this.path, BY_CHILD, Values.segments(path), hasStart, start, hasEnd, end, limit, fromLast);
    }

    public Query orderByValue() {
        return new Query(db, path, BY_VALUE, null, hasStart, start, hasEnd, end, limit, fromLast);
    }

    /**
     * A second limit replaces the first here, and can switch between first and last, whereas
     * Firebase throws IllegalArgumentException when a limit is already set.
     */
    public Query limitToFirst(int limit) {
        checkLimit(limit);
        return new Query(db, path, orderBy, orderPath, hasStart, start, hasEnd, end, limit, false);
    }

    public Query limitToLast(int limit) {
        checkLimit(limit);
        return new Query(db, path, orderBy, orderPath, hasStart, start, hasEnd, end, limit, true);
    }

    /** Keeps children whose ordered value (the key when ordering by key) is at or after value. */
    public Query startAt(String value) {
        // A second startAt replaces the first bound here, whereas Firebase throws
        // IllegalArgumentException.
        return new Query(db, path, orderBy, orderPath, true, value, hasEnd, end, limit, fromLast);
    }

    /** Keeps children whose ordered value (the key when ordering by key) is at or before value. */
    public Query endAt(String value) {
        return new Query(db, path, orderBy, orderPath, hasStart, start, true, value, limit, fromLast);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Called now with the current data, then after every change to what this query sees. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, Objects.requireNonNull(listener), null, false);
        return listener;
    }

    /** Called once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, Objects.requireNonNull(listener), null, true);
    }

    /** onChildAdded for each current child in order, then an event for every later change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, Objects.requireNonNull(listener), false);
        return listener;
    }

    /** Stops callbacks to a listener added to this same query, including ones already queued. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    private static void checkLimit(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
    }

    boolean sameQuery(Query other) {
        return db == other.db && path.equals(other.path) && orderBy == other.orderBy
                && java.util.Arrays.equals(orderPath, other.orderPath)
                && hasStart == other.hasStart && Objects.equals(start, other.start)
                && hasEnd == other.hasEnd && Objects.equals(end, other.end)
                && limit == other.limit && fromLast == other.fromLast;
    }

    /**
     * What this query sees of the node at its path: the children it keeps, as a map in query order
     * (null when none), or the node itself when it is a leaf and nothing filters it.
     */
    @SuppressWarnings("unchecked")
    Object result(Object node) {
        if (!(node instanceof Map)) {
            return hasStart || hasEnd || limit > 0 ? null : node;
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if ((!hasStart || compareToBound(child, start) >= 0) && (!hasEnd || compareToBound(child, end) <= 0)) {
                kept.add(child);
            }
        }
        Collections.sort(kept, this::compare);
        if (limit > 0 && kept.size() > limit) {
            kept = fromLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) {
            out.put(child.getKey(), child.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private Object orderedValue(Map.Entry<String, Object> child) {
        return orderBy == BY_CHILD ? Values.childAt(child.getValue(), orderPath) : child.getValue();
    }

    private int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        int c = orderBy == BY_KEY ? 0 : Values.compareValues(orderedValue(a), orderedValue(b));
        return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
    }

    private int compareToBound(Map.Entry<String, Object> child, String bound) {
        if (orderBy == BY_KEY) {
            return bound == null ? 0 : Values.KEY_ORDER.compare(child.getKey(), bound);
        }
        return Values.compareValues(orderedValue(child), bound);
    }
}
