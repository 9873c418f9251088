/*
 * Replacement for the Firebase Realtime Database, which is not served: one in-memory tree per
 * process, read and written through the same calls. Children are kept in the database's key
 * order, push keys are time-ordered, value listeners fire when added and after every write at,
 * above or below their path, on the main thread, until they are removed. The system property
 * "eskulu.seed" may name a JSON file that the tree starts from.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("eskulu.seed");
            if (seed != null) {
                try {
                    instance.root = toTree(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("cannot read the seed file " + seed, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void listen(String path, ValueEventListener listener, boolean keep) {
        Object[] entry = keep ? new Object[]{path, listener} : null;
        if (keep) listeners.add(entry);
        deliver(path, listener, entry);
    }

    void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry[0].equals(path) && entry[1] == listener);
    }

    void write(String path, Object value) {
        root = write(root, segments(path), 0, toTree(value));
        for (Object[] entry : new ArrayList<>(listeners)) {
            String other = (String) entry[0];
            // Listeners here hear every write on a related path, even one that leaves the data
            // unchanged, while Firebase raises a value event only when the data changes.
            if (path.isEmpty() || other.isEmpty() || path.equals(other) || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                deliver(other, (ValueEventListener) entry[1], entry);
            }
        }
    }

    String pushKey() {
        StringBuilder key = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int shift = 42; shift >= 0; shift -= 6) key.append(PUSH_CHARS.charAt((int) (now >>> shift) & 63));
        // A counter instead of random characters keeps keys made in the same millisecond in order.
        return key.append(String.format(Locale.ROOT, "%012d", ++pushCounter)).toString();
    }

    /**
     * entry is a kept listener's registration, null for a single read; once it is removed, its
     * listener hears nothing more.
     */
    private void deliver(String path, ValueEventListener listener, Object[] entry) {
        mainHandler.post(() -> {
            if (entry != null && !listeners.contains(entry)) return;
            DataSnapshot live = new DataSnapshot(null, root).child(path);
            listener.onDataChange(new DataSnapshot(live.getKey(), copy(live.value)));
        });
    }

    @SuppressWarnings("unchecked")
    private static Object write(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = write(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) map.remove(path.get(depth));
        else map.put(path.get(depth), child);
        return map.isEmpty() ? null : map;
    }

    static List<String> segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    /** Strings, booleans and numbers are stored as they are; maps, JSON objects and models as nodes. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putChild(map, e.getKey().toString(), toTree(e.getValue()));
            } else if (value instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object child = ((JSONObject) value).get(key);
                    putChild(map, key, toTree(child == JSONObject.NULL ? null : child));
                }
            } else {
                // Every non-static field declared on the class is stored, private ones too, but
                // inherited ones are not, while Firebase reads public getters and public fields.
                for (Field field : value.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    putChild(map, field.getName(), toTree(field.get(value)));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot store " + value, e);
        }
        return map.isEmpty() ? null : map;
    }

    /** Reads a stored value as the given type; a model gets the fields named like its keys. */
    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) return type.cast(value);
        // Firebase throws DatabaseException when a value cannot be converted, and this stub throws
        // ClassCastException or IllegalArgumentException instead.
        if (!(value instanceof Map)) throw new ClassCastException("cannot read " + value.getClass().getSimpleName() + " as " + type.getSimpleName());
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (Modifier.isStatic(field.getModifiers()) || child == null) continue;
                field.setAccessible(true);
                field.set(model, child instanceof Map ? fromTree(child, field.getType()) : child);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read a " + type.getSimpleName(), e);
        }
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) map.put(key, child);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
