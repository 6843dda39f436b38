// Stand-in for the Paper server API: a player head's meta, with the profile that gives its skin.
package org.bukkit.inventory.meta;

import java.util.List;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(profile);
        return state;
    }
}
