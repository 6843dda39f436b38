/*
 * Builds the plugin's custom items and recognises them later by tags stored in each item's
 * PersistentDataContainer. Each get method creates a fresh ItemStack, sets its name and either a
 * hidden enchant glint or lore, and writes a string under the "type" key; packed dishes instead
 * write a registry key under "keyDray". The is methods read those same keys back. The constructor
 * must run first, because it stores the plugin in the static field and builds the static keys that
 * the checks use. Packed dishes register their contents through main.addPackedItem and get their
 * lore from LoreManager, using the language file loaded by Messages.
 */
package norneTro;

import norneTro.dray.DrayRender;
import norneTro.dray.LoreManager;
import norneTro.itemManager.main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class ItemLibrary {
    public static Plugin plugin;
    /**
     * Assigns static state through an instance, so creating a second ItemLibrary replaces the
     * plugin and both keys for every caller.
     */
    public ItemLibrary(Plugin plugin){
        this.plugin = plugin;
        TYPE_KEY = new NamespacedKey(plugin, "type");
        DRAY_KEY = new NamespacedKey(plugin, "keyDray");
    }
    /**
     * Null until the constructor runs. isCrusher, isDesk and isDray look up through it, while the
     * get methods build an equal key from the same plugin and the name type on each call.
     */
    private static NamespacedKey TYPE_KEY;
    /**
     * Key under which a packed dish stores the string returned by main.addPackedItem; isPackedDish
     * only tests that it exists.
     */
    private static NamespacedKey DRAY_KEY;
    public static ItemStack getCrusher(){
        ItemStack crusher = new ItemStack(Material.IRON_SHOVEL);
        ItemMeta meta = crusher.getItemMeta();
        meta.setDisplayName("§fЛожка повара");
        // A level 1 enchant, with its line hidden by the flag below, gives the glint without a
        // visible enchant entry; true lets the level bypass the usual restrictions.
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // Keeps the shovel's attribute lines out of the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // Сохраняем тип предмета в PersistentDataContainer
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // isCrusher compares against the literal crusher, so the two strings must stay identical.
        container.set(new NamespacedKey(plugin,"type"), PersistentDataType.STRING, "crusher");
        crusher.setItemMeta(meta);
        return crusher;
    }
    public static ItemStack getDesk(){
        ItemStack result = new ItemStack(Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY+"Доска");
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.DARK_GRAY+"Прочная рабочая поверхность");
        meta.setLore(lore);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Must match the literal desk in isDesk.
        container.set(new NamespacedKey(plugin,"type"), PersistentDataType.STRING, "desk");
        result.setItemMeta(meta);
        return result;
    }
    /**
     * Built like getDesk but tagged Dray with a capital D, which isDray matches case-sensitively.
     */
    public static ItemStack getDray(){
        ItemStack result = new ItemStack(Material.OAK_TRAPDOOR);
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY+"Доска");
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.DARK_GRAY+"Прочная рабочая поверхность");
        meta.setLore(lore);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(new NamespacedKey(plugin,"type"), PersistentDataType.STRING, "Dray");
        result.setItemMeta(meta);
        return result;
    }
    /**
     * Builds a packed cake from the MainCake head with a fixed content list: three MainCake heads
     * followed by seventeen cookies, twenty entries in all. With Nokey false, the contents are
     * registered and the returned key is written under keyDray, which makes isPackedDish true.
     * With Nokey true, the item gets the same name and lore but no key, so isPackedDish reports
     * false for it.
     */
    public static ItemStack getPackedDish(boolean Nokey){
        ItemStack result = main.getHeadStack("MainCake");
        List<ItemStack> items = List.of(
                main.getHeadStack("MainCake"),
                main.getHeadStack("MainCake"),
                main.getHeadStack("MainCake"),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE)
        );
        // The type supplies the name shown after the prefix and is also passed to both
        // registration and lore generation.
        DrayRender.DrayType drayType = DrayRender.DrayType.BIGCAKE;
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta!=null) {
            resultMeta.setDisplayName("§6Упакоованный "+drayType.name);
            // Converted to an array because addPackedItem and generateLore both take the contents
            // as ItemStack[].
            ItemStack[] contents = items.toArray(new ItemStack[0]);
            if (!Nokey) {
                // The key stored below comes from registering this same contents array, so the
                // stored key and the lore describe identical contents.
                String key = main.addPackedItem(contents, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);
            }
            // Lore is built from the contents and the currently loaded language file whether or
            // not a key was stored.
            resultMeta.lore(LoreManager.generateLore(contents, drayType, Messages.messages));
        }
        result.setItemMeta(resultMeta);
        return result;
    }
    /**
     * Follows the same steps as getPackedDish with a sandwich head and five food stacks plus one
     * AIR stack. The AIR entry is passed to registration and lore like the others, giving six
     * entries.
     */
    public static ItemStack getPackedDish2(boolean Nokey){
        ItemStack result = main.getHeadStack("SANDWICH");
        List<ItemStack> items = List.of(
                new ItemStack(Material.BREAD),
                new ItemStack(Material.COOKED_BEEF),
                new ItemStack(Material.DRIED_KELP),
                new ItemStack(Material.BEETROOT),
                new ItemStack(Material.BREAD),
                new ItemStack(Material.AIR)
        );
        DrayRender.DrayType drayType = DrayRender.DrayType.SANDWICH;
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta!=null) {
            resultMeta.setDisplayName("§6Упакоованный "+drayType.name);
            ItemStack[] contents = items.toArray(new ItemStack[0]);
            if (!Nokey) {
                String key = main.addPackedItem(contents, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(contents, drayType, Messages.messages));
        }
        result.setItemMeta(resultMeta);
        return result;
    }
    /**
     * Two chocolate cake heads and cocoa beans, packed under the CAKE2STEP type that
     * getPackedDish4 shares.
     */
    public static ItemStack getPackedDish3(boolean Nokey){
        ItemStack result = main.getHeadStack("CHOCOLATECAKE");
        List<ItemStack> items = List.of(
                main.getHeadStack("CHOCOLATECAKE"),
                main.getHeadStack("CHOCOLATECAKE"),
                new ItemStack(Material.COCOA_BEANS)
        );
        DrayRender.DrayType drayType = DrayRender.DrayType.CAKE2STEP;
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta!=null) {
            resultMeta.setDisplayName("§6Упакоованный "+drayType.name);
            ItemStack[] contents = items.toArray(new ItemStack[0]);
            if (!Nokey) {
                String key = main.addPackedItem(contents, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(contents, drayType, Messages.messages));
        }
        result.setItemMeta(resultMeta);
        return result;
    }
    /**
     * Differs from getPackedDish3 only in the head and the sweet berries; both produce CAKE2STEP
     * dishes.
     */
    public static ItemStack getPackedDish4(boolean Nokey){
        ItemStack result = main.getHeadStack("BERRYCAKE");
        List<ItemStack> items = List.of(
                main.getHeadStack("BERRYCAKE"),
                main.getHeadStack("BERRYCAKE"),
                new ItemStack(Material.SWEET_BERRIES)
        );
        DrayRender.DrayType drayType = DrayRender.DrayType.CAKE2STEP;
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta!=null) {
            resultMeta.setDisplayName("§6Упакоованный "+drayType.name);
            ItemStack[] contents = items.toArray(new ItemStack[0]);
            if (!Nokey) {
                String key = main.addPackedItem(contents, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(contents, drayType, Messages.messages));
        }
        result.setItemMeta(resultMeta);
        return result;
    }
    public static ItemStack getChefHat(){
        ItemStack item = new ItemStack(Material.LEATHER_HELMET);
        // The cast relies on the stack being leather armour, whose meta is LeatherArmorMeta.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        meta.setColor(Color.WHITE);

        // Задаём кастомный тег
        NamespacedKey key = new NamespacedKey(plugin,"norneTro.chefhat");
        // Integer 0 is the marker value; isChefHat accepts only this exact number, so any other
        // value under the same key is not recognised.
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 0);

        // Задаём отображаемое имя
        meta.setDisplayName("§fChef Hat");
        item.setItemMeta(meta);

        return item;
    }
    /**
     * Rejects null, air and meta-less stacks before reading the meta. The stored Integer is
     * unboxed only after the null check, so a stack without the tag returns false instead of
     * throwing.
     */
    public static boolean isChefHat(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        if (!item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(plugin, "norneTro.chefhat");

        Integer value = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        return value != null && value==0;
    }
    /**
     * Returns false for null or meta-less stacks. Putting the literal first also yields false when
     * no type tag is stored. Needs TYPE_KEY from the constructor.
     */
    public static boolean isCrusher(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        String type = item.getItemMeta().getPersistentDataContainer()
                .get(TYPE_KEY, PersistentDataType.STRING);
        return "crusher".equals(type);
    }
    public static boolean isDesk(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        String type = item.getItemMeta().getPersistentDataContainer()
                .get(TYPE_KEY, PersistentDataType.STRING);
        return "desk".equals(type);
    }
    public static boolean isDray(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        String type = item.getItemMeta().getPersistentDataContainer()
                .get(TYPE_KEY, PersistentDataType.STRING);
        return "Dray".equals(type);
    }
    /**
     * Tests only that a string exists under keyDray, so dishes built with Nokey true are not
     * counted.
     */
    public static boolean isPackedDish(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(DRAY_KEY, PersistentDataType.STRING);
    }
}
