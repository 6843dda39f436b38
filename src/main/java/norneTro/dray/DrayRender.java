/*
 * Keeps item display entities floating over tracked blocks in step with the items those blocks
 * hold. A repeating scheduler task, started by the constructor, merges the item records from Dray
 * and Dish on each run. For every block it reuses, spawns or removes ItemDisplay entities so that
 * list index i of a DisplayBlock matches item slot i. updateBlockRender does the same for one
 * block on demand, after first resizing that block's slot arrays to its type's capacity. All
 * methods share the static displayBlocks registry, and removeAllDisplays and removeBlockDisplays
 * clear both the entities and their registry entries. DrayType supplies each container kind's
 * capacity, oven values and slot transforms, and the knock-back helpers push players off tracked
 * blocks.
 */
package norneTro.dray;

import norneTro.NorneTro;
import norneTro.Messages;
import norneTro.dish.Dish;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * All state is static and the constructor only fills it in, so every method works on the same
 * registry no matter how many instances are created.
 */
public class DrayRender {

    private static Plugin plugin;
    /**
     * Language strings, first read from lang/ru.yml in the plugin's data folder and later replaced
     * by update() with the set held by Messages.
     */
    private static YamlConfiguration messages;
    /**
     * The running timer. It is null before the constructor runs and after stopTask, which lets
     * stopTask be called more than once without error.
     */
    private static BukkitRunnable task;

    /**
     * One entry per block that has displays. Entries are matched with Block.equals, and both the
     * timer and updateBlockRender add one only when getDisplayBlock finds none, so no block gets
     * two entries.
     */
    private static final List<DisplayBlock> displayBlocks = new ArrayList<>();

    public DrayRender(Plugin plugin) {
        DrayRender.plugin = plugin;
        // The language file is loaded before startFlow, so messages is already set when the timer
        // first runs.
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/ru.yml"));
        // The timer is scheduled with delay 0, so the first sync happens on the next server tick
        // rather than after a full period.
        startFlow();
    }

    /**
     * Removes each live display of each tracked block, skipping null slots and dead entities, and
     * then empties the registry. The next timer run or updateBlockRender call rebuilds entries
     * from scratch.
     */
    public static void removeAllDisplays() {
        for (DrayRender.DisplayBlock db : displayBlocks) {
            for (ItemDisplay display : db.displays) {
                if (display != null && !display.isDead()) {
                    display.remove();
                }
            }
        }
        // Clearing happens after both loops have finished, so the list is never changed while it
        // is being iterated.
        displayBlocks.clear();
    }

