// Stand-in for the Paper server API: an entity that shows an item; it keeps what it is given and
// nothing draws it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { FIXED }

    private ItemStack item;
    private Transformation transformation;

    public ItemDisplay(Location location) {
        super(location);
    }

    public ItemStack getItemStack() {
        return item;
    }

    public void setItemStack(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
    }

    public void setInterpolationDuration(int ticks) {
    }

    public void setPersistent(boolean persistent) {
    }
}
