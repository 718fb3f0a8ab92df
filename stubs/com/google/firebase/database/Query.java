/*
 * Stand-in for the Firebase Realtime Database Query (see FirebaseDatabase): a place in the
 * in-memory tree, optionally ordered by a child's value and filtered to one value of it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, boolean filtered, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    /**
     * In this stub the listener is removed from every place and query, where Firebase removes it
     * only from the location it is called on.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    DataSnapshot snapshot() {
        String key = key();
        Object value = database.read(path);
        if (orderByChild == null) {
            return new DataSnapshot(key, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                if (!filtered || Objects.equals(equalTo, childValue(child))) {
                    children.add(child);
                }
            }
        }
        // Children without the ordering child come first, then by its value, then by key.
        Collections.sort(children, (a, b) -> {
            Object x = childValue(a), y = childValue(b);
            if (x == null || y == null) {
                return x == y ? 0 : x == null ? -1 : 1;
            }
            // Values are compared here as text, so 10 sorts before 9, whereas Firebase puts
            // booleans first, then numbers by value, then strings, then objects.
            return String.valueOf(x).compareTo(String.valueOf(y));
        });
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object childValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderByChild) : null;
    }
}
