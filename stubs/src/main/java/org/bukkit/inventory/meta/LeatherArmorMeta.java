// Stand-in for the Paper server API: leather armour's meta, with its dye colour.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color;

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(color);
        return state;
    }
}
