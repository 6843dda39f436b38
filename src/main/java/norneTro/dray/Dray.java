/*
 * Keeps a registry of tray blocks in the static blockItemsList and saves it to an SQLite file
 * under the plugin's data folder. Each entry is a BlockItems that pairs a world block with a
 * DrayType and an array of slots. The constructor must run first, because it sets the shared
 * plugin, messages and connection and then creates the table and loads the saved trays. Player
 * actions can add one item per click, take the top item back, pack all slots into one keyed result
 * item or unpack it, change the type, or break the tray, and each action redraws the tray through
 * DrayRender. A save writes one Base64 row per tray that holds only slot 0, and a load expands
 * that item again through craftingItem.
 */
package norneTro.dray;

import norneTro.NorneTro;
import norneTro.ItemLibrary;
import norneTro.Messages;
import norneTro.itemManager.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * The methods are static, and only the constructor sets them up, so the storage methods and
 * craftingItem depend on a Dray having been constructed first to set plugin, dbFile and
 * connection.
 */
public class Dray implements Listener {


    static File dbFile;
    /**
     * One shared JDBC connection; connect opens it and every query in this class reuses it.
     */
    static Connection connection;
    static Plugin plugin;
    static YamlConfiguration messages;


    static List<List<ItemStack>> recipes = new ArrayList<>();

    public static List<BlockItems> blockItems = new ArrayList<>();

    /**
     * The live registry of placed trays, which DrayListener also reads directly. Every lookup
     * scans it in order and stops at the first entry whose block matches.
     */
    static List<BlockItems> blockItemsList = new ArrayList<>();