    /**
     * Each run rebuilds the display list of every block found in Dray.blockItemsList and
     * Dish.blockItemsList. Items present in both lists are handled once for each list they appear
     * in.
     */
    private static void startFlow() {
        task = new BukkitRunnable() {
            @Override
            public void run() {

                // Copying Dray's list into a new list means the following addAll extends only this
                // local list and leaves Dray.blockItemsList unchanged.
                List<Dray.BlockItems> result = new ArrayList<>(Dray.blockItemsList);
                result.addAll(Dish.blockItemsList);

                for (Dray.BlockItems blockItem : result) {
                    // Finds or creates this block's entry. A block seen for the first time starts
                    // with an empty display list, so every non-empty item in it takes the spawn
                    // branch below.
                    DisplayBlock db = getDisplayBlock(blockItem.block);

                    if (db == null) {
                        db = new DisplayBlock(blockItem.block);
                        displayBlocks.add(db);
                    }

                    // Copy of this record's slot array. Its size fixes how many display slots the
                    // block should have once the trim at the end of the loop has run.
                    List<ItemStack> items = new ArrayList<>(Arrays.asList(blockItem.items));

                    for (int i = 0; i < items.size(); i++) {
                        ItemStack item = items.get(i);

                        if (item != null && !item.getType().isAir()) {
                            // A slot reuses its display only when the list already reaches index i
                            // and the entity there is alive. Otherwise a new entity is spawned,
                            // which also replaces displays the world has removed on its own.
                            if (i < db.displays.size() && db.displays.get(i) != null && !db.displays.get(i).isDead()) {
                                ItemDisplay display = db.displays.get(i);
                                // After the item is swapped, refreshBlock reapplies the type's
                                // transforms to every live display on this block. With three live
                                // reused slots, that is three full refreshes of the block on each
                                // run.
                                display.setItemStack(item);
                                refreshBlock(db.block);
                            } else {
                                // Spawns the slot's display using the slot's own stored transform
                                // rather than the type's. spawnItemDisplay returns null only for
                                // an empty item, which this branch has already ruled out.
                                ItemDisplay display = spawnItemDisplay(
                                        blockItem.block,
                                        item,
                                        i,
                                        items.size(),
                                        blockItem.itemTransforms[i]
                                );
                                // Using set when index i already exists keeps other slots in
                                // place. Every earlier iteration either set or appended one
                                // element, so the list size is at least i here, and add is reached
                                // only when the size equals i, placing the display at index i.
                                if (i < db.displays.size()) db.displays.set(i, display);
                                else db.displays.add(display);
                            }
                        } else {
                            // set(i, null) keeps later displays at their own indexes instead of
                            // shifting them down; past the list's end a null placeholder is added.
                            if (i < db.displays.size()) {
                                // The entity of a slot that is now empty is removed from the world
                                // before its list element is nulled, so no stray entity is left
                                // behind.
                                ItemDisplay old = db.displays.get(i);
                                if (old != null && !old.isDead()) old.remove();
                                db.displays.set(i, null);
                            } else db.displays.add(null);
                        }
                    }

                    // Trims slots beyond the item count, starting from the end and removing their
                    // entities. For example, 6 displays and 4 items remove index 5 and then index
                    // 4.
                    while (db.displays.size() > items.size()) {
                        ItemDisplay d = db.displays.remove(db.displays.size() - 1);
                        if (d != null && !d.isDead()) {
                            d.remove();
                        }
                    }
                }
            }
        };
        // The period is read in ticks from drayDisplayTaskTimer in the plugin config. runTaskTimer
        // runs the task on the main server thread, which is where the entity calls inside it are
        // made.
        task.runTaskTimer(plugin, 0, NorneTro.config.getInt("drayDisplayTaskTimer"));
    }

    /**
     * Cancels the timer and clears the field, so a repeated call does nothing. Displays that were
     * already spawned stay in the world until one of the remove methods is called.
     */
    public static void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Linear search by Block.equals that returns the first match, or null when the block has no
     * entry. The render paths respond to null by creating an entry, and the remove and refresh
     * paths respond by doing nothing.
     */
    public static DisplayBlock getDisplayBlock(Block block) {
        return displayBlocks.stream()
                .filter(db -> db.block.equals(block))
                .findFirst()
                .orElse(null);
    }

    /**
     * Reapplies a slot transform to a display that already exists. A null or dead display is left
     * as it is.
     */
    private static void updateItemDisplay(ItemDisplay display, Block block, int index, int totalItems, Transformation baseTransform) {
        if (display == null || display.isDead()) {
            return;
        }
        Vector3f translation = baseTransform.getTranslation();

       // An interpolation duration of zero makes the new transformation show at once instead of
       // being animated from the previous one.
       display.setInterpolationDuration(0);

        // The four parts of baseTransform are passed through unchanged, so the display ends up
        // exactly where that slot transform places it relative to its spawn point.
        display.setTransformation(
                new Transformation(
                        translation,
                        baseTransform.getLeftRotation(),
                        baseTransform.getScale(),
                        baseTransform.getRightRotation()
                )
        );
    }

    /**
     * Pairs a block with its display entities. List index i holds the entity for item slot i and
     * null for an empty slot, so the list can contain gaps but is never shifted.
     */
    public static class DisplayBlock {
        Block block;
        /**
         * Read and changed directly by the loops in this class. Any code that edits it must keep
         * index i matched to slot i.
         */
        public List<ItemDisplay> displays = new ArrayList<>();

        DisplayBlock(Block block) {
            this.block = block;
        }
    }

