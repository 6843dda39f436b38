// Stand-in for the Paper server API: particles are only accepted, nothing renders them.
package org.bukkit;

public enum Particle {
    FLAME, ITEM, HEART
}
