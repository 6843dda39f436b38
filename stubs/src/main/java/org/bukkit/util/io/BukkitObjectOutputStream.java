// Stand-in for the Paper server API: an object stream that carries item stacks (they are
// Serializable in this stand-in).
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Replaces no objects with wrappers, unlike Bukkit's.
 */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
