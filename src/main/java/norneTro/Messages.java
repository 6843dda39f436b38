/*
 * Loads the plugin's language file and sends its entries, with named placeholders filled in, as
 * chat, action bar or log lines. It also builds a framed tooltip that sums up a dish's nutrition.
 * The constructor and update read config.yml and pick lang/ru.yml when language is ru, otherwise
 * lang/en.yml. The result is stored in the static messages field, which every send method and
 * ItemLibrary's lore building read. reloadLanguage loads lang/<lang>.yml directly without
 * consulting config. The constructor must run first, since plugin and messages start null.
 */
package norneTro;

import norneTro.dray.Dray;
import norneTro.itemManager.main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;

public class Messages {
    /**
     * Replaced whole on each load, so callers see the new language on their next call.
     */
    public static YamlConfiguration messages;
    public static Plugin plugin;
    public static YamlConfiguration config;
    public Messages(Plugin instance){
        this.plugin = instance;
        config = YamlConfiguration.loadConfiguration(new File(instance.getDataFolder(), "config.yml"));
        // Objects.equals treats a missing language setting as not ru, so any other value, or none,
        // falls back to English.
        if (Objects.equals(config.getString("language"),"ru")){
            messages = YamlConfiguration.loadConfiguration(new File(instance.getDataFolder(), "lang/ru.yml"));
        } else {
            messages = YamlConfiguration.loadConfiguration(new File(instance.getDataFolder(), "lang/en.yml"));
        }
    }
    public static void reloadLanguage(String lang){
        // The file name comes straight from the argument, so de loads lang/de.yml; config.yml is
        // neither read nor changed.
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/"+lang+".yml"));
    }
    public static YamlConfiguration getMessages(){
        return messages;
    }
    /**
     * Looks the message up by its path and returns without sending if the path is missing. Each
     * map entry replaces every {key} in the text, so Hello {name} with name mapped to Steve
     * becomes Hello Steve. Only after all replacements is the result parsed as MiniMessage.
     */
    public static void sendMiniMessage(Player pl, String message, Map<String, ?> arg){
        String msg = messages.getString(message, null);
        if (msg==null){
            return;
        }
        if (arg!=null) {
            for (Map.Entry<String, ?> entry : arg.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                msg = msg.replace("{" + key + "}", String.valueOf(value));
            }
        }
        pl.sendMessage(MiniMessage.miniMessage().deserialize(msg));
    }
    /**
     * Same lookup and substitution as sendMiniMessage, shown on the action bar instead of in chat.
     */
    public static void sendMiniActionMessage(Player pl, String message, Map<String, ?> arg){
        String msg = messages.getString(message, null);
        if (msg==null){
            return;
        }
        if (arg!=null) {
            for (Map.Entry<String, ?> entry : arg.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                msg = msg.replace("{" + key + "}", String.valueOf(value));
            }
        }
        pl.sendActionBar(MiniMessage.miniMessage().deserialize(msg));
    }
    /**
     * Pads text with trailing spaces up to width display units. The regex strips tags first; then
     * Cyrillic letters count two units and every other character one. For <#FFD700>Bob the plain
     * text Bob is three units, so thirteen spaces follow at width 16. If the text is already
     * wider, spaces is negative and the loop adds nothing.
     */
    private static Component loreLineRightPad(String text, int width) {
        MiniMessage mini = MiniMessage.miniMessage();
        String plain = text.replaceAll("<[^>]*>", "");
        int visualLength = 0;
        for (char c : plain.toCharArray()) {
            if ((c >= 'А' && c <= 'я') || (c >= 'Ѐ' && c <= 'џ')) visualLength += 2;
            else visualLength += 1;
        }
        int spaces = width - visualLength;
        StringBuilder padded = new StringBuilder(text);
        for (int i = 0; i < spaces; i++) padded.append(" ");
        return mini.deserialize(padded.toString());
    }

