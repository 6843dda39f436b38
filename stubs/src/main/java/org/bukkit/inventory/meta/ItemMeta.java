// Stand-in for the Paper server API: an item's name, lore, enchantments, flags and persistent data.
// Names and lore are components; they cross a Java object stream as MiniMessage text.
package org.bukkit.inventory.meta;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * addEnchant ignores ignoreLevelRestriction in this stub, so levels above an enchantment's maximum
 * are always kept, whereas Paper refuses them when the flag is false; it also returns true only
 * when the enchantment was absent, so re-levelling one already present gives false here, while
 * Paper reports true whenever the meta changed.
 */
public class ItemMeta implements Serializable, Cloneable {
    private transient Component displayName;
    private transient List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The empty meta of a material: a skull's for heads, leather armour's for the leather helmet. */
    public static ItemMeta forType(Material type) {
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case LEATHER_HELMET -> new LeatherArmorMeta();
            default -> new ItemMeta();
        };
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public Component displayName() {
        return displayName;
    }

    /** The name as a legacy § string. */
    public String getDisplayName() {
        return displayName == null ? "" : LegacyComponentSerializer.legacySection().serialize(displayName);
    }

    public void setDisplayName(String name) {
        displayName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name);
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        lore(lore == null ? null : lore.stream().map(LegacyComponentSerializer.legacySection()::deserialize).map(c -> (Component) c).toList());
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** What equality compares; a subclass adds its own parts. */
    protected List<Object> state() {
        return new ArrayList<>(Arrays.asList(displayName, lore, enchants, flags, data));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ItemMeta) o).state().equals(state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = new LinkedHashSet<>(flags);
            copy.data = new PersistentDataContainer(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(displayName == null ? null : MiniMessage.miniMessage().serialize(displayName));
        out.writeObject(lore == null ? null : new ArrayList<>(lore.stream().map(MiniMessage.miniMessage()::serialize).toList()));
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String name = (String) in.readObject();
        displayName = name == null ? null : MiniMessage.miniMessage().deserialize(name);
        List<String> lines = (List<String>) in.readObject();
        lore = lines == null ? null : new ArrayList<>(lines.stream().map(MiniMessage.miniMessage()::deserialize).toList());
    }
}
