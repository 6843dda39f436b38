// Stand-in for the Paper server API: a recipe the server knows.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
