/*
 * Looking at a desk shows an action bar hint that depends on what is held: an empty hand, the
 * chef's spoon or any other item. Looking at something else stops new hints. A player who quits
 * gets no more of them.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuidanceTest {
    @TempDir
    static Path dir;

    @Test
    void lookingAtADeskShowsTheHintForTheHeldItem() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("desk/поднос");
        host.use(host.block(2, 64, 0));
        Block desk = host.block(2, 65, 0);
        host.server.look(host.player, desk);
        // Ticks run so the repeating hint has been sent before the newest action bar is read.
        host.server.tick(100);
        assertEquals("Right-click: eat the top item. Sneak + right-click: take the top item back.", host.lastActionBar());

        host.holdGiven("crusher/ложка-повара");
        host.server.tick(100);
        // Changing the held item changes the hint without looking away.
        assertEquals("Right-click with the chef's spoon: cook what lies on the desk.", host.lastActionBar());

        host.hold(new ItemStack(Material.BREAD));
        host.server.tick(100);
        assertEquals("Right-click: put this item on the desk. Sneak + right-click: take the top item back.", host.lastActionBar());

        host.server.look(host.player, host.block(-3, 64, -3));
        host.server.tick(20);
        int shown = host.player.receivedActionBars().size();
        host.server.tick(100);
        // After looking at plain stone, 100 more ticks add no action bar.
        assertEquals(shown, host.player.receivedActionBars().size());

        // A player who leaves while the hint shows gets no more of it.
        host.server.look(host.player, desk);
        host.server.tick(100);
        host.server.quit(host.player);
        shown = host.player.receivedActionBars().size();
        host.server.tick(100);
        // The count taken after quitting must not grow, so the hint stops with the player gone.
        assertEquals(shown, host.player.receivedActionBars().size());
    }
}