    /**
     * Totals nutrition over the block's items and starts usefulness at 100 percent. Head data is
     * checked first, and when it is found, continue skips the plain item lookup, so no item is
     * counted twice. Items known to neither lookup add nothing.
     */
    public static List<Component> generateLore(Dray.BlockItems blockItems, Player pl) {
        List<PotionEffectType> notGut = List.of(PotionEffectType.HUNGER, PotionEffectType.WITHER, PotionEffectType.POISON, PotionEffectType.NAUSEA);
        int sum = 0;
        int percentageUsefulness = 100;

        // Each item with at least one harmful effect lowers usefulness once
        for (ItemStack item : blockItems.items) {
            main.HeadData head = main.getHeadData(item);
            if (head != null) {
                sum += head.nutrition;
                for (main.EffectTimePower eff : head.effect) {
                    if (notGut.contains(eff.effect)) {
                        // Each multiplication truncates to int, so 100 becomes 90, then 81, then
                        // 72 rather than 72.9.
                        percentageUsefulness = (int) (percentageUsefulness * 0.9);
                        break;
                    }
                }
                continue;
            }
            main.ItemData itemData = main.getItem(item);
            if (itemData != null) {
                sum += itemData.nutrition;
                for (main.EffectTimePower eff : itemData.effect) {
                    if (notGut.contains(eff.effect)) {
                        percentageUsefulness = (int) (percentageUsefulness * 0.9);
                        break;
                    }
                }
            }
        }

        List<Component> lore = new ArrayList<>();
        MiniMessage mini = MiniMessage.miniMessage();
        String name = pl.getName();
        // Serves as both the number of border characters and the padding target for each inner
        // line.
        int width = 16;

        String title = "<#FF69B4><bold>Блюдо игрока</bold>";
        String lineName = "<#FFD700>" + name;
        String lineNutrition = "<#00FF7F>Питательность: <#FFFFFF>" + sum;
        String lineUse = "<#00FFFF>Полезность: <#FFFFFF>" + percentageUsefulness + "%";

        lore.add(mini.deserialize("<#FF69B4>╔" + "═".repeat(width) + "╗"));
        // The title measures 23 units: ten for the five Cyrillic letters, one for the space and
        // twelve for the six letters after it. Because that exceeds 16, it receives no padding.
        lore.add(mini.deserialize("<#FF69B4>║").append(loreLineRightPad(title, width)).append(mini.deserialize("<#FF69B4>║")));
        lore.add(mini.deserialize("<#FF69B4>║").append(loreLineRightPad(lineName, width)).append(mini.deserialize("<#FF69B4>║")));
        lore.add(mini.deserialize("<#FF69B4>║").append(loreLineRightPad(lineNutrition, width)).append(mini.deserialize("<#FF69B4>║")));
        lore.add(mini.deserialize("<#FF69B4>║").append(loreLineRightPad(lineUse, width)).append(mini.deserialize("<#FF69B4>║")));
        lore.add(mini.deserialize("<#FF69B4>╚" + "═".repeat(width) + "╝"));

        return lore;
    }

    /**
     * Same lookup and substitution as sendMiniMessage, written to the plugin's logger at info
     * level; nothing is logged for a missing path.
     */
    public static void sendLoggerMessage(String message,  Map<String, ?> arg){
        String msg = messages.getString(message, null);
        if (msg==null){
            return;
        }
        if (arg!=null) {
            for (Map.Entry<String, ?> entry : arg.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                msg = msg.replace("{" + key + "}", String.valueOf(value));
            }
        }
        plugin.getLogger().info(msg);
    }
    /**
     * Repeats the constructor's loading with the stored plugin, so a changed language setting in
     * config.yml takes effect. Needs the constructor to have run.
     */
    public static void update(){
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        if (Objects.equals(config.getString("language"),"ru")){
            messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/ru.yml"));
        } else {
            messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/en.yml"));
        }
    }
}
