/*
 * Follows a packed dish from placement to empty. Placing it turns the spot into a barrier with
 * five food displays, and each use eats one item. A left click packs what is left back into an
 * item. Breaking it in creative also gives it back, and eating the last item removes both the
 * block and its displays.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DishTest {
    @TempDir
    static Path dir;

    @Test
    void dishStandsIsEatenGivenBackAndKept() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("dish-2/блюдо-2");
        host.use(host.block(2, 64, 2));
        Block dish = host.block(2, 65, 2);
        assertEquals(Material.BARRIER, dish.getType());
        // The packed dish leaves the hand once it is placed.
        assertEquals(Material.AIR, host.player.getInventory().getItemInMainHand().getType());
        host.server.tick(20);
        List<Material> contents = List.of(Material.BREAD, Material.BREAD, Material.COOKED_BEEF, Material.DRIED_KELP, Material.BEETROOT);
        assertEquals(contents.stream().sorted().toList(), DeskTest.shown(host));

        host.player.setFoodLevel(10);
        host.use(dish);
        // Food goes from 10 to 15: one bread is eaten, worth 5, and the four items checked after
        // repacking remain.
        assertEquals(15, host.player.getFoodLevel());

        // A left-click packs what is left and gives it back.
        host.server.hit(host.player, dish);
        assertEquals(Material.AIR, dish.getType());
        ItemStack packed = host.player.getInventory().getContents()[0];
        assertTrue(ItemLibrary.isPackedDish(packed));
        host.hold(packed);
        host.use(host.block(2, 64, 2));
        host.server.tick(20);
        assertEquals(List.of(Material.BREAD, Material.COOKED_BEEF, Material.DRIED_KELP, Material.BEETROOT).stream().sorted().toList(), DeskTest.shown(host));

        // Even in creative, breaking returns the packed dish to slot 0 rather than just removing
        // it.
        host.player.setGameMode(GameMode.CREATIVE);
        host.server.breakBlock(host.player, dish);
        assertTrue(ItemLibrary.isPackedDish(host.player.getInventory().getContents()[0]));
        host.hold(host.player.getInventory().getContents()[0]);
        host.use(host.block(2, 64, 2));
        // Four uses eat the four remaining items. The block then turns to air and no displays are
        // left.
        for (int i = 0; i < 4; i++) host.use(dish);
        assertEquals(Material.AIR, dish.getType());
        host.server.tick(20);
        assertEquals(List.of(), DeskTest.shown(host));
    }
}
