// Stand-in for the Paper server API: a trapdoor's state, open or shut.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class TrapDoor extends BlockData {
    private boolean open;

    public TrapDoor(Material material, boolean open) {
        super(material);
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
