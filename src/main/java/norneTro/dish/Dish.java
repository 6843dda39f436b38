/*
 * Keeps an in-memory list of dish blocks and stores it in a SQLite file in the plugin's database
 * folder. The constructor connects, creates the table and loads each stored row into
 * blockItemsList, rebuilding that dish's render. saveAllBlocks packs every dish and rewrites the
 * whole table in one transaction. Placing, eating, dropping from and destroying dishes each find
 * their entry in the shared static list. craftingItem switches a dish between loose slot items and
 * one packed item whose key points into main's packed-item store. All state is static, so the
 * constructor must run before any other method touches connection or plugin.
 */
package norneTro.dish;

import norneTro.NorneTro;
import norneTro.Messages;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;
import norneTro.dray.LoreManager;
import norneTro.itemManager.main;
import norneTro.oven.Oven;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Transformation;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class Dish implements Listener {

    /**
     * Static and set by the constructor; methods that use it before a Dish is built hit a null.
     */
    static File dbFile;
    static Connection connection;
    static Plugin plugin;
    static YamlConfiguration messages;

    /**
     * One entry per dish block, searched linearly by block, location or location string;
     * DishListener also reads it directly.
     */
    public static List<Dray.BlockItems> blockItemsList = new ArrayList<>();

    public Dish(Plugin plugin) {
        Dish.plugin = plugin;
        Messages.sendLoggerMessage("init", Map.of("component", "Dishes"));
        messages = Messages.getMessages();

        // mkdirs also creates missing parent folders, so the SQLite file can be opened in the next
        // steps.
        File folder = new File(plugin.getDataFolder(), "database");
        if (!folder.exists()) folder.mkdirs();

        dbFile = new File(folder, "Dishes.db");

        // Only connect can throw SQLException here, since createTable and loadAllBlocks print
        // their own errors; a failed connect therefore skips table creation and loading.
        try {
            connect();
            createTable();
            loadAllBlocks();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void connect() throws SQLException {
        // Reuses an open connection, so calling connect again does not open a second handle to the
        // file.
        if (connection != null && !connection.isClosed()) return;

        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    public static void createTable() {
        // Each row holds one Base64 serialized StoredDray in data; the id is never read back.
        String sql = """
            CREATE TABLE IF NOT EXISTS block_table (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                data TEXT NOT NULL
            );
            """;

        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveAllBlocks() {
        try {
            // The delete and all inserts share one transaction, so if a step throws the old rows
            // are kept by the rollback below.
            connection.setAutoCommit(false);

            try (Statement stmt = connection.createStatement()) {
                stmt.executeUpdate("DELETE FROM block_table");
            }

            String sql = "INSERT INTO block_table(data) VALUES (?);";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {

                for (Dray.BlockItems bi : blockItemsList) {

                    // Packs the dish first so slot 0 holds the single packed item; only slot 0 is
                    // written, so loose items in other slots are not stored.
                    craftingItem(bi.block);

                    Dray.StoredDray sd = new Dray.StoredDray();

                    sd.location = blockToString(bi.block);
                    sd.drayType = bi.drayType.toString();

                    ItemStack result = bi.items[0];
                    // With an empty slot 0, itemsBase64 keeps whatever StoredDray gives it by
                    // default.
                    if (result != null)
                        sd.itemsBase64 = serializeItem(result);

                    // objectToBase64 returns null on failure, and a null in the NOT NULL data
                    // column makes the batch fail and the save roll back.
                    String base64 = objectToBase64(sd);

                    stmt.setString(1, base64);
                    stmt.addBatch();
                }

                stmt.executeBatch();
            }

            // Displays are removed before the commit. An exception that stops this method rolls
            // the transaction back and turns auto-commit on again.
            DrayRender.removeAllDisplays();
            connection.commit();
            // Auto-commit is turned on again so later single statements commit at once.
            connection.setAutoCommit(true);

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
        }
    }


    // ============================ BASE64 ============================

    public static Object base64ToObject(String base64) {
        // Plain Java deserialization; an I/O error or unknown class prints the trace and yields
        // null, which the caller's per-row catch then absorbs when reading its fields.
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ============================ LOADING ============================

    public static void loadAllBlocks() {
        // Clearing first means a second call replaces the list instead of adding duplicates.
        blockItemsList.clear();

        try (
                Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT data FROM block_table")
        ) {
            while (rs.next()) {
                // A row that cannot be read back, or names an unknown dish type, is printed and
                // skipped here, so the later rows are still loaded.
                try {
                    Dray.StoredDray sd = (Dray.StoredDray) base64ToObject(rs.getString("data"));

                    Block block = stringToBlock(sd.location);
                    // A missing world or malformed location skips the row; only a parse error is
                    // printed, by stringToBlock.
                    if (block == null) continue;

                    ItemStack result = deserializeItem(sd.itemsBase64);

                    DrayRender.DrayType type = DrayRender.DrayType.valueOf(sd.drayType);

                    // The array is sized by the type's maxItems and only slot 0 is filled, the
                    // rest stay null until craftingItem unpacks.
                    ItemStack[] items = new ItemStack[type.maxItems];
                    items[0] = result;

                    Dray.BlockItems bi = new Dray.BlockItems(block, type, items);
                    blockItemsList.add(bi);

                    // Slot 0 holds a keyed packed item, so craftingItem unpacks it back into its
                    // stored items and type, provided main still knows the key.
                    craftingItem(bi.block);
                    DrayRender.updateBlockRender(bi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bukkit's object streams are used because ItemStack is written through Bukkit's configuration
     * serialization; any failure prints and returns null.
     */
    public static String serializeItem(ItemStack item) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BukkitObjectOutputStream oos = new BukkitObjectOutputStream(baos);
            oos.writeObject(item); // сериализация ItemStack через Bukkit
            oos.close();
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ItemStack deserializeItem(String base64) {
        try {
            // A null or malformed string throws inside the try, so the method returns null instead
            // of failing the caller.
            byte[] data = Base64.getDecoder().decode(base64);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(data));
            return (ItemStack) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ============================ UTIL ============================

    public static String objectToBase64(Object o) {
        // Unlike the other converters this prints nothing on failure and just returns null.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            oos.close();
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public static String blockToString(Block block) {
        // Produces "world:x:y:z", for example "world:10:64:-3"; a world name containing ':' splits
        // into more than four parts and is rejected by stringToBlock.
        return block.getWorld().getName() + ":" +
                block.getX() + ":" +
                block.getY() + ":" +
                block.getZ();
    }

    public static Block stringToBlock(String str) {
        try {
            String[] parts = str.split(":");
            // Wrong part count returns null quietly, while a non-numeric coordinate throws below
            // and is printed.
            if (parts.length != 4) return null;

            World world = Bukkit.getWorld(parts[0]);
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);

            // The world is checked only after the numbers parse, so an unloaded world gives null
            // without a trace.
            if (world == null) return null;

            return world.getBlockAt(x, y, z);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isDish(Block block) {
        for (Dray.BlockItems bi : blockItemsList) {
            // Location equality covers world and coordinates, so any Block object at the same spot
            // matches.
            if (bi.block.getLocation().equals(block.getLocation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same location match as isDish, but returns the entry itself, or null when the block is not a
     * dish.
     */
    public static Dray.BlockItems getDish(Block block){
        for (Dray.BlockItems bi : blockItemsList){
            if (bi.block.getLocation().equals(block.getLocation())){
                return bi;
            }
        }
        return null;
    }

    public static void placeDish(Block block, ItemStack item, Player player){
        // проверка на существование dray
        Dray.BlockItems bi = null;
        for (Dray.BlockItems b: blockItemsList){
            // An existing dish at the target makes the whole method a no-op, and the player keeps
            // the item.
            if(b.block.equals(block)){
                bi = b;
                break;
            }
        }
        if (bi == null){
            // Five AIR slots start the dish; slot 0 then gets a copy of the held packed item.
            ItemStack[] items = new ItemStack[5];
            for (int i =0; i<5; i++){
                items[i] = new ItemStack(Material.AIR);
            }
            bi = new Dray.BlockItems(block,DrayRender.DrayType.RESULT, items);
            bi.items[0] = item.clone();
            blockItemsList.add(bi);
            // Slot 0 carries a keyDray key, so craftingItem unpacks it, replacing type and slots
            // with the stored ones.
            craftingItem(bi.block);

            if (bi.block.getType() == Material.AIR) {
                // A barrier fills an empty spot so the dish has a solid block to click;
                // destroyDish turns it back into air.
                bi.block.setType(Material.BARRIER);
            }
            DrayRender.updateBlockRender(bi);
            ItemStack itemInv = player.getItemInHand();
            // Takes exactly one item from the hand: a stack of 3 becomes 2, a single item empties
            // the hand.
            if (itemInv.getAmount() > 1) {
                itemInv.setAmount(itemInv.getAmount() - 1);
                player.setItemInHand(itemInv);
            }else{
                player.setItemInHand(new ItemStack(Material.AIR));
            }
        }
    }

    public static void destroyDish(Block block, Player player) {

        Iterator<Dray.BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {

            Dray.BlockItems bi = iterator.next();

            // Matches by "world:x:y:z" string, so any Block object at that position counts.
            if (!blockToString(block).equals(blockToString(bi.block))) continue;

            // --- выбрасываем последний непустой слот ---
            dropItem(bi.block,player,true);

            // удаляем отображения
            DrayRender.removeBlockDisplays(block);

            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is being walked.
            iterator.remove();
            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1f, 1f);
            if(bi.block.getType() == Material.BARRIER){
                bi.block.setType(Material.AIR);
            }
            // The block directly below is handed to Oven.destroyOvenDish after the dish is gone.
            Block ovenBlock = bi.block.getWorld().getBlockAt(bi.block.getLocation().add(0,-1,0));
            Oven.destroyOvenDish(ovenBlock);
            // Returns after the first match, so at most one entry is removed per call.
            return;
        }
    }


    public static void eatDish(Block block, Player player) {

        for (Dray.BlockItems bi : blockItemsList) {

            if (!bi.block.equals(block)) continue;

            // Walks from the last slot down, so the highest-index filled slot is eaten first.
            for (int i = bi.items.length - 1; i >= 0; i--) {

                ItemStack item = bi.items[i];
                if (item == null || item.getType() == Material.AIR) continue;

                // --- получаем данные предмета ---
                main.ItemData itemdata = null;

                // Player heads get nutrition, saturation and effects from their head data, with
                // zero damage and no callback.
                if (item.getType() != Material.PLAYER_HEAD) {
                    itemdata = main.getItem(item);
                } else {
                    main.HeadData headData = main.getHeadData(item);
                    if (headData != null) {
                        itemdata = new main.ItemData(
                                item.getType(),
                                headData.nutrition,
                                headData.saturation,
                                headData.effect,
                                0,
                                null
                        );
                    }
                }

                // если предмет не определён — выбрасываем и выходим
                if (itemdata == null) {
                    dropItem(block,player,false);
                    return;
                }

                // --- применяем эффекты ---
                player.damage(itemdata.damage);

                if (itemdata.effectPlayer != null) {
                    itemdata.effectPlayer.accept(player);
                }

                // Food and saturation are both capped at 20: food 18 plus nutrition 6 gives 20,
                // not 24.
                player.setFoodLevel(Math.min(20, player.getFoodLevel() + itemdata.nutrition));
                player.setSaturation(Math.min(20f, player.getSaturation() + itemdata.saturation));

                for (main.EffectTimePower eff : itemdata.effect) {
                    player.addPotionEffect(new PotionEffect(
                            eff.effect,
                            eff.time,
                            eff.power
                    ));
                }

                // --- эффекты частиц и звук ---
                player.getWorld().spawnParticle(
                        Particle.ITEM,
                        bi.block.getLocation().add(0.5, 0.5, 0.5),
                        10, 0.3, 0.3, 0.3, 0.1,
                        item
                );

                player.playSound(
                        player.getLocation(),
                        Sound.ENTITY_GENERIC_EAT,
                        1f, 1f
                );

                // --- удаляем съеденный предмет из стола ---
                bi.items[i] = null;

                // A configured value that starts with "NO", in any case, turns the particle off,
                // except NOTE. Any other value must name a Particle constant, or valueOf throws;
                // the item is already taken off the dish then.
                String particle = NorneTro.config.getString("particleOnEat").toUpperCase();
                if (!particle.startsWith("NO") || particle.equals("NOTE")) {
                    player.getWorld().spawnParticle(
                            Particle.valueOf(particle),
                            player.getLocation().add(0, 2, 0),
                            3
                    );
                }

                // обновляем рендер блока
                DrayRender.updateBlockRender(bi);

                // --- если больше ничего не осталось — ломаем блок ---
                boolean hasItems = false;
                for (ItemStack it : bi.items) {
                    if (it != null && it.getType() != Material.AIR) {
                        hasItems = true;
                        break;
                    }
                }

                if (!hasItems) {
                    // With no filled slot left, the dish entry, its displays and any barrier are
                    // removed.
                    destroyDish(bi.block, player);
                }

                return; // важно! обрабатываем только один предмет
            }
        }
    }

    /**
     * Hands out one item from the last filled slot; pack true first lets craftingItem pack loose
     * slots into the single keyed item in slot 0.
     */
    public static void dropItem(Block block,Player player,Boolean pack){
        for (Dray.BlockItems bi: blockItemsList){
            if (!bi.block.equals(block)){
                continue;
            }
            if(pack){
                craftingItem(bi.block);
            }

            // Without a display record nothing is handed out, even if slots are filled.
            DrayRender.DisplayBlock db = DrayRender.getDisplayBlock(block);

            if (db == null){
                return;
            }

            int lastSlot = -1;

            // Searches from the end for the last slot with a real item and a positive amount.
            for (int i = bi.items.length - 1; i >= 0; i--) {
                ItemStack item = bi.items[i];
                if (item != null && item.getType() != Material.AIR && item.getAmount() > 0) {
                    lastSlot = i;
                    break;
                }
            }
            if (lastSlot == -1) return;

            // A copy with amount 1 is given, so the slot's stack is handed out one at a time.
            ItemStack slotItem = bi.items[lastSlot].clone();
            slotItem.setAmount(1);

            boolean dropped = false;

            // With a null player nothing is given and the slot is left unchanged.
            if (player != null) {
                // A full inventory gets the item dropped above the block instead of added.
                if (player.getInventory().firstEmpty() == -1) {
                    player.getWorld().dropItemNaturally(
                            block.getLocation().add(0.5, 1, 0.5),
                            slotItem
                    );
                    dropped = true;
                } else {
                    player.getInventory().addItem(slotItem);
                    dropped = true;
                }
            }

            if (dropped) {
                // Amount 3 becomes 2; amount 1 empties the slot to AIR and removes that slot's
                // display at once.
                int newAmount = bi.items[lastSlot].getAmount() - 1;
                if (newAmount > 0) {
                    bi.items[lastSlot].setAmount(newAmount);
                } else {
                    bi.items[lastSlot] = new ItemStack(Material.AIR);
                    // сразу убираем отображение этого слота
                    if (db.displays.size() > lastSlot && db.displays.get(lastSlot) != null) {
                        db.displays.get(lastSlot).remove();
                        db.displays.set(lastSlot, null);
                    }
                }
                DrayRender.refreshBlock(block);
            }
            return;
        }
    }

    /**
     * Works as a toggle: if no slot holds a keyed item it packs slot contents into one keyed
     * result, otherwise it unpacks the keyed item back into its stored slots.
     */
    public static void craftingItem(Block block){
        for (Dray.BlockItems bi: blockItemsList) {
            if (bi.block.equals(block)) {
                // проверяем есть ли в слотах RESULT предмет

                boolean isResultPresent = false;
                ItemStack resultItem = null;

                // The first slot whose keyDray value starts with "DRAY:KEY:" is taken as the
                // packed item.
                for (ItemStack item : bi.items) {
                    if (item != null) {
                        ItemMeta meta = item.getItemMeta();
                        if (meta == null) continue;

                        String value = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);
                        if (value != null && value.startsWith("DRAY:KEY:")) {
                            isResultPresent = true;
                            resultItem = item;
                            break;
                        }
                    }
                }
                // если нет RESULT
                if(!isResultPresent) {
                    // проверяем первый ли слот не пуст
                    if (bi.items[0] == null) {
                        return;
                    } else {
                        //Создаём стак
                        ItemStack result;
                        // If the dish type names a head and main has a stack for it, that head
                        // becomes the packed item; otherwise slot 0 is cloned.
                        if (bi.drayType.HEAD == null) {
                            result = bi.items[0].clone();
                        } else {
                            if (main.getHeadStack(bi.drayType.HEAD) != null) {
                                result = main.getHeadStack(bi.drayType.HEAD);
                            } else {
                                result = bi.items[0].clone();
                            }
                        }

                        ItemMeta resultMeta = result.getItemMeta();
                        if (resultMeta != null) {
                            // The name is a fixed prefix followed by the dish type's name.
                            resultMeta.setDisplayName("\u00a76\u0423\u043f\u0430\u043a\u043e\u043e\u0432\u0430\u043d\u043d\u044b\u0439 " + bi.drayType.name);
                            // addPackedItem stores the current slots and type under a key, and the
                            // key written to the item lets a later unpack find them.
                            String key = main.addPackedItem(bi.items, "RESULT", bi.drayType);
                            resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);
                            // Lore is built from the loose slots before they are replaced below.
                            resultMeta.lore(LoreManager.generateLore(bi.items, bi.drayType, Messages.messages));
                        }

                        result.setItemMeta(resultMeta);

                        // After packing the dish is of RESULT type and holds only the packed item
                        // in slot 0.
                        bi.drayType = DrayRender.DrayType.RESULT;
                        ItemStack[] newItems = new ItemStack[bi.drayType.maxItems];
                        newItems[0] = result;
                        for (int i = 1; i < newItems.length; i++) {
                            newItems[i] = null;
                        }
                        bi.items = newItems;

                        DrayRender.updateBlockRender(bi);
                        DrayRender.refreshBlock(block);
                    }

                }else {

                    ItemMeta meta = resultItem.getItemMeta();
                    String key = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"),PersistentDataType.STRING);
                    // An unknown key returns at once, leaving type and slots as they are.
                    main.PackedItem item = main.getPackedItem(key);

                    if (item == null) {
                        return;
                    } else {
                        bi.drayType = item.drayType;
                        // The array takes the stored item count rather than the type's maxItems;
                        // clones keep later slot edits from changing the stored originals.
                        bi.items = new ItemStack[item.displayItems.length];
                        for (int i = 1; i< bi.items.length;i++){
                            bi.items[i] = null;
                        }

                        for (int i = 0; i < item.displayItems.length; i++) {
                            bi.items[i] = (item.displayItems[i] != null) ? item.displayItems[i].clone() : null;
                        }
                        // Slots beyond the type's transform list reuse transforms[0]: with 3
                        // transforms and maxItems 5, slots 3 and 4 get transform 0.
                        bi.itemTransforms = new Transformation[bi.drayType.maxItems];
                        for (int i = 0; i < bi.drayType.maxItems; i++) {
                            bi.itemTransforms[i] =
                                    (i < bi.drayType.transforms.length)
                                            ? bi.drayType.transforms[i]
                                            : bi.drayType.transforms[0];
                        }
                        DrayRender.updateBlockRender(bi);
                        DrayRender.refreshBlock(block);
                    }

                }

                // Both early returns above skip this refresh.
                DrayRender.refreshBlock(block);
            }
        }
    }

    public static void update(){
        // Reloads the cached messages, the same field the constructor sets.
        messages= Messages.getMessages();
    }
}
