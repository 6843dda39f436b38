// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

import java.io.Serializable;

public record Color(int rgb) implements Serializable {
    public static final Color WHITE = new Color(0xFFFFFF);
}
