// Stand-in for the Paper server API: an enchantment, known by its key.
package org.bukkit.enchantments;

import java.io.Serializable;

public record Enchantment(String key) implements Serializable {
    public static final Enchantment POWER = new Enchantment("power");
}
