/*
 * Loads item definitions from data.yml in the plugin data folder into static maps and a list:
 * heads, plain materials, custom items and desk recipes. It also keeps a map of packed item
 * arrays, stored in an SQLite file. The constructor loads heads and custom items before recipes,
 * because buildItemYmlMap resolves a recipe's "head" and "custom" entries through getHeadStack and
 * getCustomItem. Items are told apart by a string stored under the plugin-namespaced persistent
 * data key "key". Packed items are encoded to Base64 with Bukkit object streams, and each save
 * replaces every table row inside one transaction.
 */
package norneTro.itemManager;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import norneTro.Messages;
import norneTro.dray.DrayRender;
import norneTro.effectManager.EffectManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Holds only static state, but the constructor sets the static pl that every other method uses to
 * find the data folder and to build the "key" NamespacedKey, so it has to run before any static
 * method is called.
 */
public class main {

    static Plugin pl;
    /**
     * One shared SQLite connection, opened lazily by connect and reused by createTable,
     * savePackedMap and loadPackedMap.
     */
    static Connection connection;
    static File dbFile;

    /**
     * Keyed by the section name under "heads" in data.yml, which is not the display name; each
     * value holds a prebuilt head stack used as a template.
     */
    public static Map<String, HeadData> HeadsData = new HashMap<>();

    /**
     * getItem checks this map first and by material alone, so any stack of a listed material
     * matches whatever its meta holds.
     */
    public static Map<Material, ItemData> ItemsData = new HashMap<>();

    /**
     * The built ItemStack is the map key, yet lookups scan the entries and compare the stored
     * "key" string instead of calling get.
     */
    public static Map<ItemStack, ItemData> CustomItemsData = new HashMap<>();

    /**
     * Filled by addPackedItem and replaced as a whole at construction by the result of
     * loadPackedMap; changes reach the database only when savePackedMap runs.
     */
    public static Map<String, PackedItem> PackedData = new HashMap<>();

    public static List<RecipeDESK> deskRecipes = new ArrayList<>();

    /**
     * If connect fails here the error is only printed; loadPackedMap then calls connect again and
     * returns an empty map if that also fails.
     */
    public main(Plugin pl) {
        this.pl = pl;
        Messages.sendLoggerMessage("init", Map.of("component", "ItemManager"));
        loadHeads();
        loadItems();
        loadCustomItems();
        loadRecipeForDesk();
        try {
            connect();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        PackedData = loadPackedMap();
        new DrayRender(pl);
    }

    /**
     * The folder and file path are set on every call, even when the open connection is reused; a
     * new connection is opened only when none exists or the last one was closed, and each new one
     * runs createTable.
     */
    public static void connect() throws SQLException {
        File databaseFolder = new File(pl.getDataFolder(), "database");
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }
        dbFile = new File(databaseFolder, "PackedItems.db");

        if (connection != null && !connection.isClosed()) {
            return;
        }
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
        createTable();
    }

    /**
     * IF NOT EXISTS lets this run on every new connection; key is the primary key, so inserting a
     * key that is already present fails.
     */
    public static void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS packed_table (\n" +
                "    key TEXT PRIMARY KEY,\n" +
                "    data TEXT NOT NULL\n" +
                ");\n";
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each child of "heads" becomes a player-head stack with the configured texture and display
     * name, and the same name is stored under the persistent "key". So getHeadData matches heads
     * by name, not by section id, and two heads sharing a name match whichever one the HashMap
     * yields first.
     */
    public static void loadHeads(){
        HeadsData.clear();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        for (String headId: config.getConfigurationSection("heads").getKeys(false)) {
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            String name = config.getString("heads." + headId + ".name");
            // A missing name becomes an empty string, so both the display name and the persistent
            // container get a string value.
            if (name == null) name = "";
            int nutrition = config.getInt("heads." + headId + ".nutrition");
            int saturation = config.getInt("heads." + headId + ".saturation");
            List<EffectTimePower> effectList = new ArrayList<>();
            List<String> effectConfig = config.getStringList("heads." + headId + ".effects");
            // Each line reads "type,time,power"; for example "SPEED,200,1" gives type SPEED, time
            // 200 and power 1. Lines with fewer than three parts are skipped, any part after the
            // third is ignored, and unknown type names are logged and skipped.
            for (String effectLine : effectConfig) {
                String[] parts = effectLine.split(",");
                if (parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }
            String base64Texture = config.getString("heads." + headId + ".texture");
            meta.setDisplayName(name);
            // Every head gets a random UUID and the same profile name, so its skin comes only from
            // the "textures" property.
            PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID(), "custom_head");
            profile.setProperty(new ProfileProperty("textures", base64Texture));
            meta.setPlayerProfile(profile);
            NamespacedKey key = new NamespacedKey(pl, "key");
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, name);
            head.setItemMeta(meta);
            HeadsData.put(headId, new HeadData(name, head, nutrition, saturation, effectList));
        }
    }