    /**
     * Renders one block at once instead of waiting for the next timer run. It first rewrites
     * bi.items and bi.itemTransforms to exactly maxItems slots of the block's type, which changes
     * the caller's record too. It then updates, spawns or clears each slot's display and trims any
     * extra entries.
     */
    public static void updateBlockRender(Dray.BlockItems bi) {
        // A null record, or a record without a block, returns early and leaves any existing
        // displays as they were.
        if (bi == null || bi.block == null) return;

        DisplayBlock db = getDisplayBlock(bi.block);
        if (db == null) {
            db = new DisplayBlock(bi.block);
            displayBlocks.add(db);
        }

        // Example with maxItems 6 and 4 stored items: slots 0 to 3 keep their items, and slots 4
        // and 5 become null with the type's transforms 4 and 5.
        int max = bi.drayType.maxItems;
        // Fresh arrays sized to the type's capacity replace the old ones, so the old arrays may
        // have been shorter or longer than this.
        ItemStack[] newItems = new ItemStack[max];
        Transformation[] newTransforms = new Transformation[max];

        for (int i = 0; i < max; i++) {
            if (i < bi.items.length) {
                newItems[i] = bi.items[i];
                // A stored non-null transform takes priority. Otherwise the type's transform for
                // the slot is used, with the index clamped to the last entry; for example, slot 3
                // of a type with a single transform falls back to transforms[0].
                newTransforms[i] = (i < bi.itemTransforms.length && bi.itemTransforms[i] != null)
                        ? bi.itemTransforms[i]
                        : bi.drayType.transforms[Math.min(i, bi.drayType.transforms.length - 1)];
            } else {
                newItems[i] = null;
                // Slots past the end of the old array get no item but still receive a type
                // transform, so an item placed there later already has a position.
                newTransforms[i] = bi.drayType.transforms[Math.min(i, bi.drayType.transforms.length - 1)];
            }
        }

        // Items beyond maxItems in the old array are dropped at this point. For example, 8 stored
        // items in a SANDWICH block keep only slots 0 to 5.
        bi.items = newItems;
        bi.itemTransforms = newTransforms;

        for (int i = 0; i < max; i++) {
            ItemStack item = bi.items[i];
            Transformation transform = bi.itemTransforms[i];

            // Slots below the current list size are updated in place. Slots above it are appended,
            // a null placeholder for an empty one.
            if (i < db.displays.size()) {
                // May be null, either for an empty slot or from a placeholder appended by the
                // timer.
                ItemDisplay display = db.displays.get(i);

                if (item != null && !item.getType().isAir()) {
                    if (display != null && !display.isDead()) {
                        display.setItemStack(item);
                        // Unlike the timer path, which only swaps the item, this path also moves a
                        // reused display to the slot's stored transform.
                        updateItemDisplay(display, bi.block, i, max, transform);
                    } else {
                        // A missing or dead entity in an existing slot is replaced in place by a
                        // fresh spawn.
                        ItemDisplay newDisplay = spawnItemDisplay(bi.block, item, i, max, transform);
                        db.displays.set(i, newDisplay);
                    }
                } else {
                    if (display != null && !display.isDead()) {
                        display.remove();
                    }
                    // The slot is set to null rather than removed, so the displays after it keep
                    // their indexes.
                    db.displays.set(i, null);
                }
            } else {
                // An empty slot past the list's end appends a null, so display i stays slot i.
                if (item != null && !item.getType().isAir()) {
                    ItemDisplay newDisplay = spawnItemDisplay(bi.block, item, i, max, transform);
                    db.displays.add(newDisplay);
                } else db.displays.add(null);
            }
        }

        // The list can only be longer than max when it held more displays before this call. The
        // extra entities are removed from the end down to max.
        while (db.displays.size() > max) {
            ItemDisplay old = db.displays.remove(db.displays.size() - 1);
            if (old != null && !old.isDead()) {
                old.remove();
            }
        }
    }

    /**
     * Removes a block's display entities and drops its registry entry. If either source list still
     * holds the block, the next timer run creates the entry again and respawns its displays.
     */
    public static void removeBlockDisplays(Block block) {
        DisplayBlock db = getDisplayBlock(block);
        if (db == null) return;

        // Iterates over a copy of the list. Any Throwable raised by an entity call is swallowed,
        // so the remaining displays are still removed and the entry is still dropped.
        for (ItemDisplay d : new ArrayList<>(db.displays)) {
            try {
                // isValid is false both for dead entities and for ones no longer valid in their
                // world, so only entities that are still present get removed.
                if (d != null && d.isValid()) {
                    d.remove();
                }
            } catch (Throwable ignored) {}
        }
        db.displays.clear();
        displayBlocks.remove(db);
    }

