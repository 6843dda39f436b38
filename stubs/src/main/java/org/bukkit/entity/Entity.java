// Stand-in for the Paper server API: something with a place in a world; removed once dead.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private Location location;
    private boolean dead;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        // This always succeeds; Paper can return false, for instance when the teleport event is
        // cancelled.
        return true;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
