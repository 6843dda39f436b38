/*
 * Checks the customEffect foods when eaten from a desk or a dish. The pepper sets the player on
 * fire and glow berries make them glow. Chorus fruit, cooked on a tray and eaten from the dish
 * taken off it, moves the player by no more than 8 blocks along x and z.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import norneTro.itemManager.main;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EffectsTest {
    @TempDir
    static Path dir;

    @Test
    void customEffectsOfEatenFood() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("desk/поднос");
        host.use(host.block(0, 64, 0));
        Block desk = host.block(0, 65, 0);
        host.hold(new ItemStack(Material.GLOW_BERRIES));
        host.use(desk);
        host.hold(main.getCustomItem("pepper"));
        host.use(desk);
        host.hold(null);
        // The top item, the pepper placed last, is eaten first, so fire comes before the berries'
        // glowing.
        host.use(desk);
        assertTrue(host.player.getFireTicks() > 0);
        host.use(desk);
        assertTrue(host.player.getActivePotionEffects().stream().map(PotionEffect::getType).anyMatch(PotionEffectType.GLOWING::equals));

        // A chorus fruit packed on a tray and eaten from the dish.
        host.holdGiven("tray/поднос-для-готовки");
        host.use(host.block(-3, 64, -3));
        Block tray = host.block(-3, 65, -3);
        host.hold(new ItemStack(Material.CHORUS_FRUIT));
        host.use(tray);
        host.holdGiven("crusher/ложка-повара");
        host.use(tray);
        host.hold(null);
        host.sneakUse(tray);
        // The item sneak-taken from the tray is used on the stone at 3 64 3, so the dish stands at
        // 3 65 3.
        host.use(host.block(3, 64, 3));
        host.hold(null);
        Location before = host.player.getLocation();
        host.use(host.block(3, 65, 3));
        Location after = host.player.getLocation();
        assertNotEquals(before, after);
        // The bound of 8 matches the range of the chorus teleport. The y coordinate is not
        // checked.
        assertTrue(Math.abs(after.getX() - before.getX()) <= 8 && Math.abs(after.getZ() - before.getZ()) <= 8);
    }
}
