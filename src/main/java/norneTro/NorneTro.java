package norneTro;

import norneTro.command.CommandExecutor;
import norneTro.desk.Desk;
import norneTro.desk.DeskListener;
import norneTro.desk.DeskRender;
import norneTro.dish.Dish;
import norneTro.dish.DishListener;
import norneTro.dray.Dray;
import norneTro.dray.DrayListener;
import norneTro.dray.DrayRender;
import norneTro.effectManager.EffectManager;
import norneTro.itemManager.main;
import norneTro.oven.Oven;
import norneTro.oven.OvenListener;
import norneTro.support.SupportGuidance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: creates the data files, builds every component and registers the listeners.
 * The component statics are filled in onEnable and are null before it runs.
 */
public final class NorneTro extends JavaPlugin implements Listener{
	static Desk desk;
	static Dray dray;
	static Dish dish;
	private static NorneTro instance;
	public static YamlConfiguration config;
	
	@Override
    public void onEnable() {
		// Runs before saveDefaultConfig so an existing config.yml is merged with the bundled
		// defaults instead of being left alone.
		updateConfigFile(); // Обновляем конфиг перед загрузкой
	    new ItemLibrary(this);
		// Set after ItemLibrary is built, so nothing ItemLibrary runs in its constructor can reach
		// the instance through globalUpdate yet.
		instance = this;
		saveDefaultConfig(); // создаём config.yml, если его нет
		getLogger().warning("### THE PLUGIN MAY CAUSE A DECLINE IN SERVER PERFORMANCE ###");
		// Reads the file from disk into a separate static rather than using getConfig(), and
		// globalUpdate reloads this same static.
		config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		// Проверяем папку lang
		File langFolder = new File(getDataFolder(), "lang");
		if (!langFolder.exists()) {
		    langFolder.mkdirs(); // создаём папку, если её нет
		}

		// Создаём ru.yml, если его нет
		File ruFile = new File(getDataFolder(), "lang/ru.yml");
		if (!ruFile.exists()) {
		    saveResource("lang/ru.yml", false);
		}

		// Создаём en.yml, если его нет
		File enFile = new File(getDataFolder(), "lang/en.yml");
		if (!enFile.exists()) {
		    saveResource("lang/en.yml", false);
		}
	    // Проверяем и создаём data.yml, если его нет
		File dataFile = new File(getDataFolder(), "data.yml");
		if (!dataFile.exists()) {
		    saveResource("data.yml", false);
		}
		// Messages must exist before updateDataFile, which reads its settings and its plugin
		// reference.
		new Messages(this);
		// data.yml is created just above, so this call only merges missing default keys into it.
		updateDataFile();

	    // Item managers are built before Crafts, Exchange and the listeners that use them.
	    new main(this);
	    desk = new Desk(this); // desk 
	    dish = new Dish(this);
	    dray = new Dray(this);
	    new Oven(this);
	    Bukkit.getPluginManager().registerEvents(this, this);
	    new Crafts(this);
	    new EffectManager(this);
	    getServer().getPluginManager().registerEvents(desk, this); // desk
	    getServer().getPluginManager().registerEvents(new DeskListener(this), this); // desk clicks
	    getServer().getPluginManager().registerEvents(new DishListener(this), this); // dish clicks
	    new DeskRender(this);
	    getServer().getPluginManager().registerEvents(new DrayListener(this), this);
	    getServer().getPluginManager().registerEvents(new OvenListener(this), this);
	    getServer().getPluginManager().registerEvents(new Exchange(this), this);
	    getServer().getPluginManager().registerEvents(new SupportGuidance(this), this);
	    // getCommand returns null when plugin.yml declares no "cooking" command; the executor is
	    // set only when it exists.
	    if (getCommand("cooking") != null) {
	        getCommand("cooking").setExecutor(new CommandExecutor());
	    }
	    // The update check runs only when config.yml's "update" flag is true.
	    if (Messages.config.getBoolean("update")) new UpdateManager(this);
	}
 
	@Override
    public void onDisable() {
		// Render tasks are stopped first so they cannot touch desks or displays while those are
		// being saved and removed.
		DeskRender.stopTask();
    	DrayRender.stopTask();
	    // Desks are saved before their displays are removed.
	    Desk.saveDesksToDatabase();
	    DeskRender.removeAllDisplays();
	    DrayRender.removeAllDisplays();
	    Dray.crafts();
	    Dray.saveAllBlocks();
	    Dish.saveAllBlocks();
	    norneTro.itemManager.main.savePackedMap();
	    Oven.stopTask();
	}
	
