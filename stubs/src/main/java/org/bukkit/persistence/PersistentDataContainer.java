// Stand-in for the Paper server API: typed values under namespaced keys, kept on items and entities.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/**
 * get gives null for a value stored under another type, where Paper throws; set ignores its type
 * argument and keeps the value as given.
 */
public class PersistentDataContainer implements Serializable {
    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer() {
        values = new LinkedHashMap<>();
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        values = new LinkedHashMap<>(other.values);
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds another type. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        return type.type.isInstance(value) ? type.type.cast(value) : null;
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return get(key, type) != null;
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
