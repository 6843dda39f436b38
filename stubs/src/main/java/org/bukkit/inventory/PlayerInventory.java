// Stand-in for the Paper server API: a player's 36 slots and the held one. getContents gives the
// live stacks, as on the server.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];
    private int heldSlot;

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        return contents[heldSlot] != null ? contents[heldSlot] : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        contents[heldSlot] = item == null || item.getType().isAir() ? null : item;
    }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) if (contents[i] == null) return i;
        return -1;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int s = 0; s < contents.length && rest.getAmount() > 0; s++) {
                if (contents[s] == null || !contents[s].isSimilar(rest)) continue;
                int moved = Math.min(64 - contents[s].getAmount(), rest.getAmount());
                contents[s].setAmount(contents[s].getAmount() + moved);
                rest.setAmount(rest.getAmount() - moved);
            }
            int free = firstEmpty();
            // All of the rest goes into one slot, even past 64; Paper splits it by stack size.
            if (rest.getAmount() > 0 && free >= 0) contents[free] = rest;
            else if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }
}
