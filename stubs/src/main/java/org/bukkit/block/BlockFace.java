// Stand-in for the Paper server API: the six faces of a block.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only six faces here, unlike Paper, which also has diagonal faces and SELF.
     */
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0);

    final int modX, modY, modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }
}
