// Stand-in for the Paper server API: a tree of YAML values read and written by dotted paths
// ("a.b.c"); a nested map is a section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** The map that holds the last part of the path, created on the way when asked to; else null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String[] parts, boolean create) {
        Map<String, Object> at = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = at.get(parts[i]);
            if (!(next instanceof Map)) {
                if (!create) return null;
                next = new LinkedHashMap<String, Object>();
                at.put(parts[i], next);
            }
            at = (Map<String, Object>) next;
        }
        return at;
    }

    private Object raw(String path) {
        String[] parts = path.split("\\.");
        Map<String, Object> at = parent(parts, false);
        return at == null ? null : at.get(parts[parts.length - 1]);
    }

    /** The value at the path; a section for a nested map. */
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object value = raw(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : value;
    }

    /** Null removes the path; a section is copied in as its map. */
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> at = parent(parts, true);
        if (value == null) at.remove(parts[parts.length - 1]);
        else at.put(parts[parts.length - 1], value instanceof ConfigurationSection s ? copy(s.map) : value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> from) {
        Map<String, Object> to = new LinkedHashMap<>();
        from.forEach((k, v) -> to.put(k, v instanceof Map ? copy((Map<String, Object>) v) : v));
        return to;
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }

    public boolean contains(String path) {
        return raw(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return raw(path) instanceof Map;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** The keys of this section; with deep, every path below it too. */
    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof Map) {
                for (String sub : new ConfigurationSection((Map<String, Object>) v).getKeys(true)) keys.add(k + "." + sub);
            }
        });
        return keys;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = raw(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = raw(path);
        if (value instanceof Number n) return n.intValue();
        // A string holding a number such as "12" gives 12 here, unlike Bukkit, which returns the
        // default for any value that is not a Number.
        try {
            return value == null ? def : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (raw(path) instanceof List<?> values) {
            for (Object v : values) if (v != null && !(v instanceof Map || v instanceof List)) list.add(v.toString());
        }
        return list;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (raw(path) instanceof List<?> values) {
            for (Object v : values) if (v instanceof Map<?, ?> m) list.add(m);
        }
        return list;
    }
}