    /**
     * Section names under "items" are material names, matched case-insensitively through
     * upper-casing; a name that is no Material is skipped without a log line. A missing nutrition,
     * saturation or damage value reads as 0.
     */
    public static void loadItems(){
        ItemsData.clear();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        for (String materialName: config.getConfigurationSection("items").getKeys(false)) {
            Material material;
            try {
                material = Material.valueOf(materialName.toUpperCase());
            } catch (Exception e){
                continue;
            }
            int nutrition = config.getInt("items." + materialName + ".nutrition");
            int saturation = config.getInt("items." + materialName + ".saturation");
            int damage = config.getInt("items." + materialName + ".damage", 0);
            List<EffectTimePower> effectList = new ArrayList<>();
            List<String> effectConfig = config.getStringList("items." + materialName + ".effects");
            for (String effectLine : effectConfig) {
                String[] parts = effectLine.split(",");
                if (parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }
            // Only three customEffect names map to an action; any other value, or no value, leaves
            // effectPlayer null, so whoever runs it has to check for null.
            Consumer<Player> effectPlayer = null;
            String customEffect = config.getString("items." + materialName + ".customEffect");
            if ("EffectTooSpicy".equals(customEffect)) {
                effectPlayer = EffectManager::spawnEffectTooSpicy;
            }else if("EffectChorus".equals(customEffect)){
                effectPlayer = EffectManager::spawnEffectChorus;
            }else if("EffectLight".equals(customEffect)){
                effectPlayer = EffectManager::spawnEffectLight;
            }
            ItemsData.put(material, new ItemData(material, nutrition, saturation, effectList, damage, effectPlayer));
        }
    }

    /**
     * Each child id of "customItems" names its material in a "material" value. A missing value
     * throws a NullPointerException at toUpperCase and an unknown name fails in valueOf; both land
     * in the catch and skip the entry. The id itself becomes the stored "key" through
     * buildItemYmlConfig.
     */
    public static void loadCustomItems()
    {
        CustomItemsData.clear();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        for (String id: config.getConfigurationSection("customItems").getKeys(false)) {
            Material material;
            try {
                material = Material.valueOf(config.getString("customItems." + id + ".material").toUpperCase());
            } catch (Exception e){
                continue;
            }
            int nutrition = config.getInt("customItems." + id + ".nutrition", 0);
            int saturation = config.getInt("customItems." + id + ".saturation", 0);
            Consumer<Player> effectPlayer = null;
            String customEffect = config.getString("customItems." + id + ".customEffect");
            if ("EffectTooSpicy".equals(customEffect)) {
                effectPlayer = EffectManager::spawnEffectTooSpicy;
            }else if("EffectChorus".equals(customEffect)){
                effectPlayer = EffectManager::spawnEffectChorus;
            }else if("EffectLight".equals(customEffect)){
                effectPlayer = EffectManager::spawnEffectLight;
            }
            List<EffectTimePower> effectList = new ArrayList<>();
            List<String> effectConfig = config.getStringList("customItems." + id + ".effects");
            for (String effectLine : effectConfig) {
                String[] parts = effectLine.split(",");
                if (parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }
            int damage = config.getInt("customItems." + id + ".damage", 0);
            // The material is already known to be valid at this point, so buildItemYmlConfig's
            // fallback material is not reached from here.
            ItemStack item = buildItemYmlConfig(config, id);
            ItemData itemData = new ItemData(material, nutrition, saturation, effectList, damage, effectPlayer);
            CustomItemsData.put(item, itemData);
        }
    }

    /**
     * Recipe type 1 reads every input and output map. Type 2 reads only the first of each. Any
     * other type yields empty lists. Like the other loads, it replaces what an earlier load read.
     */
    public static void loadRecipeForDesk(){
        deskRecipes.clear();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        for (String recipeName: config.getConfigurationSection("recipeForDesk").getKeys(false)) {
            int type = config.getInt("recipeForDesk." + recipeName + ".type");
            // A missing ex value reads as 0.
            int ex = config.getInt("recipeForDesk." + recipeName + ".ex");
            List<ItemStack> input = new ArrayList<>();
            if (type == 1){
                List<Map<?, ?>> inputs = config.getMapList("recipeForDesk." + recipeName + ".input");
                for (Map<?, ?> map : inputs) {
                    input.add(buildItemYmlMap(map));
                }
            }else if(type == 2){
                // Type 2 calls get(0), so it needs at least one input map and one output map; an
                // empty list throws and stops the whole recipe load.
                input.add(buildItemYmlMap(config.getMapList("recipeForDesk." + recipeName + ".input").get(0)));
            }

            List<ItemStack> output = new ArrayList<>();
            if (type == 1){
                List<Map<?, ?>> inputs = config.getMapList("recipeForDesk." + recipeName + ".output");
                for (Map<?, ?> map : inputs) {
                    output.add(buildItemYmlMap(map));
                }
            }else if(type == 2){
                output.add(buildItemYmlMap(config.getMapList("recipeForDesk." + recipeName + ".output").get(0)));
            }

            RecipeDESK recipe = new RecipeDESK(recipeName, type, ex, input, output);
            deskRecipes.add(recipe);
        }
    }

    /**
     * Builds one recipe item from a YAML map. "head" takes precedence over "custom", and both take
     * precedence over the plain fields; in those two cases name, key, enchanted and lore are
     * ignored, and the lookup's clone is returned, or null for an unknown id. A plain item without
     * a material becomes STONE. An unknown material name makes valueOf throw, and values of the
     * wrong YAML type make the String or boolean casts throw.
     */
    private static ItemStack buildItemYmlMap(Map<?, ?> map){
        Material material = (map.get("material") != null ? Material.valueOf(map.get("material").toString().toUpperCase()) : null);
        String name = (map.get("name") != null ? (String) map.get("name") : null);
        String key = (map.get("key") != null ? (String) map.get("key") : null);
        boolean enchanted = (map.get("enchanted") != null ? (boolean) map.get("enchanted") : false);
        String custom = (map.get("custom") != null ? (String) map.get("custom") : null);
        String head = (map.get("head") != null ? (String) map.get("head") : null);
        MiniMessage miniMessage = MiniMessage.miniMessage();
        List<Component> lore = new ArrayList<>();
        Object loreObj = map.get("lore");
        // Each lore entry is parsed as MiniMessage markup into a Component; null entries are
        // dropped, and a non-list value leaves the lore empty.
        if (loreObj != null && loreObj instanceof List) {
            for (Object loreString : (List<?>) loreObj) {
                if(loreString != null) lore.add(miniMessage.deserialize(loreString.toString()));
            }
        }
        ItemStack item;
        if (head == null) {
            if (custom == null) {
                item = (material != null) ? new ItemStack(material) : new ItemStack(Material.STONE);
                ItemMeta meta = item.getItemMeta();
                if (name != null) meta.setDisplayName(name);
                // POWER level 1 is added with the level restriction ignored, and both flags hide
                // the enchantment and attribute lines, so the item shows the glint without
                // enchantment text.
                if (enchanted) {
                    meta.addEnchant(Enchantment.POWER, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                }
                // The stored key is what getItem and getCustomItem compare against; without it an
                // item can only match by display name in getItem.
                if (key != null) {
                    NamespacedKey idKey = new NamespacedKey(pl, "key");
                    meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, key);
                }
                if (meta != null) meta.lore(lore);
                item.setItemMeta(meta);
            } else {
                item = getCustomItem(custom);
            }
        } else {
            item = getHeadStack(head);
        }
        return item;
    }

    /**
     * Works like the plain branch of buildItemYmlMap but reads from the customItems.<id> section,
     * and it always uses the section id as the stored key.
     */
    private static ItemStack buildItemYmlConfig(YamlConfiguration config, String id){
        Material material = (config.get("customItems." + id + ".material") != null ? Material.valueOf((config.get("customItems." + id + ".material")).toString().toUpperCase()) : null);
        String name = (config.get("customItems." + id +".name") != null ? (String) config.get("customItems." + id +".name") : null);
        String key = id;
        boolean enchanted = (config.get("customItems." + id +".enchanted") != null ? (boolean) config.get("customItems." + id +".enchanted") : false);
        MiniMessage miniMessage = MiniMessage.miniMessage();
        List<Component> lore = new ArrayList<>();
        Object loreObj = config.get("customItems." + id + ".lore");
        if (loreObj != null && loreObj instanceof List) {
            for (Object loreString : (List<?>) loreObj) {
                if(loreString != null) lore.add(miniMessage.deserialize(loreString.toString()));
            }
        }
        ItemStack item = (material != null) ? new ItemStack(material) : new ItemStack(Material.AIR);
        ItemMeta meta = item.getItemMeta();
        if (name != null) meta.setDisplayName(name);
        if (enchanted) {
            meta.addEnchant(Enchantment.POWER, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        }
        if (key != null) {
            NamespacedKey idKey = new NamespacedKey(pl, "key");
            meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, key);
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * Works only on skulls: it reads the item's stored key (the head name) and scans HeadsData for
     * a head template with an equal stored key. It returns null for a null item, a non-skull, a
     * skull without the key, or no match.
     */
    public static HeadData getHeadData(ItemStack item){
        if (item == null) return null;
        if (item.getItemMeta() instanceof SkullMeta meta){
            NamespacedKey key = new NamespacedKey(pl, "key");
            String itemKey = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            if (itemKey == null) return null;
            for (HeadData headData : HeadsData.values()){
                if (headData != null && headData.item != null){
                    ItemMeta headMeta = headData.item.getItemMeta();
                    if (headMeta == null) continue;
                    String headKey = headMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
                    if (headKey != null && headKey.equals(itemKey)){
                        return headData;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a clone, so callers can change the stack without touching the stack that serves as a
     * key in CustomItemsData; returns null when id is null or no entry stores that id.
     */
    public static ItemStack  getCustomItem(String id){
        if (id == null) return null;
        NamespacedKey idKey = new NamespacedKey(pl, "key");
        for (Map.Entry<ItemStack, ItemData> entry : CustomItemsData.entrySet()) {
            ItemStack mapItem = entry.getKey();
            if (mapItem == null || !mapItem.hasItemMeta()) continue;
            ItemMeta meta = mapItem.getItemMeta();
            String key = meta.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
            if (id.equals(key)) {
                return mapItem.clone();
            }
        }
        return null;
    }

    /**
     * Checks ItemsData by material first, so a custom item whose material is also listed there
     * gets the plain material's data. After that it scans custom items: an equal stored key
     * matches, and when either side lacks a key an equal display name matches too. Each entry is
     * checked in turn, so an earlier entry matched by name wins over a later one matched by key.
     */
    public static ItemData getItem(ItemStack item){
        if (item == null) return null;
        ItemData data = ItemsData.get(item.getType());
        if (data != null) return data;
        NamespacedKey idKey = new NamespacedKey(pl, "key");
        if (!item.hasItemMeta()) return null;
        ItemMeta metaItem = item.getItemMeta();
        String idItem = metaItem.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
        for (Map.Entry<ItemStack, ItemData> entry : CustomItemsData.entrySet()) {
            ItemStack mapItem = entry.getKey();
            if (mapItem == null || !mapItem.hasItemMeta()) continue;
            ItemMeta metaMap = mapItem.getItemMeta();
            String idMap = metaMap.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
            if (idMap != null && idMap.equals(idItem)) {
                return entry.getValue();
            }
            // Example: an item with no stored key that has been renamed to the display name of a
            // custom item returns that custom item's data.
            if (idMap == null || idItem == null){
                if (metaMap.hasDisplayName() && metaItem.hasDisplayName() && metaMap.getDisplayName().equals(metaItem.getDisplayName())){
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Takes the section id from data.yml, not the display name, and returns null when the id is
     * absent.
     */
    public static HeadData getHead(String name){
        if (HeadsData.get(name) != null){
            return HeadsData.get(name);
        }
        return null;
    }

    /**
     * Returns a copy, so the template stack inside HeadData stays unchanged when callers edit the
     * result.
     */
    public static ItemStack getHeadStack(String name){
        if (HeadsData.get(name) != null){
            ItemStack it = HeadsData.get(name).item;
            return it != null ? it.clone() : null;
        }
        return null;
    }

    /**
     * isSimilar ignores the amount, so a stack of any size counts, but a head whose meta has
     * changed, such as a renamed one, no longer matches.
     */
    public static boolean isHead(ItemStack item){
        if (item == null) return false;
        for (HeadData value : HeadsData.values()) {
            if (value != null && value.item.isSimilar(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys look like "DRAY:KEY:" plus a number in 1000000..9999998, because nextInt excludes its
     * upper bound. A key already taken is drawn again, so no packed item is replaced.
     */
    public static String addPackedItem(ItemStack[] displayItems, String type, DrayRender.DrayType drayType){
        PackedItem item = new PackedItem(displayItems, type, drayType);
        String key;
        do key = "DRAY:KEY:" + ThreadLocalRandom.current().nextInt(1000000, 9999999);
        while (PackedData.containsKey(key));
        PackedData.put(key, item);
        return key;
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public static void removePackedItem(String key){
        PackedData.remove(key);
    }

    public static PackedItem getPackedItem(String key){
        return PackedData.get(key);
    }

    /**
     * Writes the array length, each stack, the type and then the drayType name, in that order;
     * base64ToPackedItem reads them back in the same order, so the two methods must change
     * together. Returns null on an IOException.
     */
    public static String packedItemToBase64(PackedItem pi) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BukkitObjectOutputStream oos = new BukkitObjectOutputStream(baos);

            oos.writeInt(pi.displayItems.length);
            for (ItemStack item : pi.displayItems) {
                oos.writeObject(item);
            }

            oos.writeUTF(pi.type);

            oos.writeUTF(pi.drayType.toString());

            // Closing flushes the object stream into baos; reading the bytes before this could
            // miss buffered data.
            oos.close();

            return Base64.getEncoder().encodeToString(baos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses packedItemToBase64. Any failure, such as bad Base64, truncated data or a drayType
     * name that is no enum constant, is printed and gives null, and loadPackedMap then leaves that
     * row out.
     */
    public static PackedItem base64ToPackedItem(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(bais);

            // The stored count sets the array size, and exactly that many objects are read before
            // the type string.
            int length = ois.readInt();
            ItemStack[] items = new ItemStack[length];
            for (int i = 0; i < length; i++) {
                items[i] = (ItemStack) ois.readObject();
            }

            String type = ois.readUTF();

            DrayRender.DrayType drayType = DrayRender.DrayType.valueOf(ois.readUTF());

            ois.close();

            return new PackedItem(items, type, drayType);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns auto-commit off, deletes every row, adds one insert per map entry to a batch, then
     * commits, so the table ends up as an exact copy of PackedData. If packedItemToBase64 returns
     * null for an entry, the NOT NULL column makes the batch fail and the catch below runs.
     */
    public static void savePackedMap() {
        try {
            connect();
            // With auto-commit off, the DELETE and the inserts become one transaction, so a
            // failure between them does not leave the table emptied.
            connection.setAutoCommit(false);

            try (Statement stmt = connection.createStatement()) {
                stmt.executeUpdate("DELETE FROM packed_table");
            }

            String insertSql = "INSERT INTO packed_table(key, data) VALUES (?, ?)";
            try (PreparedStatement stmt = connection.prepareStatement(insertSql)) {
                for (Map.Entry<String, PackedItem> entry : PackedData.entrySet()) {
                    String key = entry.getKey();
                    String base64 = main.packedItemToBase64(entry.getValue());
                    stmt.setString(1, key);
                    stmt.setString(2, base64);
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }

            connection.commit();
            connection.setAutoCommit(true);

        } catch (SQLException e) {
            e.printStackTrace();
            // Rolled back, so the previous rows stay and later saves start from auto-commit. When
            // connect itself failed there is no connection, and nothing to roll back.
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads every row into a new map and skips rows that fail to decode. On an SQLException it
     * returns whatever was read before the error, which may be nothing; the constructor assigns
     * the result to PackedData.
     */
    public static Map<String, PackedItem> loadPackedMap() {
        Map<String, PackedItem> map = new HashMap<>();
        try {
            connect();
            String sql = "SELECT key, data FROM packed_table";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {
                while (rs.next()) {
                    String key = rs.getString("key");
                    String base64 = rs.getString("data");
                    PackedItem pi = main.base64ToPackedItem(base64);
                    if (pi != null) {
                        map.put(key, pi);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Holds one configured head: its name, which also serves as the stored key, a template stack,
     * and its food values and effects. The field initializer for effect is replaced by the
     * constructor argument.
     */
    public static class HeadData{

        public String name;

        public ItemStack item;

        public int nutrition;

        public  int saturation;

        public List<EffectTimePower> effect = new ArrayList<>();

        public HeadData(String name, ItemStack item, int nutrition, int saturation, List<EffectTimePower> effect){
            this.name = name;
            this.item = item;
            this.effect = effect;
            this.nutrition = nutrition;
            this.saturation = saturation;
        }
    }

    /**
     * Holds food data for either a plain material or a custom item; type is the configured
     * material, and effectPlayer is null when no known customEffect was set.
     */
    public static class ItemData{

        public Material type;

        public int nutrition;

        public int saturation;

        public List<EffectTimePower> effect;

        public int damage;

        public Consumer<Player> effectPlayer;

        public ItemData(Material type, int nutrition, int saturation, List<EffectTimePower> effect, int damage, Consumer<Player> effectPlayer){
            this.type = type;
            this.effect = effect;
            this.nutrition = nutrition;
            this.saturation = saturation;
            this.damage = damage;
            this.effectPlayer = effectPlayer;
        }
    }

    /**
     * Holds the type, time and power values exactly as parsed from one effect line, with no unit
     * conversion here.
     */
    public static class EffectTimePower {
        public PotionEffectType effect;
        public int time;
        public int power;

        public EffectTimePower(PotionEffectType effect, int time, int power) {
            this.effect = effect;
            this.time = time;
            this.power = power;
        }
    }

    /**
     * Holds one desk recipe; which input and output stacks it gets depends on type, as
     * loadRecipeForDesk sets out.
     */
    public static class RecipeDESK{

        public String name;

        public int type;

        public int ex;

        public List<ItemStack> input;

        public List<ItemStack> output;

        public RecipeDESK(String name, int type, int ex,  List<ItemStack> input, List<ItemStack> output){
            this.name = name;
            this.type = type;
            this.input = input;
            this.output = output;
            this.ex = ex;
        }
    }

    /**
     * Implements Serializable, but it is stored through the field-by-field writes in
     * packedItemToBase64, not by writing the whole object.
     */
    public static class PackedItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public ItemStack[] displayItems;
        public String type;
        public DrayRender.DrayType drayType;

        public PackedItem(ItemStack[] displayItems, String type, DrayRender.DrayType drayType){
            this.displayItems = displayItems;
            this.type = type;
            this.drayType = drayType;
        }
    }
}