    /**
     * The order here matters. The table must exist before loadAllBlocks selects from it.
     * loadAllBlocks also needs plugin to be set, because it calls craftingItem, which builds
     * NamespacedKeys from plugin. If connect throws an SQLException, the table and the load are
     * both skipped and the registry stays empty.
     */
    public Dray(Plugin plugin) {

        Dray.plugin = plugin;

        Messages.sendLoggerMessage("init", java.util.Map.of("component", "Drays"));

        messages = Messages.getMessages();

        // mkdirs also creates any missing parent folders.
        File databaseFolder = new File(plugin.getDataFolder(), "database");
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }
        dbFile = new File(databaseFolder, "Drays.db");
        try {
            connect();
            createTable();
            loadAllBlocks();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    // Если клетка с кухонной утварью
    public static boolean isDrayBlock(Block block) {
        // Block equality compares world and coordinates, so any Block handle for the same position
        // matches.
        for (BlockItems b : blockItemsList) {
            if (b.block.equals(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs craftingItem on each tray whose slot array has more than one entry. A tray without a
     * keyed result is packed, and a tray holding one is unpacked. Packing puts all contents into
     * slot 0, which is the only slot saveAllBlocks writes.
     */
    public static void crafts() {
        for (BlockItems blockItem : blockItemsList) {
            if(blockItem.items.length > 1) {
                craftingItem(blockItem.block, null);
            }
        }
    }

    // ------------------Запись и чтение такбы--------------

    // Подключение к базе (создание файла если нет)
    public static void connect() throws SQLException {
        if (connection != null && !connection.isClosed()) {
            return; // уже подключено
        }

        // The sqlite JDBC URL uses the absolute file path, so the store does not depend on the
        // server's working directory.
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    // Создаём таблицу, если её нет
    public static void createTable() {
        // The data column holds one Base64-encoded StoredDray per tray. The id column is never
        // read back and only gives each row a key.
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

    // Сохраняем список блоков в базу как StoredDray
    public static void saveAllBlocks() {
        // Rewrites the whole table in one transaction: every old row is deleted, then one row per
        // registry entry is inserted in a single batch. For example, three trays give three
        // inserts and one executeBatch.
        try {
            connection.setAutoCommit(false);
            try (Statement stmt = connection.createStatement()) {
                stmt.executeUpdate("DELETE FROM block_table");
            }
            String sql = "INSERT INTO block_table(data) VALUES (?);";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (BlockItems bi : blockItemsList) {
                    StoredDray sd = new StoredDray();
                    sd.location = blockToString(bi.block);
                    sd.drayType = bi.drayType.toString();

                    // Сохраняем только первый предмет (результат крафта)
                    ItemStack result = bi.items[0];
                    // An empty slot 0 leaves itemsBase64 null. loadAllBlocks then passes that null
                    // to deserializeItem, which fails inside its catch and gives a null result.
                    if (result != null) {
                        sd.itemsBase64 = serializeItem(result);
                    }

                    String base64 = objectToBase64(sd);
                    stmt.setString(1, base64);
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
            // All render displays are removed after the batch has run and before the commit.
            DrayRender.removeAllDisplays();
            connection.commit(); // транзакция
            // Auto-commit is turned back on so that later statements on the shared connection
            // commit by themselves again.
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
            // The transaction is rolled back, so the previous save stays and the connection is
            // left in auto-commit.
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
        }
    }

    // Деерилиализация
    public static Object base64ToObject(String base64) {
        try {
            // Reverses objectToBase64 using standard Java serialization. A malformed Base64 string
            // makes the decoder throw IllegalArgumentException, which this catch does not cover,
            // so it reaches the caller.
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

    // Загрузка всех блоков из БД
    public static void loadAllBlocks() {
        // Clearing first means a reload replaces the registry instead of adding duplicate entries.
        blockItemsList.clear();
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT data FROM block_table")) {

            while (rs.next()) {
                // A row that fails to decode, or names an unknown type, is printed and skipped
                // here, so the later rows are still read.
                try {
                    // If base64ToObject returns null, reading sd.location throws, and the per-row
                    // catch handles it.
                    StoredDray sd = (StoredDray) base64ToObject(rs.getString("data"));

                    Block block = stringToBlock(sd.location);
                    // A row whose world is not loaded, or whose location does not have four parts,
                    // is skipped here.
                    if (block == null) continue;

                    ItemStack result = deserializeItem(sd.itemsBase64);
                    DrayRender.DrayType type = DrayRender.DrayType.valueOf(sd.drayType);

                    // создаём массив с нужной вместимостью
                    ItemStack[] items = new ItemStack[type.maxItems];
                    items[0] = result; // только результат

                    BlockItems bi = new BlockItems(block, type, items);
                    blockItemsList.add(bi);
                    // craftingItem finds the keyed result in slot 0 and, since the other slots are
                    // null, replaces the array with the packed contents, so the tray comes back
                    // unpacked. An item without the key goes to the packing branch instead.
                    craftingItem(bi.block, null);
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
     * Uses Bukkit's object stream so the ItemStack and its metadata go through Bukkit's
     * configuration serialization. Any failure is printed and returns null.
     */
    public static String serializeItem(ItemStack item) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BukkitObjectOutputStream oos = new BukkitObjectOutputStream(baos);
            oos.writeObject(item);
            oos.close();
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses serializeItem. A null or malformed string, or a decoded object that is not an
     * ItemStack, ends in the catch and returns null.
     */
    public static ItemStack deserializeItem(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(data));
            return (ItemStack) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain Java serialization, used for StoredDray rows. Unlike the other helpers, a failure
     * prints nothing and just returns null.
     */
    public static String objectToBase64(Object o) {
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

    /**
     * Builds a location key of the form world:x:y:z. For example, a block at 10, 64, -3 in a world
     * named world gives world:10:64:-3, and stringToBlock parses it back.
     */
    public static String blockToString(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }

    public static Block stringToBlock(String str) {
        try {
            // A world name that contains a colon splits into more than four parts and so returns
            // null.
            String[] parts = str.split(":");
            if (parts.length != 4) return null;
            // Bukkit.getWorld returns null for an unknown or unloaded world, so trays in such a
            // world are not restored.
            World world = Bukkit.getWorld(parts[0]);
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            if (world == null) return null;
            return world.getBlockAt(x, y, z);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Если устанавлили поднос в основную руку
    public static void newDray(Block block, Player player) {
        // The scan stops at the first matching entry. Placing a tray on a block that is already
        // registered only sends the cake-stand message and leaves the registry unchanged.
        BlockItems bi = null;
        for (BlockItems b : blockItemsList) {
            if (b.block.equals(block)) {
                bi = b;
                // Если на клетке уже стоит подставка для торта то даем соответствующее сообщение если нет то наоборот
                Messages.sendMiniActionMessage(player, "drayPlacedCakeStand", null);
                break;
            }
        }
        if (bi == null) {
            // A new tray always gets five AIR slots, whatever RESULT's maxItems is. addItem still
            // stops filling at the type's maxItems.
            ItemStack[] items = new ItemStack[5];
            for (int i = 0; i < 5; i++) {
                items[i] = new ItemStack(Material.AIR);
            }
            bi = new Dray.BlockItems(block, DrayRender.DrayType.RESULT, items);
            blockItemsList.add(bi);
            Messages.sendMiniActionMessage(player, "drayPlacedSuccess", null);
            DrayRender.updateBlockRender(bi);
        }
    }

    // Если нажали по клетке предмет
    public static void addItem(Block block, Player player, ItemStack item) {
        // Проверка допустимости предмета
        if (!NorneTro.config.getBoolean("drayAllowTheAdditionOfExtraneousBlocks") && main.getItem(item) == null) {
            // Reached when extraneous items are not allowed and main.getItem finds no library
            // entry for the item; nothing is placed and nothing is taken from the hand.
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1F, 1F);
            return;
        }


        // A click on a block with no registered tray passes through the loop and does nothing.
        for (BlockItems bi : blockItemsList) {
            if (bi.block.equals(block)) {

                // Добавляем предмет в первый свободный слот
                for (int i = 0; i < bi.items.length; i++) {
                    // Stops at maxItems, even when the array is larger than the type's capacity.
                    if (bi.drayType.maxItems <= i) {
                        return;
                    }
                    // The first null or AIR slot below the cap takes the item, so slots fill from
                    // index 0 upward.
                    if (bi.items[i] == null || bi.items[i].getType() == Material.AIR) {
                        if (item.getType() == Material.CAKE) {
                            // A vanilla cake is stored as the MainCake head from the library, not
                            // as the cake itself.
                            bi.items[i] = main.getHeadStack("MainCake");
                        } else {
                            bi.items[i] = item.clone();
                        }
                        // Each slot stores only one unit. For example, clicking with a stack of 16
                        // places 1 item and leaves 15 in the hand.
                        bi.items[i].setAmount(1);
                        // звук и анимация
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1F, 1.2F);

                        ItemStack hand = player.getInventory().getItemInMainHand();
                        // A creative player keeps the stack. Otherwise one unit is taken from the
                        // main hand, and a hand that reaches zero is cleared.
                        if (hand != null && hand.getType() != Material.AIR && player.getGameMode() != GameMode.CREATIVE) {
                            hand.setAmount(hand.getAmount() - 1);
                            if (hand.getAmount() <= 0) {
                                player.getInventory().setItemInMainHand(null);
                            } else {
                                player.getInventory().setItemInMainHand(hand);
                            }
                        }
                        return;
                    }
                }

                // Если все слоты заняты
                DrayRender.updateBlockRender(bi);
                // Reached only when every array slot below the cap is filled. Finding a slot index
                // at or beyond the cap ends the method earlier, without this message.
                Messages.sendMiniActionMessage(player, "drayAllSlotsOccupied", java.util.Map.of("value", bi.drayType.maxItems));
                return;
            }
        }
    }

    /**
     * Positions are compared as world:x:y:z strings. Breaking a block that is not registered
     * leaves the event untouched.
     */
    public static void destroyDray(Block block, Player player, BlockBreakEvent e) {
        Iterator<BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {
            BlockItems bi = iterator.next();
            if (blockToString(block).equals(blockToString(bi.block))) {
                for (ItemStack item : bi.items) {
                    if (item != null && item.getType() != Material.AIR) {
                        SkullMeta meta = null;
                        // Only player heads are read as SkullMeta. A head whose display name is
                        // CAKE drops as a vanilla cake, and every other non-air item drops as it
                        // is.
                        if (item.getType() == Material.PLAYER_HEAD) meta = (SkullMeta) item.getItemMeta();
                        if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                            // Если предмет головой с именем CAKE — выбрасываем vanilla-торт
                            player.getWorld().dropItemNaturally(
                                    block.getLocation().add(0.5, 1, 0.5),
                                    new ItemStack(Material.CAKE)
                            );
                        } else {
                            // Любой другой предмет выбрасываем как есть
                            player.getWorld().dropItemNaturally(
                                    block.getLocation().add(0.5, 1, 0.5),
                                    item
                            );
                        }
                    }
                }

                // Очищаем дисплеи
                DrayRender.removeBlockDisplays(block);

                // Удаляем BlockItems из списка
                iterator.remove();

                // Отменяем стандартное дропание блока
                e.setDropItems(false);
                // Experience is set to zero along with the vanilla drops, so breaking gives only
                // the stored items and the tray item dropped below.
                e.setExpToDrop(0);

                // Дропаем кастомный блок подноса
                block.getWorld().dropItemNaturally(
                        block.getLocation().add(0.5, 0, 0.5),
                        ItemLibrary.getDray()
                );

                // Звук разрушения блока
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1f, 1f);
                // Returning after the first match means only one registry entry for this position
                // is removed.
                return;
            }
        }
    }

    /**
     * Called after drayType changes. Slots at or beyond the new maxItems are dropped above the
     * block and set to null, while the array keeps its length. For example, five slots and a new
     * maxItems of 3 drop slots 3 and 4 and keep slots 0 to 2.
     */
    public static void cleanupAfterTypeChange(BlockItems bi) {
        DrayRender.getDisplayBlock(bi.block);

        // Дропаем предметы, которые не помещаются в новый тип
        int newSize = bi.drayType.maxItems;
        for (int i = newSize; i < bi.items.length; i++) {
            ItemStack item = bi.items[i];
            if (item != null && item.getType() != Material.AIR) {
                bi.block.getWorld().dropItemNaturally(
                        bi.block.getLocation().add(0.5, 1, 0.5),
                        item
                );
                bi.items[i] = null;
            }

        }
    }


    /**
     * Takes one unit from the highest filled slot and gives it to the player, or drops it into the
     * world when the inventory has no empty slot, then redraws the tray.
     */
    public static void dropItem(Block block, Player player) {
        for (BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;

            DrayRender.DisplayBlock db = DrayRender.getDisplayBlock(block);
            // If there is no DisplayBlock, the method ends before any item is taken.
            if (db == null) return;

            // Ищем наверхний предмет
            int lastSlot = -1;
            // Scanning from the end finds the most recently filled slot, because addItem fills
            // from index 0 up.
            for (int i = bi.items.length - 1; i >= 0; i--) {
                ItemStack item = bi.items[i];
                if (item != null && item.getType() != Material.AIR && item.getAmount() > 0) {
                    lastSlot = i;
                    break;
                }
            }
            if (lastSlot == -1) return;

            ItemStack slotItem = bi.items[lastSlot];
            ItemStack oneItem = slotItem.clone();
            oneItem.setAmount(1);

            boolean dropped = false;

            // Если инвентарь полный
            if (player.getInventory().firstEmpty() == -1) {
                // звук выбрасывания
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1F, 1.2F);

                // Дропаем предмет в мир
                SkullMeta meta = null;
                // A PLAYER_HEAD named CAKE is handed out as one vanilla cake, whatever its stack
                // size.
                if (slotItem.getType() == Material.PLAYER_HEAD) meta = (SkullMeta) slotItem.getItemMeta();
                if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                    player.getWorld().dropItemNaturally(
                            block.getLocation().add(0.5, 1, 0.5),
                            new ItemStack(Material.CAKE)
                    );
                } else {
                    player.getWorld().dropItemNaturally(
                            block.getLocation().add(0.5, 1, 0.5),
                            oneItem
                    );
                }
                dropped = true;

            } else {
                // Инвентарь есть, добавляем к игроку
                SkullMeta meta = null;
                if (slotItem.getType() == Material.PLAYER_HEAD) meta = (SkullMeta) slotItem.getItemMeta();
                if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                    player.getInventory().addItem(new ItemStack(Material.CAKE));
                } else {
                    // firstEmpty only shows that one free slot exists. Inventory addItem may also
                    // merge the unit into an existing similar stack.
                    player.getInventory().addItem(oneItem);
                }
                dropped = true;
            }

            if (dropped) {
                // For example, a slot holding 3 becomes 2. A slot holding 1 becomes AIR, and the
                // display entity at the same index is removed and set to null, which keeps display
                // indices matched to slot indices.
                int newAmount = slotItem.getAmount() - 1;
                if (newAmount > 0) {
                    slotItem.setAmount(newAmount);
                } else {
                    bi.items[lastSlot] = new ItemStack(Material.AIR);
                    // удаляем дисплей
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
     * Switches a tray between two states. If no slot holds an item whose keyDray tag starts with
     * DRAY:KEY:, the slots are packed. A result item is built, main.addPackedItem stores the slots
     * and returns the key written into the result's tag, and the tray becomes RESULT holding only
     * that item. If such an item exists and every other slot is empty, main.getPackedItem brings
     * back the stored type and items.
     */
    public static void craftingItem(Block block, Player player) {
        for (BlockItems bi : blockItemsList) {

            if (!bi.block.equals(block)) continue;

            // Ищем RESULT в bi.items
            boolean isResultPresent = false;
            ItemStack resultItem = null;

            for (ItemStack item : bi.items) {
                // Null slots and items without meta, such as AIR, cannot carry the tag, so they
                // are skipped.
                if(item == null || item.getItemMeta() == null){
                    continue;
                }
                ItemMeta meta = item.getItemMeta();
                String value = meta.getPersistentDataContainer()
                        .get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);

                if (value != null && value.startsWith("DRAY:KEY:")) {
                    isResultPresent = true;
                    resultItem = item;
                    break;
                }
            }
            // Если созданного в кухонной утвари блюда нет
            if (!isResultPresent) {

                // When extraneous blocks are not allowed, packing needs every slot to be a library
                // item; one unknown slot cancels the whole craft.
                if(!NorneTro.config.getBoolean("dishAllowTheAdditionOfExtraneousBlocks")) {
                    for (ItemStack it : bi.items) {
                        if (main.getItem(it) == null) {
                            return;
                        }
                    }
                }

                ItemStack result;

                // The result's look comes from the type's HEAD library stack when it exists,
                // otherwise from a clone of slot 0.
                if (bi.drayType.HEAD == null) {
                    // Если HEAD нет, берём первый предмет и клонируем
                    result = bi.items[0].clone();
                } else {
                    // Если HEAD есть, берём его из библиотеки
                    ItemStack headStack = main.getHeadStack(bi.drayType.HEAD);

                    if (headStack != null) {
                        // Если в библиотеке есть предмет — берём
                        result = headStack;
                    } else {
                        // Если нет, клонируем первый предмет
                        result = bi.items[0].clone();
                    }
                }

                ItemMeta resultMeta = result.getItemMeta();

                if (resultMeta != null) {
                    resultMeta.setDisplayName("§6Упакоованный " + bi.drayType.name); // Название
                    // addPackedItem receives the slots and the type before either is replaced, so
                    // the key refers to the contents and type as they were before packing.
                    String key = main.addPackedItem(bi.items, "RESULT", bi.drayType);
                    resultMeta.getPersistentDataContainer().set(
                            new NamespacedKey(plugin, "keyDray"),
                            PersistentDataType.STRING,
                            key
                    );

                    // Генерация Lore

                    resultMeta.lore(LoreManager.generateLore(bi.items, bi.drayType, messages));
                }

                result.setItemMeta(resultMeta);

                // --- Заменяем все предметы бывшей утвари результатом ---

                // Обновляем DrayType на RESULT
                bi.drayType = DrayRender.DrayType.RESULT;

                // Очищаем все слоты и добавляем только новый результат
                ItemStack[] newItems = new ItemStack[bi.drayType.maxItems]; // размер массива соответствует типу сразу
                newItems[0] = result; // первый предмет — результат
                for (int i = 1; i < newItems.length; i++) {
                    newItems[i] = null; // остальные слоты пустые
                }
                // The new array is sized by RESULT's maxItems, so after this the old contents can
                // only be reached through the packed key.
                bi.items = newItems; // обновляем массив

                // Обновляем визуал
                DrayRender.updateBlockRender(bi);
                DrayRender.refreshBlock(block);

            } else {
                // RESULT уже есть в bi.items -> раскрываем
                String key = resultItem.getItemMeta()
                        .getPersistentDataContainer()
                        .get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);


                // Проверяем что других предметов нет
                for (ItemStack it : bi.items) {
                    // Unpacking needs the tray to hold nothing but the result. The array is
                    // replaced as a whole, so any other item would be discarded.
                    if (it == null || it.equals(resultItem) || it.getType() == Material.AIR) continue;
                    // есть другие предметы - выходим
                    return;
                }

                // Получаем упакованные данные
                main.PackedItem item = main.getPackedItem(key);
                // An unknown key leaves the tray as it is.
                if (item == null) return;

                // Сохраняем тип в bi
                bi.drayType = item.drayType;

                // Перезаписываем массив items под размер из упакованного предмета
                bi.items = new ItemStack[item.displayItems.length];

                // Сначала очищаем все слоты
                for (int i = 1; i < bi.items.length; i++) bi.items[i] = null;

                // Переносим предметы из упакованного
                for (int i = 0; i < item.displayItems.length; i++) {
                    // The items are cloned, so the tray does not share ItemStack objects with the
                    // stored packed entry.
                    bi.items[i] = item.displayItems[i] != null ? item.displayItems[i].clone() : null;
                }
                DrayRender.updateBlockRender(bi);

                DrayRender.refreshBlock(block);
            }

            DrayRender.refreshBlock(block);
        }
    }



    // Сохраняемая структура
    public static class StoredDray implements Serializable {
        /**
         * Holds blockToString's world:x:y:z form.
         */
        public String location;      // строка блока
        public String drayType; // тип блока (крафт/хранение/пассивный)
        /**
         * Holds only slot 0, encoded by serializeItem, and is null when that slot was empty.
         */
        public String itemsBase64;           // текущие предметы на блоке
    }

    // Runtime-структура
    public static class BlockItems implements Serializable {

        private static final long serialVersionUID = 1L;

        public transient Block block; // transient, чтобы не пытался сериализовать блок
        public ItemStack[] items;
        public DrayRender.DrayType drayType;
        public List<ItemStack> supplements = new ArrayList<>();
        public transient Transformation[] itemTransforms; // тоже transient, можно восстановить при необходимости

        // Для восстановления block после десериализации
        private String worldName;
        /**
         * Set from the block in the constructor; they keep their default values when the block is
         * null.
         */
        private int x, y, z;

        public BlockItems(Block block, DrayRender.DrayType type, ItemStack[] items) {
            this.block = block;
            this.drayType = type;
            this.items = items;

            // Сохраняем координаты и мир
            if (block != null) {
                this.worldName = block.getWorld().getName();
                this.x = block.getX();
                this.y = block.getY();
                this.z = block.getZ();
            }

            // Инициализация трансформаций
            this.itemTransforms = new Transformation[type.maxItems];
            // Each slot takes the type's transform at the same index and falls back to
            // transforms[0] past the end. For example, maxItems 4 with two transforms gives t0,
            // t1, t0, t0. Any type with maxItems above zero therefore needs at least one
            // transform.
            for (int i = 0; i < type.maxItems; i++) {
                this.itemTransforms[i] = i < type.transforms.length ? type.transforms[i] : type.transforms[0];
            }
        }

    }


    // Если посапшеный блок находится в массиве кухоннхи блоков то возвращает true в противном случаяе false
    public static boolean isDray(Block block) {
        // Unlike isDrayBlock, this accepts null and compares Locations, which include the world
        // and the exact coordinates.
        if (block == null) return false;

        for (BlockItems bi : blockItemsList) {
            if (bi.block.getLocation().equals(block.getLocation())) {
                return true;
            }
        }

        return false;
    }

    public static void update() {
        // Reloads the messages from Messages.getMessages so that lore generated after this uses
        // the current configuration.
        messages = Messages.getMessages();
    }

}
