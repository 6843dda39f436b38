/*
 * Shows the items stored on desk blocks as ItemDisplay entities, set in a ring around each block's
 * vertical axis. A repeating timer reads Desk.blockItemsList and keeps one DisplayBlock per block,
 * whose displays list is meant to hold the entity for item slot i at index i. Each tick it spawns,
 * updates or removes entities so the list follows the item array. updateBlockRender,
 * removeBlockDisplays and refreshBlock rebuild, drop or reposition one block's group between
 * ticks. All state is static and set by the constructor, which must run before any method that
 * uses plugin or the timer.
 */
package norneTro.desk;

import norneTro.NorneTro;
import norneTro.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DeskRender {

    private static Plugin plugin;
    private static YamlConfiguration messages;
    private static BukkitRunnable task;

    /**
     * One group per desk block that has had displays. Entries are added by the timer and
     * updateBlockRender, removed by removeBlockDisplays, and cleared by removeAllDisplays. Lookups
     * compare with Block.equals in a linear scan.
     */
    private static final List<DisplayBlock> displayBlocks = new ArrayList<>();

    // NamespacedKey для маркировки DISPLAY-сущностей стола
private static final NamespacedKey DESK_ITEM_KEY = new NamespacedKey("nornetro", "desk_item");

    public DeskRender(Plugin plugin) {
        DeskRender.plugin = plugin;

        // Loaded from lang/ru.yml in the plugin's data folder; update() later replaces it with
        // Messages.getMessages().
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/ru.yml"));

        startFlow();
    }

    private static void startFlow() {
        task = new BukkitRunnable() {
            @Override
            public void run() {
                for (Desk.BlockItems blockItem : Desk.blockItemsList) {
                    DisplayBlock db = getDisplayBlock(blockItem.block);
                    if (db == null) {
                        db = new DisplayBlock(blockItem.block);
                        displayBlocks.add(db);
                    }

                    // The slot count is the array length, empty slots included, so an item keeps
                    // its ring position when its neighbours are taken out. Example: an array of
                    // length 4 with only slot 2 filled puts that item at 360/4*2 = 180 degrees.
                    List<ItemStack> items = new ArrayList<>(Arrays.asList(blockItem.items));
                    for (int i = 0; i < items.size(); i++) {
                        ItemStack item = items.get(i);
                        if (item != null && !item.getType().isAir()) {

                            // A new entity is needed when the list is too short for this slot,
                            // when an emptied slot left a null placeholder, or when the old entity
                            // is dead.
                            if (i >= db.displays.size() || db.displays.get(i) == null || db.displays.get(i).isDead()) {
                                // создаём новый DISPLAY
                                ItemDisplay display = spawnItemDisplay(blockItem.block, item, i, items.size(), blockItem.type);
                                // set reuses an existing index, while add only appends at the end
                                // of the list.
                                if (i < db.displays.size()) {
                                    db.displays.set(i, display);
                                } else {
                                    db.displays.add(display);
                                }
                            } else {
                                // обновляем существующий
                                ItemDisplay display = db.displays.get(i);
                                // Existing entities get the current stack and position each tick,
                                // so item changes show up without respawning.
                                display.setItemStack(item);
                                updateItemDisplay(display, blockItem.block, i, items.size(), blockItem.type);
                            }

                        } else {
                            // убираем если пусто
                            if (i < db.displays.size()) {
                                ItemDisplay old = db.displays.get(i);
                                if (old != null && !old.isDead()) old.remove();
                                // The null placeholder keeps later indices lined up with their
                                // slots.
                                db.displays.set(i, null);
                            }
                        }
                    }

                    // убираем лишние дисплеи если стало меньше предметов
                    while (db.displays.size() > items.size()) {
                        // Entries past the array length are trimmed from the end once the array
                        // has shrunk.
                        ItemDisplay d = db.displays.remove(db.displays.size() - 1);
                        if (d != null && !d.isDead()) d.remove();
                    }
                }
            }
        };

        // Runs with no delay and repeats every deskDisplayTaskTimer ticks from the plugin config.
        task.runTaskTimer(plugin, 0, NorneTro.config.getInt("deskDisplayTaskTimer"));
    }

    /**
     * Only the timer stops. Entities already spawned stay in the world until removeAllDisplays or
     * removeBlockDisplays runs.
     */
    public static void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Returns null when no group exists for the block yet.
     */
    static DisplayBlock getDisplayBlock(Block block) {
        return displayBlocks.stream().filter(db -> db.block.equals(block)).findFirst().orElse(null);
    }

    /**
     * Спавним DISPLAY по индексу и количеству предметов в блоке.
     */
    private static ItemDisplay spawnItemDisplay(Block block, ItemStack item, int index, int totalItems, int type) {
        // Block location is the minimum corner, so +0.5 on X and Z centers it. Together with the
        // offset's -0.8, items end up 0.2 above the block's base.
        Location center = block.getLocation().add(0.5, 1.0, 0.5); // в центре по X и Z, 1.0 выше блока
        Vector offset = getOffsetVector(index, totalItems);
        Location loc = center.clone().add(offset);

        ItemDisplay display = block.getWorld().spawn(loc, ItemDisplay.class);
        display.setItemStack(item);
        // Non-persistent entities are not saved with the chunk, so the timer has to respawn them
        // after the chunk is unloaded.
        display.setPersistent(false);

        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
        // A one-tick interpolation smooths changes made through setTransformation.
        display.setInterpolationDuration(1);

        // Помечаем как display стола
        PersistentDataContainer pdc = display.getPersistentDataContainer();
        // Only the presence of this key is checked later, in removeAllDisplays; the stored
        // location string is not read in this class.
        pdc.set(DESK_ITEM_KEY, PersistentDataType.STRING, block.getLocation().toString());

        applyRotation(display, block, index, totalItems, type);
        return display;
    }

    private static void updateItemDisplay(ItemDisplay display, Block block, int index, int totalItems, int type) {
        Location center = block.getLocation().add(0.5, 1.0, 0.5);
        Vector offset = getOffsetVector(index, totalItems);
        display.teleport(center.clone().add(offset));
        applyRotation(display, block, index, totalItems, type);
    }

    /**
     * Применяем поворот и наклон в зависимости от позиции смещения.
     */
    private static void applyRotation(ItemDisplay display, Block block, int index, int totalItems, int type) {
        double radius = 0.35;
        // Needs totalItems of 1 or more. Callers pass an index below the slot count, so the count
        // is never zero here. The 0.35 radius differs from the offset's 0.3, but only the
        // direction matters to atan2.
        double angleRad = 2 * Math.PI / totalItems * index;
        double x = Math.cos(angleRad) * radius;
        double z = Math.sin(angleRad) * radius;

        // Yaw comes from the inward direction (-x, -z). Example: index 0 of 4 gives x = 0.35, z =
        // 0, so atan2(-0.35, -0.0) = -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-x, -z));
        float pitch = 20f; // наклон в градусах

        // Turns first about Y to face the axis, then tilts 20 degrees about the new X axis.
        Quaternionf rotation = new Quaternionf()
                .rotateY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(pitch));

        // Type 1 adds a further 270-degree turn about X on top of the tilt.
        if (type == 1) rotation.rotateX((float) Math.toRadians(270));

        Vector3f scale = new Vector3f(0.5f, 0.5f, 0.5f);
        // Translation is zero because position comes from the entity's location. The display only
        // adds half scale and rotation.
        Transformation t = new Transformation(
                new Vector3f(0f, 0f, 0f),
                rotation,
                scale,
                new Quaternionf()
        );
        display.setTransformation(t);
    }

    private static Vector getOffsetVector(int index, int totalItems) {
        double radius = 0.3; // радиус смещения по X/Z
        double yHeight = -0.8; // смещение вниз от центра
        // Example: 3 slots, index 1 gives 120 degrees, so the offset is (cos 120 * 0.3, -0.8, sin
        // 120 * 0.3) = (-0.15, -0.8, about 0.26).
        double angle = 360.0 / totalItems * index;
        double rad = Math.toRadians(angle);
        return new Vector(Math.cos(rad) * radius, yHeight, Math.sin(rad) * radius);
    }

    public static class DisplayBlock {
        Block block;
        /**
         * May hold null entries for empty slots while the timer is driving this group.
         */
        List<ItemDisplay> displays = new ArrayList<>();

        DisplayBlock(Block block) {
            this.block = block;
        }
    }

