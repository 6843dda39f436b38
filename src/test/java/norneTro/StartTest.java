/*
 * Starts the plugin through Host on a temporary data folder and checks what enabling yields: its
 * YAML and SQLite files, one ready line per part, a working item command, and shaped recipes whose
 * results the plugin's item checks accept. The other two tests restart the same Host, once on a
 * server that kept its recipes and once after stop with unreadable rows written into two
 * databases.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    // The plugin keeps its database connections in statics: the tests of a class share one folder.
    @TempDir
    static Path dir;

    @Test
    void startWritesTheFilesAndRegistersTheParts() throws Exception {
        Host host = new Host(dir.toFile()).start();
        for (String f : new String[]{"config.yml", "lang/ru.yml", "lang/en.yml", "data.yml", "database/Desks.db",
                "database/Drays.db", "database/Dishes.db", "database/PackedItems.db"}) {
            // The path is the failure message, so a failure names the file that is missing.
            assertTrue(host.data(f).isFile(), f);
        }
        for (String c : new String[]{"ItemManager", "Desks", "Dishes", "Drays", "Crafts", "EffectManager"}) {
            // Each named part must have logged its own ready line, and the part's name is the
            // failure message.
            assertTrue(host.logLines().contains(c + " is ready"), c);
        }
        // The command puts the crusher item in the player's main hand, and its type shows that the
        // item commands were registered.
        host.command("/cooking item crusher/ложка-повара");
        assertEquals(Material.IRON_SHOVEL, host.player.getInventory().getItemInMainHand().getType());
    }

    @Test
    void recipesAreRegisteredWithThePluginItems() throws Exception {
        Host host = new Host(dir.toFile()).start();
        // Keys use the lower-case namespace nornetro. A missing recipe gives null here, and the
        // test then fails at the first getShape call.
        ShapedRecipe desk = (ShapedRecipe) Bukkit.getServer().getRecipe(new NamespacedKey("nornetro", "desk"));
        assertArrayEquals(new String[]{"NIN"}, desk.getShape());
        assertEquals(Material.IRON_NUGGET, desk.getIngredientMap().get('N').getType());
        assertEquals(Material.IRON_INGOT, desk.getIngredientMap().get('I').getType());
        assertTrue(ItemLibrary.isDesk(desk.getResult()));
        // The key desk2 holds the tray recipe, so its result is checked with isDray.
        ShapedRecipe tray = (ShapedRecipe) Bukkit.getServer().getRecipe(new NamespacedKey("nornetro", "desk2"));
        assertArrayEquals(new String[]{" S ", " P ", "   "}, tray.getShape());
        assertEquals(Material.STICK, tray.getIngredientMap().get('S').getType());
        assertEquals(Material.OAK_PLANKS, tray.getIngredientMap().get('P').getType());
        assertTrue(ItemLibrary.isDray(tray.getResult()));
        ShapedRecipe crusher = (ShapedRecipe) Bukkit.getServer().getRecipe(new NamespacedKey("nornetro", "crusher"));
        assertArrayEquals(new String[]{" C ", " S ", "   "}, crusher.getShape());
        assertEquals(Material.IRON_INGOT, crusher.getIngredientMap().get('C').getType());
        assertTrue(ItemLibrary.isCrusher(crusher.getResult()));
        ShapedRecipe hat = (ShapedRecipe) Bukkit.getServer().getRecipe(new NamespacedKey("nornetro", "chefhat_recipe"));
        assertArrayEquals(new String[]{" W ", " H ", "   "}, hat.getShape());
        assertEquals(Material.WHITE_WOOL, hat.getIngredientMap().get('W').getType());
        assertEquals(Material.LEATHER_HELMET, hat.getIngredientMap().get('H').getType());
        assertTrue(ItemLibrary.isChefHat(hat.getResult()));

        // Enabled again on a server that still holds its recipes, the plugin starts as a whole.
        List<Recipe> kept = new ArrayList<>();
        // recipeIterator hands back a copy, so this list outlives stop, which clears the server's
        // recipes.
        host.server.recipeIterator().forEachRemaining(kept::add);
        host.server.stop();
        // Once these are put back, every plugin key is already taken, and Server.addRecipe throws
        // IllegalStateException on a taken key. The command below works only if enabling got past
        // that.
        kept.forEach(host.server::addRecipe);
        host.start();
        host.command("/cooking item crusher/ложка-повара");
        assertEquals(Material.IRON_SHOVEL, host.player.getInventory().getItemInMainHand().getType());
    }

    /** A row that can't be read back, ahead of the saved ones. */
    static void addUnreadableRow(Host host, String database) throws Exception {
        // Opens the plugin's SQLite file by its absolute path. Try-with-resources closes the
        // statement and the connection before the next start.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + host.data("database/" + database).getAbsolutePath());
             PreparedStatement insert = c.prepareStatement("INSERT INTO block_table(id, data) VALUES (0, ?)")) {
            insert.setString(1, "AAAA");
            insert.executeUpdate();
        }
    }

    @Test
    void stopSavesAndRemovesDisplaysAndTheNextStartBringsThemBack() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("desk/поднос");
        // Using (0, 64, 0) puts the desk one block up, at (0, 65, 0), which is the block the bread
        // is used on next.
        host.use(host.block(0, 64, 0));
        host.hold(new ItemStack(Material.BREAD));
        host.use(host.block(0, 65, 0));
        // A filled tray is packed on stop and unpacked from the saved contents on start.
        host.holdGiven("tray/поднос-для-готовки");
        host.use(host.block(2, 64, 0));
        host.holdGiven("crusher/ложка-повара");
        host.sneakUse(host.block(2, 65, 0));
        host.hold(new ItemStack(Material.COOKED_BEEF));
        host.use(host.block(2, 65, 0));
        host.holdGiven("dish-1/блюдо-1");
        host.use(host.block(-2, 64, 0));
        host.holdGiven("dish-3/блюдо-3");
        // Displays appear only once scheduled tasks have run, and those tasks need ticks to pass.
        host.server.tick(20);
        List<Material> shown = DeskTest.shown(host);
        host.server.stop();
        // Stop must leave no item displays in the world. Ticking afterwards must not bring any
        // back, because stop also dropped the plugin's tasks.
        assertEquals(0, host.world.getEntitiesByClass(ItemDisplay.class).size());
        host.server.tick(20);
        assertEquals(0, host.world.getEntitiesByClass(ItemDisplay.class).size());
        // An unreadable tray or dish row is skipped; the rows after it still load.
        addUnreadableRow(host, "Drays.db");
        addUnreadableRow(host, "Dishes.db");
        host.start();
        host.server.tick(20);
        // The list comparison is order-sensitive: the displays must come back in their saved
        // order, and the id 0 rows put ahead of the saved ones must not remove any.
        assertEquals(shown, DeskTest.shown(host));
        // A packed dish kept in the inventory still holds its contents.
        host.use(host.block(-2, 64, 2));
        host.server.tick(20);
        assertTrue(DeskTest.shown(host).size() > shown.size());
    }
}
