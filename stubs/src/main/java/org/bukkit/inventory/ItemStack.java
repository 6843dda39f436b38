// Stand-in for the Paper server API: a stack of one material with optional meta. Serializable, so
// BukkitObjectOutputStream carries it with all its meta.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable, Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    private ItemMeta metaOrEmpty() {
        return meta != null ? meta : ItemMeta.forType(type);
    }

    /** Null for air; otherwise a copy, which setItemMeta writes back. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : metaOrEmpty().clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return !type.isAir() && meta != null && !meta.equals(ItemMeta.forType(type));
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && (type.isAir() || other.metaOrEmpty().equals(metaOrEmpty()));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        // Meta is left out of the hash here, though Paper's hash includes it; equal stacks still
        // share a hash.
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        String name = hasItemMeta() && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
        return amount + " " + type + name;
    }
}
