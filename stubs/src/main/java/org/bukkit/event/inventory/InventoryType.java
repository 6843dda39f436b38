// Stand-in for the Paper server API: kinds of inventory window.
package org.bukkit.event.inventory;

public enum InventoryType {
    MERCHANT
}