public static void removeAllDisplays() {
    // Scans every ItemDisplay in every world by its tag, so tagged entities that displayBlocks no
    // longer tracks are removed too. Only entities currently loaded are reached.
    for (World world : plugin.getServer().getWorlds()) {
        for (ItemDisplay display : world.getEntitiesByClass(ItemDisplay.class)) {
            PersistentDataContainer pdc = display.getPersistentDataContainer();
            if (pdc.has(DESK_ITEM_KEY, PersistentDataType.STRING)) {
                display.remove();
            }
        }
    }
    displayBlocks.clear();
}

    public static void knockBackPlayerIfOnBlock(Player player) {
        // Does nothing unless knockBackPlayerDesk is true in the config.
        if (!NorneTro.config.getBoolean("knockBackPlayerDesk")) return;

        Location playerLoc = player.getLocation();
        double px = playerLoc.getX();
        double py = playerLoc.getY();
        double pz = playerLoc.getZ();

        // Stops at the first group that triggers a push, so a player gets at most one push per
        // call.
        for (DisplayBlock db : displayBlocks) {
            if (db == null || db.displays == null) continue;
            // Desks in other worlds are not checked
            if (!db.block.getWorld().equals(playerLoc.getWorld())) continue;

            // The footprint test uses half-open X and Z ranges [block, block+1). Height runs from
            // the block base up to 1.5 above it.
            Location blockLoc = db.block.getLocation();

            // Проверка по координатам блока
            if (px >= blockLoc.getX() && px < blockLoc.getX() + 1 &&
                    pz >= blockLoc.getZ() && pz < blockLoc.getZ() + 1 &&
                    py >= blockLoc.getY() && py <= blockLoc.getY() + 1.5) {
                // Pushes away from the block's minimum corner, not its center.
                knockBack(player, blockLoc);
                return;
            }

            // Проверка расстояния до предметов на блоке
            for (ItemDisplay display : db.displays) {
                if (display == null || display.isDead()) continue;

                Location dLoc = display.getLocation();
                // The world check above keeps both locations in one world, which Location.distance
                // requires.
                double distance = dLoc.distance(playerLoc);

                if (distance < 0.5) { // если игрок ближе чем 0.5 блока к предмету
                    knockBack(player, dLoc);
                    return;
                }
            }
        }
    }

    private static void knockBack(Player player, Location from) {
        // Y is set after normalizing, so the push is a unit horizontal direction plus 0.2 up, then
        // scaled by 0.3. That gives 0.3 horizontally and 0.06 upward.
        Vector direction = player.getLocation().toVector().subtract(from.toVector()).normalize();
        direction.setY(0.2); // небольшой прыжок
        direction.multiply(0.3); // сила отталкивания
        player.setVelocity(direction);
    }

