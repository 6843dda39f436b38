// Stand-in for the Paper server API: a game profile (id, name, properties); nothing is looked up.
package com.destroystokyo.paper.profile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class PlayerProfile implements Serializable {
    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.name(), property);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerProfile p && Objects.equals(p.id, id) && Objects.equals(p.name, name)
                && p.properties.equals(properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
