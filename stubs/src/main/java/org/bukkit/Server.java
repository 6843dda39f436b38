// Stand-in for the Paper server: it loads a plugin from its jar (or, for tests, from the class
// path) as a server does, keeps worlds, recipes and tasks, ticks, and does for a player what the
// game would: commands, tab completion, clicks, breaking, moving, trading. Nothing is rendered,
// no network is served and no world is generated.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private record Task(Plugin plugin, BukkitRunnable runnable, long period, long[] next) {
    }

    private static final StreamHandler OUT = new StreamHandler(System.out, new Formatter() {
        @Override
        public String format(LogRecord r) {
            StringWriter trace = new StringWriter();
            if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(trace));
            return "[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage() + "\n" + trace;
        }
    }) {
        @Override
        public synchronized void publish(LogRecord record) {
            super.publish(record);
            flush();
        }
    };

    private final File folder;
    private final Logger log = logger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** A server whose plugins live in folder/plugins. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** A logger that writes "[LEVEL] [name] message" to standard output. */
    public static Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        if (!Arrays.asList(logger.getHandlers()).contains(OUT)) logger.addHandler(OUT);
        return logger;
    }

    // ---- the API plugins call

    public PluginManager getPluginManager() { return pluginManager; }
    public Logger getLogger() { return log; }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    public Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes.values()).iterator(); }

    public Collection<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (World w : worlds.values()) players.addAll(w.getPlayers());
        return players;
    }

    /** A second recipe under a key already taken is refused with an exception. */
    public boolean addRecipe(Recipe recipe) {
        // Any recipe other than a ShapedRecipe fails here with a ClassCastException, while Bukkit
        // takes every keyed recipe.
        NamespacedKey key = ((ShapedRecipe) recipe).getKey();
        if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        recipes.put(key, recipe);
        return true;
    }

    public void schedule(Plugin plugin, BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, period, new long[]{currentTick + Math.max(1, delay)}));
    }

    public PluginCommand command(String name, String usage) {
        return commands.computeIfAbsent(name, n -> new PluginCommand(usage));
    }

    // ---- the host's part

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player addPlayer(String name, Location location) {
        Player player = new Player(name, location);
        location.getWorld().addEntity(player);
        return player;
    }

    /** Loads the plugin from its jar; with null, from plugin.yml on the class path. */
    public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        ClassLoader loader = jar == null ? Thread.currentThread().getContextClassLoader()
                : new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found in " + (jar == null ? "the class path" : jar));
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        return plugin;
    }

    /** Enables the loaded plugins; one whose onEnable throws is logged. */
    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            log.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            }
        }
    }

    /** Disables the plugins and forgets their listeners, tasks, commands and recipes; the worlds stay. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            log.info("Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
        }
        plugins.clear();
        pluginManager.unregisterAll();
        tasks.clear();
        commands.clear();
        recipes.clear();
    }

    /** Lets the ticks pass, running the tasks that are due; a task that throws is logged. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.runnable.isCancelled()) tasks.remove(task);
                if (task.runnable.isCancelled() || task.next[0] > currentTick) continue;
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    task.plugin.getLogger().log(Level.WARNING, "Task generated an exception", e);
                }
                // A negative period keeps a task due on every tick here, while Bukkit runs such a
                // task once.
                task.next[0] += task.period;
            }
        }
    }

    /** Runs "/name args..." for the sender; when the executor returns false the usage is sent. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        // The label is matched exactly as typed, with no aliases, while Bukkit lower-cases it and
        // also matches aliases.
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                // The usage is sent even when it is empty, and as a single message. Bukkit sends
                // nothing for an empty usage and one message per line.
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } catch (Throwable e) {
            log.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
    }

    /** The completions offered for the last word of the line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        // Without a completer nothing is offered here, while Bukkit then offers the names of
        // online players.
        if (command == null || !(command.getExecutor() instanceof TabCompleter completer)) return List.of();
        return completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A right-click on the face with the main hand; uncancelled, a block item in hand is placed there. */
    public PlayerInteractEvent use(Player player, Block block, BlockFace face) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        PlayerInteractEvent event = pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                hand.getType().isAir() ? null : hand, block, face, EquipmentSlot.HAND));
        hand = player.getInventory().getItemInMainHand();
        Block target = block.getRelative(face);
        // Only air is built into and no BlockPlaceEvent is called, while the game also replaces
        // blocks such as grass.
        if (!event.isCancelled() && hand.getType().isBlock() && !hand.getType().isAir() && target.getType().isAir()) {
            changeBlock(target, hand.getType());
            if (player.getGameMode() != GameMode.CREATIVE) {
                hand.setAmount(hand.getAmount() - 1);
                if (hand.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
            }
        }
        return event;
    }

    public PlayerInteractEvent hit(Player player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        return pluginManager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK,
                hand.getType().isAir() ? null : hand, block, BlockFace.UP, EquipmentSlot.HAND));
    }

    /** Uncancelled, the block becomes air and, unless a handler said otherwise or in creative, drops itself. */
    public BlockBreakEvent breakBlock(Player player, Block block) {
        BlockBreakEvent event = pluginManager.callEvent(new BlockBreakEvent(block, player));
        Material type = block.getType();
        if (event.isCancelled()) return event;
        changeBlock(block, Material.AIR);
        // One item of the block's own type drops whatever the loot would be, so a cake drops
        // itself here, unlike in the game.
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE && !type.isAir()) block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), new ItemStack(type));
        return event;
    }

    /** Sets the block and lets its neighbours know, as the game does. */
    public void changeBlock(Block block, Material type) {
        block.setType(type);
        for (BlockFace face : BlockFace.values()) pluginManager.callEvent(new BlockPhysicsEvent(block.getRelative(face)));
    }

    public void move(Player player, Location to) {
        if (!pluginManager.callEvent(new PlayerMoveEvent(player)).isCancelled()) player.teleport(to);
    }

    /** The player leaves: the plugins are told, then the player is gone from the world. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.getWorld().removeEntity(player);
    }

    /** The player faces the middle of the block. */
    public void look(Player player, Block block) {
        Location eye = player.getLocation().add(0, 1.62, 0);
        Location facing = player.getLocation().setDirection(block.getLocation().add(0.5, 0.5, 0.5).toVector().subtract(eye.toVector()));
        player.teleport(facing);
    }

    /** Right-clicks the villager; unless cancelled its trade window opens and is closed again. */
    public void trade(Player player, Villager villager) {
        if (pluginManager.callEvent(new PlayerInteractEntityEvent(player, villager)).isCancelled()) return;
        // No InventoryOpenEvent is called and no trade takes place.
        pluginManager.callEvent(new InventoryCloseEvent(player, new InventoryView(new Inventory(InventoryType.MERCHANT))));
    }
}