    /**
     * Reapplies the type's own transforms, not the record's stored ones, to each live display of a
     * block. Only Dray.blockItemsList is searched, so a block that appears only in Dish's list is
     * left unchanged.
     */
    public static void refreshBlock(Block block) {
        for (DisplayBlock db : displayBlocks) {
            if (db.block.equals(block)) {
                for (Dray.BlockItems bi : Dray.blockItemsList) {
                    if (bi.block.equals(block)) {
                        for (int i = 0; i < db.displays.size(); i++) {
                            ItemDisplay d = db.displays.get(i);
                            if (d != null && !d.isDead()) {
                                // Display index i takes the type's transform number i, so the
                                // positions follow the type's table rather than any per-slot
                                // transforms stored in the record.
                                updateItemDisplay(d, block, i, db.displays.size(), bi.drayType.transforms[i]);
                            }
                        }
                        // The search stops at the first record that matches the block.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Spawns one display entity above the block and returns it, or returns null for a null or air
     * item. The caller is responsible for storing the result in the matching slot.
     */
    private static ItemDisplay spawnItemDisplay(Block block, ItemStack item, int index, int totalItems, Transformation baseTransform) {
        if (item == null || item.getType().isAir()) {
            return null;
        }

        // The spawn point is the centre of the block's top face. DrayType translations are
        // measured from this point, so a y offset of -0.5 puts an item halfway down, at the
        // block's middle height.
        Location center = block.getLocation().add(0.5, 1d, 0.5);
        Vector3f translation = baseTransform.getTranslation();

        Transformation finalTransform = new Transformation(
                translation,
                baseTransform.getLeftRotation(),
                baseTransform.getScale(),
                baseTransform.getRightRotation()
        );

        // Every display of a block is spawned at this same location. The per-slot offset exists
        // only inside the transformation.
        ItemDisplay display = block.getWorld().spawn(center, ItemDisplay.class);
        display.setItemStack(item);
        // FIXED render mode draws the item the way an item frame shows it.
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
        // Non-persistent entities are not saved with the chunk. The timer respawns any missing
        // slot from the item lists.
        display.setPersistent(false);
        display.setTransformation(finalTransform);
        display.setInterpolationDuration(0);

        return display;
    }


    /**
     * Each constant supplies a container's slot count, oven time and oven type, an optional HEAD
     * value, and a table of transforms used by slot index. The transforms are offsets from the
     * block's top centre, with angles converted from degrees to radians.
     */
    public enum DrayType {
        /**
         * A single slot. rotateX by 0 degrees leaves the identity rotation, so the item hangs
         * upright at the block's middle height.
         */
        RESULT("Результат", 1, 0, 0, null, new Transformation[]{
                new Transformation(
                        new Vector3f(0f, -0.5f, 0f),
                        new Quaternionf().rotateX((float) Math.toRadians(0)),
                        new Vector3f(1f, 1f, 1f),
                        new Quaternionf()
                )
        }),
        /**
         * Six layers turned 90 degrees about X so they lie flat, each 0.05 higher than the last,
         * going from -0.8 up to -0.55.
         */
        SANDWICH("Сендвич", 6, 100, 1, "SANDWICH", new Transformation[]{
                new Transformation(new Vector3f(0f, -0.8f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(1f,1f,1f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.75f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.9f,0.9f,0.9f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.7f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.9f,0.9f,0.9f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.65f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.9f,0.9f,0.9f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.6f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.9f,0.9f,0.9f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.55f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(1f,1f,1f), new Quaternionf())
        }),

        /**
         * A wide flat pan comes first, then four thin strips at plus and minus 0.4 on the X and Z
         * axes, then small pieces spread on a 0.25 grid at height -0.74.
         */
        PIZZA("Пицца ", 15, 100, 1, "_Pizza", new Transformation[]{

                //Сковорода
                new Transformation(
                        new Vector3f(0f, -0.8f, 0f),
                        new Quaternionf().rotateY((float) Math.toRadians(90)),
                        new Vector3f(1.5f, 0.2f, 1.5f),
                        new Quaternionf()
                ),

                //🧀 Сыр
                new Transformation(
                        new Vector3f(-0.4f, -0.75f, 0f),
                        new Quaternionf().rotateX((float) Math.toRadians(90)),
                        new Vector3f(0.09f, 1.1f, 0.09f),
                        new Quaternionf()
                ),
                new Transformation(
                        new Vector3f(0.4f, -0.75f, 0f),
                        new Quaternionf().rotateX((float) Math.toRadians(90)),
                        new Vector3f(0.09f, 1.1f, 0.09f),
                        new Quaternionf()
                ),
                new Transformation(
                        new Vector3f(0f, -0.75f, 0.4f),
                        new Quaternionf().rotateX((float) Math.toRadians(90)),
                        new Vector3f(1.1f, 0.09f, 0.09f),
                        new Quaternionf()
                ),
                new Transformation(
                        new Vector3f(0f, -0.75f, -0.4f),
                        new Quaternionf().rotateX((float) Math.toRadians(90)),
                        new Vector3f(1.1f, 0.09f, 0.09f),
                        new Quaternionf()
                ),

                //🌶 кусочки 1 слой
                new Transformation(new Vector3f(0, -0.74f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0, -0.74f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(-0.25f, -0.74f, -0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0.25f, -0.74f, -0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(-0.25f, -0.74f, 0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0.25f, -0.74f, 0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.74f, -0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.74f, 0.25f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(-0.25f, -0.74f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0.25f, -0.74f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
                new Transformation(new Vector3f(0.125f, -0.74f, 0.125f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.3f), new Quaternionf()),
        }),


        /**
         * Two shrinking tiers and a flat topper, rising from -0.7 to -0.3.
         */
        CAKE2STEP("Торт 2 слоя", 3, 0, 0, "CAKE2STEP", new Transformation[]{
                new Transformation(new Vector3f(0f, -0.7f, 0f), new Quaternionf(), new Vector3f(1.1f, 0.7f, 1.1f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.45f, 0f), new Quaternionf(),new Vector3f(0.8f, 0.5f, 0.8f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.3f, 0f), new Quaternionf().rotateX((float)Math.toRadians(90)),new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
        }),


        /**
         * Three shrinking tiers, with the last slot lying flat at the same height as the third
         * tier.
         */
        CAKE3STEP("Торт 3 слоя", 4, 0, 0, "CAKE3STEP", new Transformation[]{
                new Transformation(new Vector3f(0f, -0.7f, 0f),  new Quaternionf(), new Vector3f(1.3f, 0.8f, 1.3f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.4f, 0f),  new Quaternionf(), new Vector3f(1f, 0.6f, 1f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.2f, 0f), new Quaternionf(),new Vector3f(0.6f, 0.6f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.2f, 0f), new Quaternionf().rotateX((float)Math.toRadians(90)),new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
        }),

        /**
         * Three tiers come first, then eight side pieces at plus or minus 0.43, four at plus or
         * minus 0.33, four at plus or minus 0.2, and one top piece at 0.2 turned 45 degrees about
         * Y. That makes 20 transforms for 20 slots.
         */
        BIGCAKE("Торт большой", 20, 0, 0, "BIGCAKE", new Transformation[]{
                //База
                new Transformation(new Vector3f(0f, -0.7f, 0f), new Quaternionf(), new Vector3f(1.6f, 0.9f, 1.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.35f, 0f), new Quaternionf(), new Vector3f(1.2f, 0.8f, 1.2f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.1f, 0f), new Quaternionf(), new Vector3f(0.7f, 0.8f, 0.7f), new Quaternionf()),

                // Ягодки по боковой поверхности
                new Transformation(new Vector3f(0.2f, -0.6f, 0.43f), new Quaternionf().rotateX((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()), //юг
                new Transformation(new Vector3f(-0.2f, -0.6f, 0.43f), new Quaternionf().rotateX((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0.2f, -0.6f, -0.43f), new Quaternionf().rotateX((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()), //север
                new Transformation(new Vector3f(-0.2f, -0.6f, -0.43f), new Quaternionf().rotateX((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0.43f, -0.6f, 0.2f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()), //восток
                new Transformation(new Vector3f(0.43f, -0.6f, -0.2f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(-0.43f, -0.6f, -0.2f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()), //Запад
                new Transformation(new Vector3f(-0.43f, -0.6f, 0.2f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),

                new Transformation(new Vector3f(0.33f, -0.3f, 0f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()), //восток
                new Transformation(new Vector3f(0f, -0.3f, 0.33f), new Quaternionf().rotateY((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),  //юг
                new Transformation(new Vector3f(-0.33f, -0.3f, 0f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),   //запад
                new Transformation(new Vector3f(0f, -0.3f, -0.33f), new Quaternionf().rotateY((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),   //север

                new Transformation(new Vector3f(0.2f, -0.1f, 0f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),   //восток
                new Transformation(new Vector3f(0f, -0.1f, 0.2f), new Quaternionf().rotateY((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),    //юг
                new Transformation(new Vector3f(-0.2f, -0.1f, 0f), new Quaternionf().rotateY((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),    //запад
                new Transformation(new Vector3f(0f, -0.1f, -0.2f), new Quaternionf().rotateY((float) Math.toRadians(0)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),    //север

                // top
                new Transformation(new Vector3f(0f, 0.2f, 0f), new Quaternionf().rotateY((float) Math.toRadians(45)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
        }),

        /**
         * Six pieces in a 2 by 3 grid, with x at plus or minus 0.2 and z at 0.3, 0 and -0.3, each
         * rotated 90 degrees about X and then 90 degrees about Y.
         */
        ROLL("Лоток роллов", 6, 0, 0, "ROLL1", new Transformation[]{
                new Transformation(new Vector3f(-0.2f, -0.8f, 0.3f),   new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0.2f, -0.8f, 0.3f),    new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)),  new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(-0.2f, -0.8f, 0f),  new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0.2f, -0.8f, 0f),   new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)),  new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(-0.2f, -0.8f, -0.3f),  new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)),  new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0.2f, -0.8f, -0.3f), new Quaternionf().rotateX((float)Math.toRadians(90)).rotateY((float)Math.toRadians(90)),  new Vector3f(0.4f, 0.4f, 0.4f), new Quaternionf())
        }),

        /**
         * Only slot 0 has a visible size. Slots 1 to 5 have scale 0, so any display spawned there
         * renders with no size.
         */
        AnItemWithATwist("Предмет с изюменкой", 6, 0, 0,null, new Transformation[]{
                new Transformation(new Vector3f(0f, -0.5f, 0f), new Quaternionf(), new Vector3f(1f,1f,1f), new Quaternionf()),
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0f,0f,0f), new Quaternionf()),
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0f,0f,0f), new Quaternionf()),
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0f,0f,0f), new Quaternionf()),
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0f,0f,0f), new Quaternionf()),
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0f,0f,0f), new Quaternionf())
        }),

        /**
         * Three pieces of different sizes, each with a smaller flat piece above it at the same x
         * and z.
         */
        EasterCakes("Пасхальные куличи", 6, 0, 0,  null,  new Transformation[]{
                new Transformation(new Vector3f(0.15f, -0.55f, 0.2f),   new Quaternionf(), new Vector3f(0.8f, 0.9f, 0.8f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.605f, -0.21f),     new Quaternionf(), new Vector3f(0.7f, 0.8f, 0.7f), new Quaternionf()),
                new Transformation(new Vector3f(-0.25f, -0.655f, 0.15f), new Quaternionf(), new Vector3f(0.65f, 0.75f, 0.65f), new Quaternionf()),
                new Transformation(new Vector3f(0.15f, -0.3f, 0.2f),    new Quaternionf().rotateX((float)Math.toRadians(90)), new Vector3f(0.5f, 0.4f, 0.4f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.38f, -0.21f),     new Quaternionf().rotateX((float)Math.toRadians(90)), new Vector3f(0.4f, 0.3f, 0.3f), new Quaternionf()),
                new Transformation(new Vector3f(-0.25f, -0.42f, 0.15f),  new Quaternionf().rotateX((float)Math.toRadians(90)), new Vector3f(0.35f, 0.25f, 0.25f), new Quaternionf())
        }),


        /**
         * A pan, then two 3 by 3 layers spaced 0.3 apart at heights -0.73 and -0.69, then a thin
         * cover at -0.63. That makes 20 transforms for 20 slots.
         */
        PIE("Пирог", 20, 105, 1, "_Pie", new Transformation[]{
                //Сковорода
                new Transformation(
                        new Vector3f(0f, -0.8f, 0f),
                        new Quaternionf().rotateY((float) Math.toRadians(90)),
                        new Vector3f(1.8f, 0.2f, 1.8f),
                        new Quaternionf()
                ),

                new Transformation(new Vector3f(0.3f, -0.73f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()), //2.Яблоки
                new Transformation(new Vector3f(0.3f, -0.73f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0.3f, -0.73f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.73f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.73f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.73f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.73f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.73f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.73f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),


                new Transformation(new Vector3f(0.3f, -0.69f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0.3f, -0.69f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0.3f, -0.69f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.69f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.69f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(0f, -0.69f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.69f, 0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.69f, 0f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),
                new Transformation(new Vector3f(-0.3f, -0.69f, -0.3f), new Quaternionf().rotateX((float) Math.toRadians(90)), new Vector3f(0.4f, 0.4f, 0.6f), new Quaternionf()),


                new Transformation(
                    new Vector3f(0f, -0.63f, 0f),
                    new Quaternionf().rotateY((float) Math.toRadians(90)),
                    new Vector3f(1.8f, 0.1f, 1.8f),
                    new Quaternionf()
            )

        });

        public final String name;
        /**
         * The slot count that updateBlockRender resizes a block's item and transform arrays to.
         */
        public final int maxItems;
        /**
         * Null for RESULT, AnItemWithATwist and EasterCakes.
         */
        public final String HEAD;
        /**
         * Read by index in updateBlockRender, where the index is clamped, and in refreshBlock,
         * where it is not.
         */
        public final Transformation[] transforms;
        public final int ovenTime;
        public final int ovenType;


        DrayType(String name, int maxItems, int ovenTime, int ovenType, String HEAD, Transformation[] transforms) {
            this.name = name;
            this.maxItems = maxItems;
            this.transforms = transforms;
            this.HEAD = HEAD;
            this.ovenTime = ovenTime;
            this.ovenType = ovenType;
        }


        /**
         * Moves through the constants in declaration order and wraps from the last back to the
         * first. For example, next(PIE) gives RESULT, because PIE's ordinal 9 plus 1 is 10, and 10
         * mod 10 is 0.
         */
        public static DrayType next(DrayType current) {
            DrayType[] values = DrayType.values();
            int nextIndex = (current.ordinal() + 1) % values.length;
            return values[nextIndex];

        }
    }

    /**
     * Pushes the player away from the centre of the first tracked block they stand on, or from the
     * first display within 0.5 blocks. Does nothing when knockBackPlayerDray is off in the config.
     */
    public static void knockBackPlayerIfOnBlock(Player player) {
        // The config flag is checked on every call, so changing it takes effect without a restart.
        if (!NorneTro.config.getBoolean("knockBackPlayerDray")) return;

        Location playerLoc = player.getLocation();
        double px = playerLoc.getX();
        double py = playerLoc.getY();
        double pz = playerLoc.getZ();

        // Цикл проверки по всем DisplayBlock
        for (DrayRender.DisplayBlock db : displayBlocks) {
            if (db == null || db.displays == null) continue;
            // Блоки из других миров не проверяются
            if (!db.block.getWorld().equals(playerLoc.getWorld())) continue;

            // Corner of the block with the lowest coordinates, which is what the range checks
            // below compare against.
            Location blockLoc = db.block.getLocation();

            // Проверка — на ящике
            if (
                    px >= blockLoc.getX() && px < blockLoc.getX() + 1 &&
                            pz >= blockLoc.getZ() && pz < blockLoc.getZ() + 1 &&
                            py >= blockLoc.getY() && py <= blockLoc.getY() + 1.5
            ) {
                // The player counts as standing here when x and z fall inside the block's column
                // and the feet are between the block's bottom and 1.5 above it. For example, a
                // block at (10, 64, 20) catches a player at (10.3, 65.2, 20.9), and the push comes
                // from the column's centre.
                knockBack(player, blockLoc.clone().add(0.5, 0, 0.5));
                // Only the first hit is acted on, so a single call gives at most one push.
                return;
            }

            // Проверка — близко к предмету
            for (ItemDisplay display : db.displays) {
                if (display == null || display.isDead()) continue;
                Location dLoc = display.getLocation();
                // Display locations are the block's top centre, since the slot offsets live in the
                // transformation. This test therefore compares the player's feet with that one
                // point, not with where each item appears.
                double distance = dLoc.distance(playerLoc);
                if (distance < 0.5) {
                    knockBack(player, dLoc);
                    return;
                }
            }
        }
    }

    /**
     * Takes the direction from the given point to the player, normalized in three dimensions, then
     * sets y to 0.2 and scales everything by 0.3. For example, a player one block due east at the
     * same height gets (1, 0.2, 0) times 0.3, which is (0.3, 0.06, 0).
     */
    private static void knockBack(Player player, Location from) {
        Vector direction = player.getLocation().toVector()
                .subtract(from.toVector()).normalize();
        direction.setY(0.2);
        direction.multiply(0.3);
        // setVelocity replaces the player's current velocity rather than adding to it.
        player.setVelocity(direction);
    }

    /**
     * Replaces the language strings with those currently held by Messages, in place of the file
     * read in the constructor.
     */
    public static void update(){
        messages = Messages.getMessages();
    }
}
