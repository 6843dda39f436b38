/*
 * Takes one tray through its whole life in a single test, and each step depends on the state the
 * earlier steps left. The steps are: placement, refusal of unlisted items, the one-slot limit,
 * taking an item back, a type change with the crusher, packing into one head display and
 * unpacking, packing into a dish item with lore, a cake round trip, and breaking the tray with its
 * drops.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrayTest {
    @TempDir
    static Path dir;

    @Test
    void trayPacksUnpacksAndKeepsItsContents() throws Exception {
        Host host = new Host(dir.toFile()).start();
        host.holdGiven("tray/поднос-для-готовки");
        // Used on (0, 64, 0), the tray lands one block up, at (0, 65, 0).
        host.use(host.block(0, 64, 0));
        Block tray = host.block(0, 65, 0);
        assertEquals("Tray placed.", host.lastActionBar());
        assertEquals(Material.OAK_TRAPDOOR, tray.getType());

        // With drayAllowTheAdditionOfExtraneousBlocks off, what data.yml does not list is refused.
        host.hold(new ItemStack(Material.DIRT));
        host.use(tray);
        assertEquals(org.bukkit.Sound.ENTITY_VILLAGER_NO, DeskTest.lastSound(host));
        // Dirt is a block item, so an uncancelled Server.use would have placed it above the tray
        // and taken one from the hand. A count still at 1 shows the click was cancelled.
        assertEquals(1, host.player.getInventory().getItemInMainHand().getAmount());

        // A Результат tray has one slot.
        host.hold(new ItemStack(Material.BREAD, 2));
        host.use(tray);
        // The first click puts one bread on the tray. The second is refused, which leaves one of
        // the two breads in hand.
        host.use(tray);
        assertEquals("All 1 slots of the tray are taken.", host.lastActionBar());
        assertEquals(1, host.player.getInventory().getItemInMainHand().getAmount());
        host.hold(null);
        host.sneakUse(tray);
        assertEquals(new ItemStack(Material.BREAD), host.player.getInventory().getItemInMainHand());

        host.holdGiven("crusher/ложка-повара");
        ItemStack crusher = host.player.getInventory().getItemInMainHand();
        host.sneakUse(tray);
        // The type change is reported in chat, not on the action bar.
        assertEquals("Тип стола изменён на: SANDWICH", host.chat().get(host.chat().size() - 1));
        for (Material m : new Material[]{Material.BREAD, Material.COOKED_BEEF}) {
            host.hold(new ItemStack(m));
            host.use(tray);
        }
        // A bread named by the player, with tags in its name.
        ItemStack named = new ItemStack(Material.BREAD);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("<b>Toast</b>");
        named.setItemMeta(meta);
        host.hold(named);
        host.use(tray);
        host.hold(crusher);
        host.use(tray);
        host.server.tick(20);
        List<Material> shown = DeskTest.shown(host);
        // Packed, the tray shows a single player-head display in place of its three items.
        assertEquals(List.of(Material.PLAYER_HEAD), shown);

        // Unpacked again, then packed and taken.
        host.use(tray);
        host.server.tick(20);
        // Unpacking shows each item again, and the named bread appears as plain BREAD.
        assertEquals(List.of(Material.BREAD, Material.BREAD, Material.COOKED_BEEF), DeskTest.shown(host));
        host.use(tray);
        host.hold(null);
        host.sneakUse(tray);
        ItemStack dish = host.player.getInventory().getItemInMainHand();
        assertEquals("§6Упакоованный Сендвич", dish.getItemMeta().getDisplayName());
        List<String> lore = dish.getItemMeta().lore().stream().map(Host::plain).toList();
        assertEquals(List.of("Nutrition 150%", "Made of:"), lore.subList(1, 3));
        // Ingredients are listed in the order they were added. A vanilla item shows its
        // translation key, such as item.minecraft.bread from Material.translationKey. The named
        // bread shows its raw display name, with its tags left as text.
        assertEquals(List.of("item.minecraft.bread 1x", "item.minecraft.cooked_beef 1x", "<b>Toast</b> 1x"), lore.subList(3, 6));

        // A vanilla cake lies on the tray as the MainCake head and comes back as a cake.
        host.hold(new ItemStack(Material.CAKE));
        host.use(tray);
        host.sneakUse(tray);
        assertEquals(new ItemStack(Material.CAKE), host.player.getInventory().getItemInMainHand());

        host.hold(crusher);
        host.sneakUse(tray);
        for (Material m : new Material[]{Material.BREAD, Material.COOKED_BEEF, Material.BREAD}) {
            host.hold(new ItemStack(m));
            host.use(tray);
        }
        host.server.breakBlock(host.player, tray);
        // Sorted by enum order, OAK_TRAPDOOR comes before BREAD and BREAD before COOKED_BEEF. The
        // four drops are the block drop from Server.breakBlock plus the three items that were on
        // the tray.
        assertEquals(List.of(Material.OAK_TRAPDOOR, Material.BREAD, Material.BREAD, Material.COOKED_BEEF),
                host.dropped().stream().map(ItemStack::getType).sorted().toList());
        // Exactly one of the four drops passes isDray.
        assertEquals(1, host.dropped().stream().filter(ItemLibrary::isDray).count());
    }
}
