/*
 * Registers the plugin's crafting recipes at startup: four shaped recipes on the server's crafting
 * grid, each result tagged through its persistent data under the plugin's "type" key, plus desk
 * recipes passed to Desk.addRecipe. The constructor stores the plugin in a static field first,
 * because every builder creates its NamespacedKeys from it, then calls the builders in a fixed
 * order. Each shaped recipe is added only if its key is not registered yet, so running the
 * constructor again leaves existing registrations in place.
 */
package norneTro;

import norneTro.desk.Desk;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class Crafts {
	/**
	 * Read by every builder to create keys; only the constructor assigns it, so it must run before
	 * any builder is called.
	 */
	static Plugin plugin;
	public Crafts(Plugin plugin) {
		Crafts.plugin=plugin;
		 Messages.sendLoggerMessage("init", Map.of("component", "Crafts"));
		 desk();
		 dray();
		 crusher();
		 testCrafting();
		 registerChefHatRecipe();
	}
	
	static void desk() {
	    NamespacedKey key = new NamespacedKey(plugin, "desk");
	    Iterator<Recipe> recipes = Bukkit.recipeIterator();

	    // Walks every server recipe looking for a shaped one with this key; a match ends the
	    // method before any item is built, so a repeated call does nothing.
	    while (recipes.hasNext()) {
	        Recipe existing = recipes.next();
	        if (existing instanceof ShapedRecipe) {
	            ShapedRecipe shaped = (ShapedRecipe) existing;
	            if (key.equals(shaped.getKey())) {
	                return; // Рецепт уже существует
	            }
	        }
	    }

	    // Создание предмета "Desk"
	    ItemStack desk = new ItemStack(Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
	    ItemMeta meta = desk.getItemMeta();
	    meta.setDisplayName(ChatColor.GRAY + "Доска");
	    // The enchantment gives the item the enchanted glow, while HIDE_ENCHANTS below keeps it
	    // out of the tooltip.
	    meta.addEnchant(Enchantment.POWER, 1, true);
	    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
	    meta.setLore(List.of(ChatColor.DARK_GRAY + "Прочная рабочая поверхность"));
	    // Tags the item as "desk" under the plugin's "type" key, which is what sets it apart from
	    // a plain pressure plate with the same material.
	    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING, "desk");  
	    desk.setItemMeta(meta);

	    // Создание рецепта
	    ShapedRecipe recipe = new ShapedRecipe(key, desk);
	    // A single-row shape: nugget, ingot, nugget side by side.
	    recipe.shape("NIN");
	    recipe.setIngredient('N', Material.IRON_NUGGET); // Железный самородок
	    recipe.setIngredient('I', Material.IRON_INGOT); // Железный слиток

	    // Добавление рецепта на сервер
	    Bukkit.addRecipe(recipe);
	}
	
	static void crusher() {
		// Создаем предмет "Ложка повара"
	    ItemStack crusher = new ItemStack(Material.IRON_SHOVEL);
	    ItemMeta meta = crusher.getItemMeta();
	    meta.setDisplayName("§fЛожка повара");
	    meta.addEnchant(Enchantment.POWER, 1, true);
	    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
	    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
	    // Tagged "crusher"; the tag, not the shovel material, marks it as the plugin's item.
	    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING, "crusher");  
	    crusher.setItemMeta(meta);

	    // Создаем рецепт
	    ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "crusher"), crusher);
	    // Iron ingot directly above a stick in the middle column, third row blank.
	    recipe.shape(" C ", " S ", "   ");
	    recipe.setIngredient('C', Material.IRON_INGOT); // Железный слиток
	    recipe.setIngredient('S', Material.STICK);       // Палка

	    // Добавляем рецепт на сервер
        boolean recipeExists = Bukkit.getServer().getRecipe(new NamespacedKey(plugin, "crusher")) != null;
				
        if (!recipeExists) {
	        Bukkit.addRecipe(recipe);
	    }
	}
	
	/**
	 * Adds the recipe only when its key is not registered yet, as crusher() does.
	 */
	static void dray() {
	    ItemStack dray = new ItemStack(Material.OAK_TRAPDOOR);
	    ItemMeta meta = dray.getItemMeta();
	    meta.setDisplayName(ChatColor.GRAY + "Доска");
	    meta.addEnchant(Enchantment.POWER, 1, true);
	    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
	    meta.setLore(List.of(ChatColor.DARK_GRAY + "Прочная рабочая поверхность"));
	    // Tagged "Dray", with a capital letter, while its display name and lore are the same as
	    // the desk item's; only this tag and the material tell the two apart.
	    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING, "Dray");  
	    dray.setItemMeta(meta);

	    // Создание рецепта
	    NamespacedKey key = new NamespacedKey(plugin, "desk2");
	    ShapedRecipe recipe = new ShapedRecipe(key, dray);
	    recipe.shape(" S ", " P ", "   ");
	    recipe.setIngredient('S', Material.STICK); // Палка
	    recipe.setIngredient('P', Material.OAK_PLANKS); // Дубовые доски

	    // Добавление рецепта на сервер
	    if (Bukkit.getServer().getRecipe(key) == null) Bukkit.addRecipe(recipe);
	}
	
	/**
	 * Registers desk recipes, each given as a paper that identifies the recipe type, five
	 * ingredient slots and five result slots, with AIR filling unused slots so every array has
	 * length five.
	 */
	public static void testCrafting() {
	    // Добавление рецепта 1
	    ItemStack recipeType1 = new ItemStack(Material.PAPER);
	    ItemMeta meta1 = recipeType1.getItemMeta();
	    // The integer under "recipe_type" (1 here, 2 below) is the only thing that distinguishes
	    // the two papers.
	    meta1.getPersistentDataContainer().set(new NamespacedKey(plugin, "recipe_type"), PersistentDataType.INTEGER, 1);
	    recipeType1.setItemMeta(meta1);

	    ItemStack[] ingredients1 = {
	            new ItemStack(Material.DIRT),   // Ингредиент 1
	            new ItemStack(Material.STONE),  // Ингредиент 2
	            new ItemStack(Material.SAND),   // Ингредиент 3
	            new ItemStack(Material.AIR),    // Пусто
	            new ItemStack(Material.AIR)     // Пусто
	    };

	    ItemStack[] results1 = {
	            new ItemStack(Material.DIAMOND),  // Результат 1
	            new ItemStack(Material.EMERALD),  // Результат 2
	            new ItemStack(Material.GOLD_INGOT), // Результат 3
	            new ItemStack(Material.IRON_INGOT), // Результат 4
	            new ItemStack(Material.REDSTONE)   // Результат 5
	    };
	    Desk.addRecipe(recipeType1, ingredients1, results1);

	    // Добавление рецепта 2
	    ItemStack recipeType2 = new ItemStack(Material.PAPER);
	    ItemMeta meta2 = recipeType2.getItemMeta();
	    meta2.getPersistentDataContainer().set(new NamespacedKey(plugin, "recipe_type"), PersistentDataType.INTEGER, 2);
	    recipeType2.setItemMeta(meta2);

	    ItemStack[] ingredients2 = {
	            new ItemStack(Material.DEAD_FIRE_CORAL),  // Ингредиент 1
	            new ItemStack(Material.AIR), // Пусто
	            new ItemStack(Material.AIR), // Пусто
	            new ItemStack(Material.AIR), // Пусто
	            new ItemStack(Material.AIR) // Пусто
	    };
        ItemStack[] ingredients3 = {
                new ItemStack(Material.DEAD_FIRE_CORAL_FAN),  // Ингредиент 1
                new ItemStack(Material.AIR), // Пусто
                new ItemStack(Material.AIR), // Пусто
                new ItemStack(Material.AIR), // Пусто
                new ItemStack(Material.AIR) // Пусто
        };
		
		// The pepper result: gunpowder renamed and tagged "pepper", with the same hidden-enchant
		// styling as the other items.
		ItemStack item = new ItemStack(Material.GUNPOWDER);
	    ItemMeta meta = item.getItemMeta();
	    meta.setDisplayName("§8Молотый перец");
	    meta.addEnchant(Enchantment.POWER, 1, true);
	    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
	    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
	    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING, "pepper");  
	    item.setItemMeta(meta);
		
	    ItemStack[] results2 = {
	            item, // Результат 1
	            new ItemStack(Material.AIR), // Результат 2
	            new ItemStack(Material.AIR), // Результат 3
	            new ItemStack(Material.AIR), // Результат 4
	            new ItemStack(Material.AIR) // Результат 5
	    };
	    // Both calls share the type paper and result array, so either dead fire coral or its fan
	    // yields the pepper.
	    Desk.addRecipe(recipeType2, ingredients2, results2);
	    Desk.addRecipe(recipeType2, ingredients3, results2);
	}
	
	public void registerChefHatRecipe() {
		ItemStack result = ItemLibrary.getChefHat();
	    NamespacedKey key = new NamespacedKey(plugin, "chefhat_recipe"); // уникальный ключ рецепта
	    
	    ShapedRecipe recipe = new ShapedRecipe(key, result);

	    // Форма:
	    // " W "
	    // " H "
	    // "   "
	    recipe.shape(" W ",
	    			 " H ",
	    			 "   ");

	    // Ингредиенты
	    recipe.setIngredient('W', Material.WHITE_WOOL);  // белая шерсть
	    // Wool above a leather helmet produces the chef hat from ItemLibrary; as with the other
	    // shaped recipes, the key is checked before adding.
	    recipe.setIngredient('H', Material.LEATHER_HELMET); // обычная кожаная шапка

	    // Регистрация рецепта на сервере, если его ещё нет
	    if (Bukkit.getServer().getRecipe(key) == null) Bukkit.addRecipe(recipe);
	}
}
