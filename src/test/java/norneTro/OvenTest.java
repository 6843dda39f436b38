/*
 * Follows a sandwich dish on a smoker. The dish is made on a tray, packed and placed on the
 * smoker. Coal lights it but does not cook it, and a shovel puts it out. Flint and steel then
 * cooks the raw beef and the smoker reports the dish done. Once the dish is hit away, the smoker
 * gives no more answers.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OvenTest {
    @TempDir
    static Path dir;

    @Test
    void smokerUnderADishCooksWhenLitWithTheMatchingTool() throws Exception {
        Host host = new Host(dir.toFile()).start();
        // A sandwich tray with raw beef, packed and taken.
        host.holdGiven("tray/поднос-для-готовки");
        host.use(host.block(0, 64, 0));
        Block tray = host.block(0, 65, 0);
        host.holdGiven("crusher/ложка-повара");
        host.sneakUse(tray);
        // The crusher is kept so it can be held again after the beef goes on.
        ItemStack crusher = host.player.getInventory().getItemInMainHand();
        host.hold(new ItemStack(Material.BEEF));
        host.use(tray);
        host.hold(crusher);
        host.use(tray);
        host.hold(null);
        host.sneakUse(tray);
        // The tray is broken after the dish is taken, leaving only the dish to place.
        host.server.breakBlock(host.player, tray);

        Block smoker = host.block(3, 65, 3);
        host.server.changeBlock(smoker, Material.SMOKER);
        // Using the smoker with the dish held puts the dish on top, at y 66.
        host.use(smoker);
        Block dish = host.block(3, 66, 3);
        assertEquals(Material.BARRIER, dish.getType());

        // Coal lights it, but a sandwich cooks only with flint and steel (ovenType 1).
        host.hold(new ItemStack(Material.COAL));
        host.use(smoker);
        // Lit again, it stays one oven, which one shovel puts out.
        host.use(smoker);
        host.hold(null);
        host.use(smoker);
        // With coal, the time left shows 5 seconds at 0%.
        assertEquals("Left: 0 min 5 s (0%)", host.lastActionBar());
        host.server.tick(200);
        // 200 ticks with coal leave the beef raw.
        assertTrue(DeskTest.shown(host).contains(Material.BEEF));
        host.hold(new ItemStack(Material.WOODEN_SHOVEL));
        host.use(smoker);
        host.hold(null);
        int bars = host.player.receivedActionBars().size();
        host.use(smoker);
        // After the shovel, an empty-hand use sends no action bar, so the smoker no longer counts
        // as an oven.
        assertEquals(bars, host.player.receivedActionBars().size());

        host.hold(new ItemStack(Material.FLINT_AND_STEEL));
        host.use(smoker);
        // 110 ticks cover the 5 seconds, 100 ticks, and the beef is cooked.
        host.server.tick(110);
        assertEquals(List.of(Material.COOKED_BEEF), DeskTest.shown(host));
        host.hold(null);
        host.use(smoker);
        assertEquals("The dish is done.", host.lastActionBar());

        host.server.hit(host.player, dish);
        bars = host.player.receivedActionBars().size();
        host.use(smoker);
        // With the dish hit away, the smoker no longer reports anything.
        assertEquals(bars, host.player.receivedActionBars().size());
    }
}
