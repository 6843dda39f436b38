/*
 * One long scenario over a desk's life: placing it, filling its five slots, cooking with the
 * crusher, taking back the top item, eating, pushing a player off its top in two worlds, breaking
 * it, and cooking again after a restart with an edited data.yml. The shown helper lists the types
 * of every item display in the world, sorted so checks ignore display order. The lastSound helper
 * reads the newest sound the player heard. Other test classes reuse shown.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeskTest {
    @TempDir
    static Path dir;

    static List<Material> shown(Host host) {
        return host.world.getEntitiesByClass(ItemDisplay.class).stream().map(d -> d.getItemStack().getType()).sorted().toList();
    }

    static Sound lastSound(Host host) {
        return host.player.heardSounds().get(host.player.heardSounds().size() - 1);
    }

    @Test
    void deskCooksServesAndKeepsItsItems() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("desk/поднос");
        // Host.use clicks the top face, so using the stone at y 64 puts the desk at y 65.
        host.use(host.block(0, 64, 0));
        Block desk = host.block(0, 65, 0);
        assertEquals("Desk placed.", host.lastActionBar());
        assertEquals(Material.HEAVY_WEIGHTED_PRESSURE_PLATE, desk.getType());

        host.hold(new ItemStack(Material.BREAD, 2));
        host.use(desk);
        // From a stack of two bread, only one goes on the desk and one stays in hand.
        assertEquals(1, host.player.getInventory().getItemInMainHand().getAmount());
        for (Material m : new Material[]{Material.COOKED_BEEF, Material.BREAD, Material.DEAD_FIRE_CORAL, Material.COOKIE}) {
            host.hold(new ItemStack(m));
            host.use(desk);
        }
        host.hold(new ItemStack(Material.COOKIE));
        host.use(desk);
        // Bread, beef, bread, coral and cookie fill five slots, so the sixth item, a cookie, is
        // refused.
        assertEquals("All 5 slots of the desk are taken.", host.lastActionBar());
        host.hold(null);
        // Ticks run before shown is read, giving scheduled work time to update the displays.
        host.server.tick(20);
        assertEquals(List.of(Material.DEAD_FIRE_CORAL, Material.BREAD, Material.BREAD, Material.COOKIE, Material.COOKED_BEEF).stream().sorted().toList(), shown(host));

        // The crusher cooks the type 1 sandwich recipe and the type 2 pepper recipe from data.yml.
        host.holdGiven("crusher/ложка-повара");
        host.use(desk);
        assertEquals(Sound.ENTITY_EXPERIENCE_ORB_PICKUP, lastSound(host));
        // 7 experience in all: the sandwich's ex is 5, as the later comment states, so the pepper
        // recipe adds the other 2.
        assertEquals(7, host.player.getTotalExperience());
        host.server.tick(20);
        // Five items become three: the gunpowder and player head made by cooking, plus the cookie
        // that no recipe used.
        assertEquals(List.of(Material.GUNPOWDER, Material.PLAYER_HEAD, Material.COOKIE).stream().sorted().toList(), shown(host));
        host.use(desk);
        // A second crush with nothing to cook plays the villager's refusal sound.
        assertEquals(Sound.ENTITY_VILLAGER_NO, lastSound(host));

        host.hold(null);
        host.sneakUse(desk);
        // Sneaking with an empty hand takes the top item, the cookie, into the first inventory
        // slot.
        assertEquals(Material.COOKIE, host.player.getInventory().getContents()[0].getType());

        host.server.tick(20);
        assertEquals(List.of(Material.GUNPOWDER, Material.PLAYER_HEAD).stream().sorted().toList(), shown(host));

        host.hold(new ItemStack(Material.CHICKEN));
        host.use(desk);
        host.hold(null);
        // particleOnEat written in lowercase still turns the particle off, and each item is eaten once.
        Path config = host.data("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("particleOnEat: HEART", "particleOnEat: none"));
        host.command("/cooking update");
        host.player.setFoodLevel(10);
        host.use(desk);
        // Each use eats one item. Food goes from 10 to 11, then to 13, and the second meal also
        // costs 1 health and gives Hunger.
        assertEquals(11, host.player.getFoodLevel());
        host.use(desk);
        assertEquals(13, host.player.getFoodLevel());
        assertEquals(19, host.player.getHealth());
        assertTrue(host.player.getActivePotionEffects().stream().map(PotionEffect::getType).anyMatch(PotionEffectType.HUNGER::equals));

        host.server.move(host.player, desk.getLocation().add(0.5, 0.1, 0.5));
        host.server.move(host.player, desk.getLocation().add(0.6, 0.1, 0.5));
        // Moving across the desk top toward +x leaves the player with a positive x velocity.
        assertTrue(host.player.getVelocity().getX() > 0);

        // A player on a desk in another world is pushed off it too, whatever this world's desk shows.
        World other = host.server.createWorld("other");
        host.holdGiven("desk/поднос");
        host.server.use(host.player, other.getBlockAt(5, 64, 5), BlockFace.UP);
        host.server.tick(20);
        // The velocity is zeroed so the check below sees only a push from the desk in the other
        // world.
        host.player.setVelocity(new Vector(0, 0, 0));
        host.player.teleport(new Location(other, 5.6, 65.1, 5.5));
        host.server.move(host.player, new Location(other, 5.7, 65.1, 5.5));
        assertTrue(host.player.getVelocity().getX() > 0);
        host.player.teleport(new Location(host.world, 0.5, 65, 0.5));

        host.server.breakBlock(host.player, desk);
        assertEquals(Material.AIR, desk.getType());
        List<ItemStack> dropped = host.dropped();
        assertEquals(1, dropped.stream().filter(ItemLibrary::isDesk).count());
        // Besides the single desk item, only the player head drops, because the two meals took the
        // chicken and the gunpowder.
        assertEquals(List.of(Material.HEAVY_WEIGHTED_PRESSURE_PLATE, Material.PLAYER_HEAD),
                dropped.stream().map(ItemStack::getType).sorted().toList());

        // After a restart the desk cooks by data.yml as it is now: the sandwich gives 1 experience,
        // not 5. Its output goes to the first empty slot, past two cookies that stay.
        host.server.stop();
        Path data = host.data("data.yml").toPath();
        // data.yml is edited while the server is stopped, so the next start reads ex: 1.
        Files.writeString(data, Files.readString(data).replace("    ex: 5", "    ex: 1"));
        host.start();
        host.holdGiven("desk/поднос");
        host.use(host.block(3, 64, 3));
        Block second = host.block(3, 65, 3);
        // The two cookies go into the first slots, ahead of the sandwich inputs.
        for (Material m : new Material[]{Material.COOKIE, Material.COOKIE, Material.BREAD, Material.COOKED_BEEF, Material.BREAD}) {
            host.hold(new ItemStack(m));
            host.use(second);
        }
        int experience = host.player.getTotalExperience();
        host.holdGiven("crusher/ложка-повара");
        host.use(second);
        // One more experience point shows that only the sandwich, now at ex 1, cooked here.
        assertEquals(experience + 1, host.player.getTotalExperience());
        host.server.tick(20);
        // The first desk was broken, so only this desk's displays remain: the head and the two
        // cookies.
        assertEquals(List.of(Material.PLAYER_HEAD, Material.COOKIE, Material.COOKIE).stream().sorted().toList(), shown(host));
    }
}
