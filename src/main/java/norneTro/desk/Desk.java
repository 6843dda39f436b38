/*
 * Keeps desks, which are blocks holding five item slots, in a static in-memory list, stores that
 * list in an SQLite file under the plugin's data folder, and applies player actions to the slots.
 * The constructor must run first: it stores the plugin, opens the shared connection, creates the
 * table and fills the list from it, and the other static methods rely on that state. Each row
 * stores the block as a world:type:x:y:z string and each slot as a Base64-serialized ItemStack;
 * saving deletes the table's rows and rewrites every desk. Placing, taking and breaking also call
 * DeskRender so the shown items follow the slot arrays.
 */
package norneTro.desk;

import norneTro.NorneTro;
import norneTro.Messages;
import norneTro.itemManager.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * Registered as a Listener, but all behavior lives in static methods and static fields, so
 * creating another instance reruns the database setup and reload and overwrites the shared plugin
 * and messages.
 */
public class Desk implements Listener {
    static File dbFile;
    static Connection connection;
    static Plugin plugin;
    static YamlConfiguration messages;
    /**
     * Each recipe is eleven stacks: the type marker at index 0, five ingredient copies at 1 to 5
     * and five result copies at 6 to 10. craftingItem reads main.deskRecipes, not this list.
     */
    static List<List<ItemStack>> recipes=new ArrayList<>();
    /**
     * One entry per desk. It is what saveDesksToDatabase writes, and every lookup scans it in
     * order.
     */
    static List<BlockItems> blockItemsList=new ArrayList<>();

