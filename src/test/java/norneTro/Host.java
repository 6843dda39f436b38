/*
 * Test helper that builds the server, world and player and wraps the actions tests repeat. Those
 * actions are holding items, running commands, clicking the top face of a block, sneaking clicks,
 * and reading chat, action bars, dropped items and the plugin's log. The constructor only builds
 * the world and player, while start loads and enables the plugin. That split lets a test write
 * files into the data folder first, as ConfigUpkeepTest does.
 */
package norneTro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server as the tests run it: world "world" with a stone floor at y 64, a survival
 * player at 0.5 65 0.5, and NorneTro loaded from the class path.
 */
class Host {
    final File folder;
    final Server server;
    final World world;
    final Player player;
    /**
     * Filled by a handler on the NorneTro logger from the moment the Host is built, so startup
     * lines are kept too.
     */
    final List<LogRecord> log = new ArrayList<>();

    Host(File folder) {
        this.folder = folder;
        server = new Server(folder);
        world = server.createWorld("world");
        // A 17 by 17 stone floor, x and z from -8 to 8, for tests to place things on.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) world.setTypeAt(x, 64, z, Material.STONE, false);
        player = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
        Server.logger("NorneTro").addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r); }
            public void flush() { }
            public void close() { }
        });
    }

    Host start() throws Exception {
        server.loadPlugin(null);
        server.enablePlugins();
        return this;
    }

    File data(String path) {
        // Paths are taken under the plugin's data folder, plugins/NorneTro inside the temp folder.
        return new File(folder, "plugins/NorneTro/" + path);
    }

    Block block(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    /** Puts the item in the held slot. */
    void hold(ItemStack item) {
        player.getInventory().setItemInMainHand(item);
    }

    void command(String line) {
        server.dispatchCommand(player, line);
    }

    void use(Block block) {
        // Every use clicks the UP face, so placed items land on the block above the one passed.
        server.use(player, block, BlockFace.UP);
    }

    void sneakUse(Block block) {
        // Sneaking is turned off again so later uses are plain clicks.
        player.setSneaking(true);
        use(block);
        player.setSneaking(false);
    }

    /** Runs /cooking item with the name and holds what it gave. */
    void holdGiven(String name) {
        // Taken before the give, because the given item lands in the first empty slot, which then
        // becomes the held slot.
        int slot = player.getInventory().firstEmpty();
        command("/cooking item " + name);
        player.getInventory().setHeldItemSlot(slot);
    }

    static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    List<String> chat() {
        return player.receivedMessages().stream().map(Host::plain).toList();
    }

    String lastActionBar() {
        List<Component> bars = player.receivedActionBars();
        // Null when no action bar has been sent yet.
        return bars.isEmpty() ? null : plain(bars.get(bars.size() - 1));
    }

    List<ItemStack> dropped() {
        return world.getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList();
    }

    List<String> logLines() {
        return log.stream().map(LogRecord::getMessage).toList();
    }
}
