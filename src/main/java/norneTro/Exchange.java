/*
 * Adds occasional villager trades that buy one of six plugin food items for emeralds, and keeps
 * player-head data intact around trading. On any villager right-click the player's head data is
 * cached first; then, with a one-in-five chance and only if the villager has trades and none
 * already takes one of those items, a new trade is appended. When a merchant window closes, cached
 * head data is written back by slot, and quitting discards the cache.
 */
package norneTro;

import norneTro.itemManager.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class Exchange implements Listener{
	static Plugin plugin;
	/**
	 * The six items on offer, built once per listener; they keep their data here, and only trade
	 * copies are stripped.
	 */
	List<ItemStack> proposed;
	private final Random random = new Random();
	/**
	 * Per player: inventory slot mapped to the head's key/value data. Entries stay until
	 * restoreHeadKeys runs or the player leaves.
	 */
	private static final Map<Player, Map<Integer, Map<NamespacedKey, Object>>> headCache = new HashMap<>();
	public Exchange(Plugin plugin) {
	    Exchange.plugin = plugin;
	    proposed = List.of(
	        ItemLibrary.getPackedDish(true),
	        ItemLibrary.getPackedDish2(true),
	        ItemLibrary.getPackedDish3(true),
	        ItemLibrary.getPackedDish4(true),
	        main.getHeadStack("SKULLAPPLE"),
	        main.getHeadStack("BREAD")
	    );
	}
	/**
	 * Returns a clone with every persistent-data key removed, or null for null input; keys are
	 * removed while looping over a copy of the key set.
	 */
	private ItemStack getTradeCopy(ItemStack original) {
	    if (original == null) return null;
	    ItemStack copy = original.clone();
	    ItemMeta meta = copy.getItemMeta();
	    if (meta != null) {
	        PersistentDataContainer pdc = meta.getPersistentDataContainer();
	        for (NamespacedKey key : new HashSet<>(pdc.getKeys())) {
	            pdc.remove(key);
	        }
	        copy.setItemMeta(meta);
	    }
	    return copy;
	}
	
	@EventHandler
	public void onPlayerTrade(PlayerInteractEntityEvent event) {
	    if (!(event.getRightClicked() instanceof Villager)) return;
	    Villager villager = (Villager) event.getRightClicked();
	    // Caching runs before any early return, so every villager click, even one that adds no
	    // trade, leaves data for the close handler to restore.
	    cacheHeads(event.getPlayer());
	    List<MerchantRecipe> currentRecipes = villager.getRecipes();
	    if (currentRecipes.isEmpty()) return;

	    // Continues only when nextDouble is at most 0.2: a roll of 0.15 continues, 0.5 returns.
	    if (random.nextDouble() > 0.2) return; 

	    // Only the first ingredient of each existing trade is compared with stripped copies of the
	    // six items, so a villager that already buys one gets no second such trade.
	    boolean alreadyExists = currentRecipes.stream()
	        .anyMatch(r -> proposed.stream()
	            .anyMatch(p -> getTradeCopy(p).isSimilar(r.getIngredients().get(0))));
	    if (alreadyExists) return;

	    ItemStack item = proposed.get(random.nextInt(proposed.size()));
	    ItemStack tradeItem = getTradeCopy(item);
	    
	    // Pays emeraldsPerTrade emeralds from config.yml; the trade can be used once.
	    MerchantRecipe recipe = new MerchantRecipe(
	        new ItemStack(Material.EMERALD, NorneTro.config.getInt("emeraldsPerTrade")), 
	        1
	    );
	    recipe.addIngredient(tradeItem);

	    List<MerchantRecipe> recipes = new ArrayList<>(currentRecipes);
	    recipes.add(recipe);
	    villager.setRecipes(recipes);
	}
	
	/**
	 * Records, per inventory slot holding a player head with persistent data, that data by key,
	 * replacing the player's previous cache.
	 */
	public static void cacheHeads(Player player) {
	    Map<Integer, Map<NamespacedKey, Object>> playerCache = new HashMap<>();
	    for (int i = 0; i < player.getInventory().getContents().length; i++) {
	        ItemStack item = player.getInventory().getContents()[i];
	        if (item == null || item.getType() != Material.PLAYER_HEAD) continue;

	        ItemMeta meta = item.getItemMeta();
	        if (meta == null) continue;

	        PersistentDataContainer pdc = meta.getPersistentDataContainer();
	        if (pdc.isEmpty()) continue;

	        Map<NamespacedKey, Object> keyValues = new HashMap<>();
	        for (NamespacedKey key : pdc.getKeys()) {
	            // Each key is tried as STRING, INTEGER, DOUBLE, LONG, then BYTE and the first
	            // match is stored; a key of any other type is not recorded.
	            if (pdc.has(key, PersistentDataType.STRING)) {
	                keyValues.put(key, pdc.get(key, PersistentDataType.STRING));
	            } else if (pdc.has(key, PersistentDataType.INTEGER)) {
	                keyValues.put(key, pdc.get(key, PersistentDataType.INTEGER));
	            } else if (pdc.has(key, PersistentDataType.DOUBLE)) {
	                keyValues.put(key, pdc.get(key, PersistentDataType.DOUBLE));
	            } else if (pdc.has(key, PersistentDataType.LONG)) {
	                keyValues.put(key, pdc.get(key, PersistentDataType.LONG));
	            } else if (pdc.has(key, PersistentDataType.BYTE)) {
	                keyValues.put(key, pdc.get(key, PersistentDataType.BYTE));
	            }
	        }

	        if (!keyValues.isEmpty()) {
	            playerCache.put(i, keyValues);
	        }
	    }
	    headCache.put(player, playerCache);
	}
	public static void restoreHeadKeys(Player player) {
	    Map<Integer, Map<NamespacedKey, Object>> cache = headCache.get(player);
	    if (cache == null) return;

	    ItemStack[] contents = player.getInventory().getContents();
	    for (Map.Entry<Integer, Map<NamespacedKey, Object>> headEntry : cache.entrySet()) {
	        int slot = headEntry.getKey();
	        // Matching is by slot index only: if a head moved, the data goes to whatever head now
	        // sits in that slot, and a slot without a head is skipped.
	        ItemStack item = contents[slot];
	        if (item == null || item.getType() != Material.PLAYER_HEAD) continue;

	        ItemMeta meta = item.getItemMeta();
	        if (meta == null) continue;
	        PersistentDataContainer pdc = meta.getPersistentDataContainer();

	        // Очищаем все существующие ключи
	        for (NamespacedKey key : new HashSet<>(pdc.getKeys())) {
	            pdc.remove(key);
	        }

	        // Восстанавливаем ключи из кэша
	        for (Map.Entry<NamespacedKey, Object> entry : headEntry.getValue().entrySet()) {
	            NamespacedKey key = entry.getKey();
	            Object value = entry.getValue();

	            if (value instanceof String) {
	                pdc.set(key, PersistentDataType.STRING, (String) value);
	            } else if (value instanceof Integer) {
	                pdc.set(key, PersistentDataType.INTEGER, (Integer) value);
	            } else if (value instanceof Double) {
	                pdc.set(key, PersistentDataType.DOUBLE, (Double) value);
	            } else if (value instanceof Long) {
	                pdc.set(key, PersistentDataType.LONG, (Long) value);
	            } else if (value instanceof Byte) {
	                pdc.set(key, PersistentDataType.BYTE, (Byte) value);
	            }
	        }
	        item.setItemMeta(meta);
	    }

	    // Очищаем кэш после восстановления
	    headCache.remove(player);
	}
	
	
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
	    if (!(event.getPlayer() instanceof Player)) return;
	    Player player = (Player) event.getPlayer();

	    // Only closing a window whose top inventory is a merchant triggers restoration; other
	    // windows leave the cache in place.
	    if (event.getView().getTopInventory().getType() != InventoryType.MERCHANT) return;

	    restoreHeadKeys(player);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
	    // Removes the entry so the map holds nothing for a player who has left.
	    headCache.remove(event.getPlayer());
	}
}
