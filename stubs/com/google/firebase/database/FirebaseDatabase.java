/*
 * Stand-in for the Firebase Realtime Database client and its server, which no registry serves:
 * a small working local replacement. The whole database is one in-memory tree per app process
 * (per Application object), kept as nested sorted maps whose leaves are the stored values.
 * Listeners are called on the main thread, first with the current data and, for
 * addValueEventListener, again each time the data of their place or query changes, until
 * removeEventListener.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static Object owner;
    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private int pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        Object application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseDatabase();
            owner = application;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A deep copy of the value at path, or null where nothing is stored. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Merges values into the node at path, creating it; a null value removes that child. */
    synchronized void update(List<String> path, Map<String, Object> values) {
        TreeMap<String, Object> node = root;
        for (String key : path) {
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                node.remove(entry.getKey());
            } else {
                node.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        prune(root);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : registrationsCopy()) {
                    if (registration.delivered) {
                        registration.deliver(false);
                    }
                }
            }
        });
    }

    /** Push keys start with the time, so a newer key sorts after the older ones. */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.ROOT, "-%013d%05d", now, pushCounter);
    }

    void listen(Query query, ValueEventListener listener, boolean keep) {
        final Registration registration = new Registration(query, listener);
        if (keep) {
            synchronized (this) {
                registrations.add(registration);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                registration.deliver(true);
            }
        });
    }

    /** The listener gets no further calls from any place or query it listens to. */
    synchronized void unlisten(ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener) {
                registration.removed = true;
            }
        }
        registrations.removeIf(registration -> registration.removed);
    }

    private synchronized List<Registration> registrationsCopy() {
        return new ArrayList<>(registrations);
    }

    /** Empty maps are no data: removing a node's last child removes the node. */
    private static boolean prune(Object node) {
        if (!(node instanceof Map)) {
            return false;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        map.values().removeIf(FirebaseDatabase::prune);
        return map.isEmpty();
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered;
        boolean removed;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(boolean always) {
            if (removed) {
                return;
            }
            DataSnapshot snapshot = query.snapshot();
            if (always || !Objects.equals(last, snapshot.getValue())) {
                delivered = true;
                last = snapshot.getValue();
                listener.onDataChange(snapshot);
            }
        }
    }
}