public static void updateBlockRender(Desk.BlockItems bi) {
    DisplayBlock db = displayBlocks.stream().filter(d -> d.block.equals(bi.block)).findFirst().orElse(null);
    // Every old entity is removed before respawning, so this rebuilds the group from scratch.
    if (db != null) {
        // удаляем старые дисплеи
        for (ItemDisplay display : db.displays) {
            if (display != null && !display.isDead()) display.remove();
        }
        db.displays.clear();
    }

    List<ItemStack> items = new ArrayList<>(Arrays.asList(bi.items));
    for (int i = 0; i < items.size(); i++) {
        ItemStack item = items.get(i);
        // Unlike the timer, empty slots get no null placeholder here, so displays are packed.
        // Positions still use slot index i and the full array length.
        if (item != null && !item.getType().isAir()) {
            ItemDisplay display = spawnItemDisplay(bi.block, item, i, items.size(), bi.type);
            // A group is created only when a non-empty item is found. An all-empty array leaves no
            // new group behind.
            if (db == null) {
                db = new DisplayBlock(bi.block);
                displayBlocks.add(db);
            }
            db.displays.add(display);
        }
    }
}

    /**
     * Remove all displays associated with the given block and remove block from internal list.
     */
    public static void removeBlockDisplays(Block block) {
        DisplayBlock db = getDisplayBlock(block);
        if (db == null) return;
        // Iterates over a copy. Failures are swallowed per entity, so one bad entity does not stop
        // the others from being removed.
        for (ItemDisplay d : new ArrayList<>(db.displays)) {
            try {
                if (d != null && d.isValid()) d.remove();
            } catch (Throwable ignored) {}
        }
        db.displays.clear();
        // Dropping the group lets the timer build a fresh one next tick if the block is still in
        // Desk.blockItemsList.
        displayBlocks.remove(db);
    }

    /**
     * Force refresh positions/rotation for a block display group.
     */
    public static void refreshBlock(Block block) {
        // Only repositions and re-rotates live entities. It neither spawns entities nor changes
        // their stacks.
        for (DisplayBlock db : displayBlocks) {
            if (db.block.equals(block)) {
                // find blockItems
                for (Desk.BlockItems bi : Desk.blockItemsList) {
                    if (bi.block.equals(block)) {
                        for (int i = 0; i < db.displays.size(); i++) {
                            ItemDisplay d = db.displays.get(i);
                            if (d != null && !d.isDead()) {
                                // The slot count passed here is the item array length, as the
                                // timer task uses, so the ring keeps its spacing.
                                updateItemDisplay(d, block, i, bi.items.length, bi.type);
                            }
                        }
                        // Stops after the first matching BlockItems entry.
                        return;
                    }
                }
            }
        }
    }

    public static void update() {
        // Replaces the messages loaded in the constructor with those currently held by Messages.
        messages = Messages.getMessages();
    }
}
