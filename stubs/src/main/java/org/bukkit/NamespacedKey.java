// Stand-in for the Paper server API: a namespace:key pair. A key takes lower-case letters, digits
// and / . _ - only; with a plugin, its name is the namespace and both are lower-cased first.
package org.bukkit;

import java.io.Serializable;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) implements Serializable {
    /**
     * Only the key is checked here, while Bukkit also refuses a namespace outside [a-z0-9._-].
     */
    public NamespacedKey {
        if (!key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(), key.toLowerCase());
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
