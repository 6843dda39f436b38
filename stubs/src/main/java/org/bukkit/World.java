// Stand-in for the Paper server API: a world of blocks (air where nothing was set) and the
// entities in it. Particles are accepted and not drawn: no renderer is rebuilt here.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> types = new HashMap<>();
    private final Set<List<Integer>> open = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Material typeAt(int x, int y, int z) {
        return types.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public boolean isOpenAt(int x, int y, int z) {
        return open.contains(List.of(x, y, z));
    }

    public void setTypeAt(int x, int y, int z, Material type, boolean isOpen) {
        List<Integer> at = List.of(x, y, z);
        if (type.isAir()) types.remove(at);
        else types.put(at, type);
        if (isOpen) open.add(at);
        else open.remove(at);
    }

    /** Adds an entity of the class, which takes its location in its constructor. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location.clone());
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(getEntitiesByClass(Player.class));
    }

    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= dx && Math.abs(l.getY() - at.getY()) <= dy
                    && Math.abs(l.getZ() - at.getZ()) <= dz) found.add(e);
        }
        return found;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // The drop lands exactly on the given location, whereas Paper's dropItemNaturally adds a
        // small random offset to the drop's position.
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item.clone());
        return drop;
    }

    /** Every player in the world hears it. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Each player in the world gets the sound here wherever they stand, unlike Paper, which
        // sends a world sound only to players within hearing range of the location.
        for (Player p : getPlayers()) p.playSound(location, sound, volume, pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
                              double offsetY, double offsetZ, double extra) {
    }
}
