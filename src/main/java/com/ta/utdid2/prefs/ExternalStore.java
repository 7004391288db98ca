/*
 * Holds typed values in memory and mirrors them to one Properties file. The constructor parses
 * each entry's type prefix into the map, and the getters return a value only when its type
 * matches. An ExternalEditor collects changes, and commit applies them to the map and then
 * rewrites the whole file through applyPending. The pending flag records committed values that
 * have not been written yet, so a failed write can be repeated.
 */
package com.ta.utdid2.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A key-value store in one file, read like SharedPreferences. The file is a Properties file whose
 * values carry their type: "s:" String, "i:" Integer, "l:" Long, "f:" Float, "b:" Boolean.
 */
public class ExternalStore {
    /**
     * Read once in the constructor and overwritten in full on each successful write.
     */
    private final File file;
    /**
     * Holds the typed values that the getters, getAll and writes all use.
     */
    private final Map<String, Object> values = new HashMap<>();
    // true while committed values have not reached the file
    private boolean pending;

    ExternalStore(File file) {
        this.file = file;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // no file yet: an empty store
        }
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            // For "i:42", charAt(0) is 'i' and substring(2) skips the letter and colon, giving
            // Integer 42.
            String text = value.substring(2);
            // An entry with an unknown prefix letter is left out of the map.
            switch (value.charAt(0)) {
                case 's': values.put(key, text); break;
                case 'i': values.put(key, Integer.valueOf(text)); break;
                case 'l': values.put(key, Long.valueOf(text)); break;
                case 'f': values.put(key, Float.valueOf(text)); break;
                case 'b': values.put(key, Boolean.valueOf(text)); break;
            }
        }
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        // Returns the default when the key is missing or holds another type. A value stored with
        // putInt is an Integer, so getLong returns defValue for it.
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public Map<String, ?> getAll() {
        // A copy, so changes the caller makes do not reach the store.
        return new HashMap<>(values);
    }

    public ExternalEditor edit() {
        return new ExternalEditor();
    }

    /**
     * Writes committed values that have not reached the file yet. False when that write fails.
     */
    public boolean applyPending() {
        // When nothing is unwritten, returns true without touching the file.
        if (!pending) {
            return true;
        }
        Properties properties = new Properties();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // The letter follows the runtime class. The editor puts only five types, so the last
            // branch is Boolean. For example, Long 7 is written as "l:7".
            String type = value instanceof String ? "s" : value instanceof Integer ? "i"
                    : value instanceof Long ? "l" : value instanceof Float ? "f" : "b";
            properties.setProperty(entry.getKey(), type + ":" + value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            // Cleared only after store succeeds. A failed write leaves pending true, and the next
            // applyPending tries again.
            pending = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return !pending;
    }

    public class ExternalEditor {
        // a null value removes the key
        private final Map<String, Object> changes = new HashMap<>();
        /**
         * Set by clear() and applied at the start of commit.
         */
        private boolean clear;

        public ExternalEditor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public ExternalEditor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public ExternalEditor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public ExternalEditor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public ExternalEditor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public ExternalEditor remove(String key) {
            // null marks the key for removal in commit.
            changes.put(key, null);
            return this;
        }

        public ExternalEditor clear() {
            clear = true;
            return this;
        }

        /**
         * Applies the changes to the store and writes its file; true when written.
         */
        public boolean commit() {
            // Clear runs before the changes, so clear().putInt("a", 1) leaves only "a".
            if (clear) {
                values.clear();
                clear = false;
            }
            for (Map.Entry<String, Object> entry : changes.entrySet()) {
                if (entry.getValue() == null) {
                    values.remove(entry.getKey());
                } else {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            // Emptied so the same editor can be reused for a later commit.
            changes.clear();
            // Set even when there were no changes, so every commit writes the file.
            pending = true;
            return applyPending();
        }
    }
}
