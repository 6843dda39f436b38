/*
 * Checks the villager trade hooks. A villager that already has a trade gains exactly one extra
 * trade of a plugin head for emeralds, while a villager with no trades gains none. A second test
 * checks that the head's nornetro:key data, removed after interacting with a villager, is back
 * once the merchant window closes.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExchangeTest {
    @TempDir
    static Path dir;

    @Test
    void aVillagerWithTradesGetsOnePluginFoodTrade() throws Exception {
        Host host = new Host(dir.toFile()).start();
        Villager villager = host.world.spawn(new Location(host.world, 4.5, 65, 4.5), Villager.class);
        MerchantRecipe wheat = new MerchantRecipe(new ItemStack(Material.EMERALD), 12);
        wheat.addIngredient(new ItemStack(Material.WHEAT, 20));
        villager.setRecipes(List.of(wheat));
        Villager none = host.world.spawn(new Location(host.world, 5.5, 65, 4.5), Villager.class);
        // Many rounds, so the final count of two shows the trade is added once and not again on
        // later trades.
        for (int i = 0; i < 200; i++) {
            host.server.trade(host.player, villager);
            host.server.trade(host.player, none);
        }
        assertEquals(2, villager.getRecipes().size());
        MerchantRecipe added = villager.getRecipes().get(1);
        // 3 emeralds matches the emeraldsPerTrade value of 3 that config.yml holds by default.
        assertEquals(new ItemStack(Material.EMERALD, 3), added.getResult());
        assertEquals(Material.PLAYER_HEAD, added.getIngredients().get(0).getType());
        // The head offered in the trade carries no persistent data.
        assertTrue(added.getIngredients().get(0).getItemMeta().getPersistentDataContainer().isEmpty());
        assertTrue(none.getRecipes().isEmpty());
    }

    @Test
    void closingTheTradeWindowPutsTheHeadsDataBack() throws Exception {
        Host host = new Host(dir.toFile()).start();
        Villager villager = host.world.spawn(new Location(host.world, 4.5, 65, 4.5), Villager.class);
        host.holdGiven("skull-apple/скелет-яблоко");
        ItemStack head = host.player.getInventory().getItemInMainHand();
        ItemMeta tagged = head.getItemMeta();
        // Interacting with the villager comes before the data is removed, mirroring opening a
        // trade.
        host.server.getPluginManager().callEvent(new PlayerInteractEntityEvent(host.player, villager));
        ItemMeta stripped = head.getItemMeta();
        stripped.getPersistentDataContainer().remove(new NamespacedKey("nornetro", "key"));
        head.setItemMeta(stripped);
        // Closing a merchant-type inventory view is what should put the tagged meta back.
        host.server.getPluginManager().callEvent(new InventoryCloseEvent(host.player, new InventoryView(new Inventory(InventoryType.MERCHANT))));
        assertEquals(tagged, head.getItemMeta());
    }
}
