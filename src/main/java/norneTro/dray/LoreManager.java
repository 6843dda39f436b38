/*
 * Builds the tooltip lines for a packed bundle of items. The lines are a gray separator, a
 * nutrition percentage summed over the stacks, a "consists of" header, one line per run of
 * identically named items, and a closing separator. Every template comes from the messages YAML,
 * falling back to built-in MiniMessage defaults, and is filled with placeholder replacement before
 * being parsed.
 */
package norneTro.dray;

import norneTro.itemManager.main;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class LoreManager {
    // Gray separator line: the given text padded with horizontal bars up to the given width
    private static Component repeat(int width, String s) {
        // With an empty string the result is exactly width bars; a width of 20 gives 20 bars, and
        // a zero or negative width gives none.
        int len = s.length();
        int padding = Math.max(0, width - len);
        return Component.text(s + "\u2015".repeat(padding), NamedTextColor.GRAY);
    }

    public static List<Component> generateLore(ItemStack[] items, DrayRender.DrayType dType, YamlConfiguration messages) {
        List<Component> lore = new ArrayList<>();
        String header_packed = messages.getString("lore.packed", "<#FA8072>Упакованный <#E9967A>%type%</#E9967A></#FA8072>");
        String header_items = messages.getString("lore.consists", "<#FA8072>Состоит из:</#FA8072>");
        String nutrition = messages.getString("lore.nutrition", "<#FA8072>Питателен на все <#E9967A>%percent%%</#E9967A></#FA8072>");
        String item_str = messages.getString("lore.item-format", "<#E9967A>%item% %count%x</#E9967A>");
        header_packed = header_packed.replace("%type%", dType.name);
        // Both separators take their width from the visible length of the packed header after tags
        // are stripped, so the bars match what that header shows.
        int len = PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(header_packed)).length();
        lore.add(repeat(len, ""));
        int nutritionSum = 0;
        for (ItemStack stack : items) {
            // A stack whose lookup throws, including a null entry, adds nothing to the sum instead
            // of aborting the lore.
            try {
                if (stack.getType() == Material.PLAYER_HEAD) {
                    nutritionSum += main.getHeadData(stack).nutrition;
                } else {
                    nutritionSum += main.getItem(stack).nutrition;
                }
            } catch (Exception ignored) {
            }
        }
        // Integer division against 12: a sum of 3 gives 25, and a sum of 5 gives 500/12 = 41. Sums
        // above 12 give more than 100.
        int percent = 100 * nutritionSum / 12;
        String np = nutrition.replace("%percent%", String.valueOf(percent));
        lore.add(MiniMessage.miniMessage().deserialize(np));

        lore.add(MiniMessage.miniMessage().deserialize(header_items));
        // Consecutive items with the same name are merged into one line with a count
        int count = 0;
        Component prevComponent = null;
        for (ItemStack item : items) {
            // Skipped slots do not end a run, so A, air, A still yields a single line with a count
            // of 2.
            if (item == null || item.getType() == Material.AIR) continue;
            Component nameComponent;
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                nameComponent = item.getItemMeta().displayName();
            } else {
                nameComponent = Component.translatable(item.getType().translationKey());
            }
            String plainName = PlainTextComponentSerializer.plainText().serialize(nameComponent);
            // Names are compared as plain text, so styling differences do not split a group. Only
            // adjacent runs merge: A, B, A produces three lines. A name goes into the template with
            // its tags escaped, so a player-chosen name shows as written.
            if (prevComponent == null || !plainName.equals(PlainTextComponentSerializer.plainText().serialize(prevComponent))) {
                // Flushes the finished run before starting a new one. The first real item has no
                // run to flush.
                if (count > 0 && prevComponent != null) {
                    String formatted = item_str
                            .replace("%item%", MiniMessage.miniMessage().escapeTags(PlainTextComponentSerializer.plainText().serialize(prevComponent)))
                            .replace("%count%", String.valueOf(count));
                    lore.add(MiniMessage.miniMessage().deserialize(formatted));
                }
                prevComponent = nameComponent;
                count = 1;
            } else {
                count++;
            }
        }
        // The last run is never flushed inside the loop, so it is written here. If every slot was
        // empty, no item line is added.
        if (count > 0 && prevComponent != null) {
            String formatted = item_str
                    .replace("%item%", MiniMessage.miniMessage().escapeTags(PlainTextComponentSerializer.plainText().serialize(prevComponent)))
                    .replace("%count%", String.valueOf(count));
            lore.add(MiniMessage.miniMessage().deserialize(formatted));
        }
        lore.add(repeat(len, ""));
        return lore;
    }
}