	/**
	 * Re-reads the messages first, so the components take the new ones, then config.yml from disk.
	 * Must be called after onEnable has set instance.
	 */
	public static void globalUpdate() {
		 Messages.update();
		 norneTro.command.CommandExecutor.update();
		 Desk.update();
		 DeskRender.update();
		 Dish.update();
		 Dray.update();
		 DrayRender.update();
		 NorneTro.config = YamlConfiguration.loadConfiguration(new File(instance.getDataFolder(), "config.yml"));
	}
	
	
	/**
	 * Adds default entries from the bundled data.yml that are missing in the data folder, only
	 * inside the listed sections and only at the top key level of each. Existing values are never
	 * overwritten.
	 */
	public static void updateDataFile() {
	    // Turned off when the language file sets dataAutoUpdate to false. The setting defaults to
	    // true.
	    if (!Messages.getMessages().getBoolean("dataAutoUpdate", true)) return;

	    File file = new File(Messages.plugin.getDataFolder(), "data.yml");

	    // Если файла нет → сохраняем дефолтный
	    if (!file.exists()) {
	        Messages.plugin.saveResource("data.yml", false);
	        return;
	    }

	    // Загружаем текущий файл
	    YamlConfiguration currentConfig = YamlConfiguration.loadConfiguration(file);

	    // Загружаем дефолт из ресурсов
	    InputStream defaultStream = Messages.plugin.getResource("data.yml");
	    // Leaves the file untouched when the jar has no bundled data.yml.
	    if (defaultStream == null) return;
	    YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
	            new InputStreamReader(defaultStream, StandardCharsets.UTF_8));

	    boolean modified = false;

	    // Проверяем только основные разделы, которые нужно синхронизировать по названиям
	    String[] sectionsToSync = {"heads", "customItems", "recipeForDesk"};

	    for (String section : sectionsToSync) {
	        // Берем раздел из дефолтного конфига
	        ConfigurationSection defaultSection = defaultConfig.getConfigurationSection(section);
	        if (defaultSection == null) continue;

	        // Создаем раздел в текущем конфиге, если его нет
	        if (!currentConfig.contains(section)) {
	            currentConfig.createSection(section);
	        }
	        ConfigurationSection currentSection = currentConfig.getConfigurationSection(section);

	        // Проверяем каждый ключ в разделе
	        for (String key : defaultSection.getKeys(false)) {
	            String fullKey = section + "." + key;

	            // Проверяем, есть ли запись с таким ключом (независимо от префикса)
	            boolean hasPrefix = currentConfig.contains(section + ".-" + key);
	            boolean hasExactMatch = currentConfig.contains(fullKey);

	            // Если ни с префиксом, ни точного совпадения нет → добавляем ключ с дефолтным значением
	            if (!hasPrefix && !hasExactMatch) {
	                Object defaultValue = defaultConfig.get(fullKey);
	                // Copies the whole default subtree for that key.
	                currentConfig.set(fullKey, defaultValue);
	                Messages.plugin.getLogger().info("Added missing section: " + fullKey);
	                modified = true;
	            }
	        }
	    }

	    // Сохраняем файл, если были добавлены разделы
	    if (modified) {
	        try {
	            currentConfig.save(file);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Adds keys that exist in the bundled config.yml but are missing from the user's copy. The
	 * file is rewritten from the jar, and the user's values are then put back onto keys that still
	 * exist. User keys that are no longer in the defaults are dropped.
	 */
	public void updateConfigFile() {
	    File configFile = new File(getDataFolder(), "config.yml");

	    // Если файла нет → просто сохраняем дефолтный
	    if (!configFile.exists()) {
	        saveDefaultConfig();
	        return;
	    }

	    // Загружаем текущий config.yml
	    YamlConfiguration currentConfig = YamlConfiguration.loadConfiguration(configFile);

	    // Загружаем дефолт из ресурсов (в UTF-8)
	    InputStream defaultStream = this.getResource("config.yml");

	    if (defaultStream == null) return;

	    YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
	            new InputStreamReader(defaultStream, StandardCharsets.UTF_8)
	    );

	    // Вытаскиваем все ключи из дефолтного конфига
	    Set<String> defaultKeys = defaultConfig.getKeys(true);
	    boolean needUpdate = false;
	    for (String key : defaultKeys) {
	        // Only leaf values count here. A section alone never triggers a rewrite.
	        if (!defaultConfig.isConfigurationSection(key) && !currentConfig.contains(key)) {
	            needUpdate = true;
	            break; // не нужно проверять дальше
	        }
	    }
	    // When nothing is missing the file is left as is, so comments and formatting are kept.
	    if (!needUpdate) return;
	    // Сохраняем существующие настройки пользователя
	    Map<String, Object> userValues = new HashMap<>();
	    // Leaves are saved with their full dotted paths, so they can be restored into the new file
	    // at the same place.
	    for (String key : currentConfig.getKeys(true)) {
	        if (!currentConfig.isConfigurationSection(key)) {
	            userValues.put(key, currentConfig.get(key));
	        }
	    }

	    // Перезаписываем файл дефолтными значениями (с комментариями!)
	    saveResource("config.yml", true);

	    // Загружаем новый конфиг
	    YamlConfiguration newConfig = YamlConfiguration.loadConfiguration(configFile);

	    // Восстанавливаем настройки пользователя там, где это возможно
	    for (Map.Entry<String, Object> entry : userValues.entrySet()) {
	        String key = entry.getKey();
	        // Values whose path is not in the new defaults are discarded.
	        if (newConfig.contains(key)) {
	            newConfig.set(key, entry.getValue());
	        }
	    }

	    // Сохраняем обратно
	    try {
	        newConfig.save(configFile);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
}