    public Desk(Plugin plugin)  {
        this.plugin=plugin;
        Messages.sendLoggerMessage("init",Map.of("component","Desks"));
        messages=Messages.getMessages();
        File databaseFolder = new File(plugin.getDataFolder(), "database");
        // The folder must exist before SQLite can create Desks.db inside it.
        if (!databaseFolder.exists()) databaseFolder.mkdirs();
        dbFile = new File(databaseFolder, "Desks.db");
        try {
            connect();
        } catch (SQLException e) {
            // A failed connection aborts construction, so no table is created and nothing is
            // loaded.
            throw new RuntimeException(e);
        }
        createBlockTable(connection);
        loadDesksFromDatabase();
    }
    /**
     * Matches with Block.equals, while isDesk compares locations and accepts null.
     */
    public static boolean isDeskBlock(Block block){
        for(BlockItems b:blockItemsList) if(b.block.equals(block)) return true;
        return false;
    }
    /**
     * Replaces the list with the table's rows. A row whose block string no longer resolves, for
     * example because its world is not loaded, is skipped, so it is absent from the list and
     * therefore from the table after the next save.
     */
    public static void loadDesksFromDatabase() {
        blockItemsList.clear();
        String sql = "SELECT * FROM block_table;";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                String blockString = rs.getString("block");
                Block block = stringToBlock(blockString);
                if (block == null) continue;

                ItemStack[] items = new ItemStack[5];
                for (int i = 0; i < 5; i++) {
                    String base64 = rs.getString("item" + (i + 1));
                    items[i] = itemFromBase64(base64);
                    // An empty column or a failed decode gives null, which becomes AIR, so loaded
                    // slots are never null.
                    if(items[i]==null) items[i]=new ItemStack(Material.AIR);
                }
                int type = rs.getInt("type");
                BlockItems bi = new BlockItems(block, items, type);
                blockItemsList.add(bi);
            }
        } catch (SQLException e) {
            // On an SQL error, the rows read so far stay in the list.
            e.printStackTrace();
        }
    }
    /**
     * Deletes all rows, then adds one batched row per desk in the list. A slot that fails to
     * encode is stored as NULL and loads back as AIR.
     */
    public static void saveDesksToDatabase() {
        if (connection == null) return;
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate("DELETE FROM block_table;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String sql = "INSERT INTO block_table (block, item1, item2, item3, item4, item5, type) VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (BlockItems bi : blockItemsList) {
                ps.setString(1, blockToString(bi.block));
                for (int i = 0; i < 5; i++) {
                    String encoded = itemToBase64(bi.items[i]);
                    ps.setString(i + 2, encoded);
                }
                ps.setInt(7, bi.type);
                ps.addBatch();
            }
            ps.executeBatch();
            // Runs only when the batch succeeds; an SQL error skips it.
            DeskRender.removeAllDisplays();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Arrays not exactly five long are ignored without notice. Ingredients and results are cloned;
     * the marker is stored as given.
     */
    public static void addRecipe(ItemStack typeMarker, ItemStack[] ingredients, ItemStack[] results){
        if(ingredients==null || results==null) return;
        if(ingredients.length!=5 || results.length!=5)  return;
        List<ItemStack> recipe=new ArrayList<>();
        recipe.add(typeMarker);
        for(ItemStack ingredient:ingredients)  recipe.add(ingredient.clone());
        for(ItemStack result:results)  recipe.add(result.clone());
        recipes.add(recipe);
    }
    /**
     * Writes line-wrapped Base64 with Base64Coder.encodeLines, which itemFromBase64 reverses with
     * decodeLines. It returns null for a null item or a write error.
     */
    public static String itemToBase64(ItemStack item) {
        if (item == null) return null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            dataOutput.writeObject(item);
            dataOutput.close();
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns null for null input or a decode error. The cast assumes the stored object is an
     * ItemStack.
     */
    public static ItemStack itemFromBase64(String base64) {
        if (base64 == null) return null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(base64));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            ItemStack item = (ItemStack) dataInput.readObject();
            dataInput.close();
            return item;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reuses the shared connection while it is open and opens a new one only when none exists or
     * the old one is closed.
     */
    static void connect() throws SQLException {
        if (connection != null && !connection.isClosed()) {
            return;
        }
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }
    /**
     * The id column is never read back; rows are told apart only by their block string.
     */
    public static void createBlockTable(Connection connection) {
        String sql = "CREATE TABLE IF NOT EXISTS block_table (\n"
                + "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "    block TEXT NOT NULL,\n"
                + "    item1 TEXT,\n"
                + "    item2 TEXT,\n"
                + "    item3 TEXT,\n"
                + "    item4 TEXT,\n"
                + "    item5 TEXT,\n"
                + "    type INTEGER NOT NULL\n"
                + ");\n";
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // Format: world:type:x:y:z
    static String blockToString(Block block){
        // The Material name sits in the second field, which stringToBlock ignores.
        return block.getWorld().getName()+":"+block.getType()+":"+block.getX()+":"+block.getY()+":"+block.getZ();
    }
    /**
     * Uses only the world name and the coordinates. Example: "world:STONE:10:64:-3" gives the
     * block at 10, 64, -3 in the world named world. A world name containing ':' splits into more
     * than five parts and returns null, as do an unloaded world and unparsable numbers.
     */
    public static Block stringToBlock(String str) {
        if (str == null || str.isEmpty()) return null;
        try {
            String[] parts = str.split(":");
            if (parts.length != 5) return null;

            String worldName = parts[0];
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3]);
            int z = Integer.parseInt(parts[4]);

            World world = Bukkit.getWorld(worldName);
            if (world == null) return null;

            return world.getBlockAt(x, y, z);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Registers the block as an empty desk of type 0 unless it is already listed. An existing desk
     * only gets the deskPlaced message and keeps its items.
     */
    public static void newDesk(Block block, Player player) {
        BlockItems bi=null;
        for(BlockItems b:blockItemsList) if(b.block.equals(block)){
            bi=b;
            Messages.sendMiniActionMessage(player,"deskPlaced",null);
            break;
        }
        if(bi==null){
            ItemStack[] items=new ItemStack[5];
            for(int i=0;i<5;i++) items[i]=new ItemStack(Material.AIR);
            bi=new BlockItems(block, items,0);
            blockItemsList.add(bi);
            Messages.sendMiniActionMessage(player,"deskPlacedSuccess",null);
            DeskRender.updateBlockRender(bi);
        }
    }
    /**
     * Consumes one item per call. It scans from the fifth slot down and eats the first stack that
     * has food data, so the highest filled slot goes first. Player heads take their values from
     * main.getHeadData, with zero damage and no extra action. Slots without data are passed over,
     * and if none qualify nothing happens.
     */
    public static void eatItem(Block block, Player player){
        for(BlockItems bi:blockItemsList){
            if(!bi.block.equals(block)) continue;
            for(int i=bi.items.length-1;i>=0;i--) {
                ItemStack item=bi.items[i];
                if(item==null || item.getType()==Material.AIR) continue;
                main.ItemData itemdata = null;
                if(item.getType()!=Material.PLAYER_HEAD) itemdata=main.getItem(item);
                else {
                    main.HeadData headData = main.getHeadData(item);
                    if (headData != null) itemdata = new main.ItemData(item.getType(), headData.nutrition, headData.saturation, headData.effect, 0, null);
                }
                if(itemdata==null) continue;
                // Food and saturation are each capped at 20; for example, food 17 plus nutrition 6
                // gives 20.
                player.setFoodLevel(Math.min(20, player.getFoodLevel() + itemdata.nutrition));
                player.setSaturation(Math.min(20f, player.getSaturation() + itemdata.saturation));
                for(main.EffectTimePower eff:itemdata.effect) player.addPotionEffect(new PotionEffect(eff.effect, eff.time, eff.power));
                player.getWorld().spawnParticle(Particle.ITEM, bi.block.getLocation().add(0.5, 0.5, 0.5), 10, 0.3, 0.3, 0.3, 0.1, item);
                player.damage(itemdata.damage);
                if(itemdata.effectPlayer!=null) itemdata.effectPlayer.accept(player);
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1, 1);
                // The whole slot is cleared, whatever the stack amount.
                bi.items[i] = new ItemStack(Material.AIR);
                // Any particleOnEat value starting with "NO", in any case, turns the particle off,
                // except NOTE. Any other value must name a Particle, or valueOf throws; the slot is
                // already emptied then.
                String particle = NorneTro.config.getString("particleOnEat").toUpperCase();
                if (!particle.startsWith("NO") || particle.equals("NOTE"))  player.getWorld().spawnParticle(Particle.valueOf(particle), player.getLocation().add(0, 2, 0), 3);
                // Returning here ends the call after one item, without looking at further desks.
                return;
            }
        }
    }
    /**
     * Puts one copy of the item in the lowest empty slot, where empty means null or AIR. With
     * deskAllowTheAdditionOfExtraneousBlocks false, items unknown to main.getItem are refused with
     * a sound before any desk lookup. A block not in the list does nothing.
     */
    public static void addItem(Block block, Player player, ItemStack item){
        if(!NorneTro.config.getBoolean("deskAllowTheAdditionOfExtraneousBlocks")) if(main.getItem(item)==null){
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        for(BlockItems bi:blockItemsList){
            if(bi.block.equals(block)){
                int i=0;
                while (i<bi.items.length && (bi.items[i]!=null && bi.items[i].getType()!=Material.AIR)) i++;
                if(i==bi.items.length){
                    Messages.sendMiniActionMessage(player,"deskAllSlotsOccupied",Map.of("value",bi.items.length));
                    return;
                }
                bi.items[i]=item.clone();
                // Only one unit is stored, whatever the size of the given stack.
                bi.items[i].setAmount(1);
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1.2f);
                // The unit is taken from the main hand, not from the item argument, and only
                // outside creative mode.
                ItemStack hand=player.getInventory().getItemInMainHand();
                if(hand==null || hand.getType()==Material.AIR) return;
                if(player.getGameMode()!=GameMode.CREATIVE){
                    hand.setAmount(hand.getAmount()-1);
                    // An amount of zero clears the hand instead of leaving an empty stack.
                    if(hand.getAmount()<=0) player.getInventory().setItemInMainHand(null);
                    else player.getInventory().setItemInMainHand(hand);
                }
                return;
            }
        }
    }
    /**
     * Compares desks by their block strings: world, material and coordinates. On the first match
     * it drops every non-empty slot, removes the displays and the list entry, and replaces the
     * block's normal drops and experience with the DeskListener.desk item.
     */
    public static void destroyDesk(Block block, Player player, BlockBreakEvent e){
        Iterator<BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {
            BlockItems bi = iterator.next();
            if (blockToString(block).equals(blockToString(bi.block))){
                for (ItemStack item : bi.items) if (item != null && item.getType() != Material.AIR) block.getWorld().dropItemNaturally(block.getLocation().add(0.5,0,0.5), item);
                DeskRender.removeBlockDisplays(block);
                // Removal goes through the iterator, so the list can be changed during the loop.
                iterator.remove();
                e.setDropItems(false);
                e.setExpToDrop(0);
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5,0,0.5), DeskListener.desk);
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK,1,1);
                return;
            }
        }
    }
    /**
     * Compares locations and tolerates null blocks on either side, unlike isDeskBlock.
     */
    public static boolean isDesk(Block block){
        for (BlockItems bi : blockItemsList) if (bi.block != null && block != null && bi.block.getLocation().equals(block.getLocation())) return true;
        return false;
    }
    /**
     * Gives the player one unit from the highest filled slot. Nothing happens unless DeskRender
     * has a display record for the desk.
     */
    public static void dropItem(Block desk, Player player){
        for(BlockItems bi:blockItemsList){
            if(!bi.block.equals(desk)) continue;
            DeskRender.DisplayBlock db = DeskRender.getDisplayBlock(desk);
            if (db == null) return;
            int lastSlot = -1;
            for(int i=bi.items.length-1; i>=0; i--) {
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
            // firstEmpty returns -1 when no inventory slot is free. The unit is then dropped
            // centered one block above the desk instead of being added to the inventory.
            if (player.getInventory().firstEmpty() == -1) {
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1.2f);
                player.getWorld().dropItemNaturally(desk.getLocation().add(0.5, 1, 0.5), oneItem);
                dropped = true;
            } else {
                player.getInventory().addItem(oneItem);
                dropped = true;
            }
            if (dropped) {
                // Example: a slot holding 3 becomes 2. A slot holding 1 becomes AIR, and its
                // display entity at the same index is removed and set to null before refreshBlock
                // redraws.
                int newAmount = slotItem.getAmount() - 1;
                if (newAmount > 0) slotItem.setAmount(newAmount);
                else {
                    bi.items[lastSlot] = new ItemStack(Material.AIR);
                    if (db.displays.size() > lastSlot && db.displays.get(lastSlot) != null) {
                        db.displays.get(lastSlot).remove();
                        db.displays.set(lastSlot, null);
                    }
                }
                DeskRender.refreshBlock(desk);
            }
            return;
        }
    }
    /**
     * Runs every recipe in main.deskRecipes against the desk in list order, so several can fire in
     * one call, and each sees the slots left by the ones before it. Each recipe that fires grants
     * recipe.ex experience, and one sound at the end reports whether any fired. A block not in the
     * list does nothing.
     */
    public static void craftingItem(Block block, Player player){
        for(BlockItems bi:blockItemsList){
            if(!bi.block.equals(block)) continue;
            boolean sound=false;
            for(main.RecipeDESK recipe:main.deskRecipes){
                // Recipe stacks and desk stacks are compared by a string stored under this
                // plugin's "key" in their persistent data.
                NamespacedKey key = new NamespacedKey(plugin, "key");
                // Type 1: all inputs must be present on the desk; they are consumed and the outputs placed
                if(recipe.type==1){
                    // This first pass only checks. Each input claims a distinct slot of the same
                    // material and, when the input carries a key, the same key. An input without a
                    // key accepts any stack of that material. Example: inputs [WHEAT, WHEAT] need
                    // two WHEAT slots; one slot is not enough even if it holds 2.
                    List<Boolean> flags = new ArrayList<>(Collections.nCopies(recipe.input.size(), false));
                    boolean[] usedSlots = new boolean[bi.items.length];
                    for(int r=0; r<recipe.input.size(); r++){
                        ItemStack inputItem=recipe.input.get(r);
                        boolean found=false;
                        for(int s=0; s<bi.items.length; s++){
                            if(usedSlots[s]) continue;
                            ItemStack item=bi.items[s]==null?new ItemStack(Material.AIR) : bi.items[s];
                            if(item.getType()!=inputItem.getType()) continue;
                            String itemKey = item.getItemMeta() != null ? item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            String inputKey = inputItem.getItemMeta() != null ? inputItem.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            if(inputKey!=null && (itemKey==null || !itemKey.equals(inputKey))) continue;
                            found=true;
                            usedSlots[s]=true;
                            break;
                        }
                        flags.set(r, found);
                    }
                    boolean hasFalse=flags.contains(false);
                    if(hasFalse) continue;
                    // This second pass consumes. For each input, the first matching slot loses one
                    // unit, or is set to null when it held one. Claimed slots are not tracked
                    // here, so the slot used can differ from the one the first pass chose.
                    for (int r=0; r<recipe.input.size(); r++) {
                        ItemStack inputItem=recipe.input.get(r);
                        for (int s=0; s<bi.items.length; s++) {
                            ItemStack item=bi.items[s];
                            if(item==null || item.getType()!=inputItem.getType()) continue;
                            String itemKey=item.getItemMeta()!=null ? item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            String inputKey=inputItem.getItemMeta()!=null ? inputItem.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            if(inputKey!=null && (itemKey==null || !itemKey.equals(inputKey))) continue;
                            if (item.getAmount() > 1) {
                                item.setAmount(item.getAmount() - 1);
                            }else bi.items[s]=null;
                            break;
                        }
                    }
                    // Example: after consumption the slots are [null, X, null, null, null] and the
                    // outputs are [A, B]. A goes to slot 0; slot 1 is filled, so index becomes 1
                    // and B goes to slot 2. A null or AIR output still uses up its position i.
                    int index=0;
                    // Outputs go into slot i, shifted past every filled slot. The i+index<5 bound
                    // drops any outputs beyond the fifth slot. Each output placed is a copy of the
                    // recipe's stack.
                    for(int i=0;i<recipe.output.size() && i+index<5;i++) if(recipe.output.get(i)!=null && recipe.output.get(i).getType()!=Material.AIR){
                        while(i+index<5 && bi.items[i+index]!=null && bi.items[i+index].getType()!=Material.AIR) index++;
                        if(i+index<5) bi.items[i+index]=recipe.output.get(i).clone();
                    }
                    // A type 1 recipe fires at most once per call, whatever amounts the slots
                    // hold.
                    sound=true;
                    player.giveExp(recipe.ex);
                }else if(recipe.type==2){
                    // Type 2: every matching item on the desk is replaced by the output
                    boolean found=false;
                    // A slot matches when neither stack has a key and the materials agree, or when
                    // both keys are present and equal. A tagged stack therefore never matches an
                    // untagged input of the same material. Experience is granted once, however
                    // many slots changed.
                    for(int i=0;i<bi.items.length;i++){
                        ItemStack item=bi.items[i];
                        if(item==null) continue;
                        String itemKey = item.getItemMeta() != null ? item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                        String inputKey = recipe.input.get(0).getItemMeta() != null ? recipe.input.get(0).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                        boolean there;
                        if(itemKey==null && inputKey==null) there = item.getType().equals(recipe.input.get(0).getType());
                        else there = itemKey != null && itemKey.equals(inputKey);
                        if(there){
                            found=true;
                            // Every matching slot gets its own copy of the output.
                            bi.items[i]=recipe.output.get(0).clone();
                        }
                    }
                    if(!found) continue;
                    sound=true;
                    player.giveExp(recipe.ex);
                }
            }
            // One sound per call: the orb sound if any recipe fired, otherwise the refusal sound.
            if(sound) player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            else player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }
    /**
     * Reloads the cached messages from Messages.
     */
    public static void update(){messages= Messages.getMessages();}
    /**
     * One desk: its block, exactly five slots, and an integer type that is saved and loaded with
     * it. The constructor keeps the given array itself, so changes made through items are seen by
     * everything that holds that array.
     */
    public static class BlockItems {
        public Block block;
        public ItemStack[] items;
        public int type;
        public BlockItems(Block block, ItemStack[] items, int type) {
            if(items.length!=5) throw new IllegalArgumentException("Err BlockItems");
            this.block=block;
            this.items=items;
            this.type=type;
        }
    }
}
