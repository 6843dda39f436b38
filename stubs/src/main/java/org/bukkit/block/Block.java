// Stand-in for the Paper server API: a handle on one position of a world; its type and state are
// read live from the world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.TrapDoor;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type, false);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A trapdoor's data is a TrapDoor. */
    public BlockData getBlockData() {
        Material type = getType();
        return type.name().endsWith("_TRAPDOOR") ? new TrapDoor(type, world.isOpenAt(x, y, z)) : new BlockData(type);
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        // applyPhysics is ignored here; in Paper, true also runs physics updates on the changed
        // block and its neighbours.
        world.setTypeAt(x, y, z, data.getMaterial(), data instanceof TrapDoor t && t.isOpen());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return getType() + " at " + x + " " + y + " " + z;
    }
}
