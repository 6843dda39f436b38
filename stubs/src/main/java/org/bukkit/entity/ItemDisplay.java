// Stand-in for the Paper server API: an entity that shows an item; it keeps the item, and nothing
// draws it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { FIXED }

    private ItemStack item;

    public ItemDisplay(Location location) {
        super(location);
    }

    public ItemStack getItemStack() {
        return item;
    }

    public void setItemStack(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    public void setTransformation(Transformation transformation) {
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
    }

    public void setInterpolationDuration(int ticks) {
    }

    public void setPersistent(boolean persistent) {
    }
}
