/*
 * Drives the /cooking command through Host: item gives, tab completion, the usage line, the
 * player-only reply to the console, language switching and /cooking update rereading files. All
 * tests share one static temp directory, so files written by one test stay for the next. For that
 * reason the tests that switch to Russian switch back to en at the end.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    static Path dir;

    @Test
    void itemGivesEachNamedItemWithTheGivenMessage() throws Exception {
        Host host = new Host(dir.toFile()).start();
        // The completions after "cooking item " are the item names. Eight are expected, and each
        // one is then given in the listed order.
        List<String> names = host.server.tabComplete(host.player, "cooking item ");
        assertEquals(8, names.size());
        for (String name : names) host.command("/cooking item " + name);
        ItemStack[] got = host.player.getInventory().getContents();
        assertTrue(ItemLibrary.isCrusher(got[0]));
        assertTrue(ItemLibrary.isDesk(got[1]));
        // Slots follow the completion order: 0 the crusher, 1 the desk, 2 to 5 packed dishes, 6
        // the apple and 7 an item that isDray accepts. The name is the failure message.
        for (int i = 2; i < 6; i++) assertTrue(ItemLibrary.isPackedDish(got[i]), names.get(i));
        assertEquals("§7Скелет-яблоко", got[6].getItemMeta().getDisplayName());
        assertTrue(ItemLibrary.isDray(got[7]));
        // Each give sends one "You got: " line, so the count is eight.
        assertEquals(8, host.chat().stream().filter(m -> m.startsWith("You got: ")).count());
        host.command("/cooking item desk");
        // "desk" alone is none of the completed names, which all carry a slash part. It gives
        // nothing and sends nothing, so slot 8 is still the first empty one and chat stays at
        // eight lines.
        assertEquals(8, host.player.getInventory().firstEmpty());
        assertEquals(8, host.chat().size());
    }

    @Test
    void completionsUsageAndConsole() throws Exception {
        Host host = new Host(dir.toFile()).start();
        // Subcommands come back in alphabetical order.
        assertEquals(List.of("item", "language", "update"), host.server.tabComplete(host.player, "cooking "));
        assertEquals(List.of("language"), host.server.tabComplete(host.player, "cooking la"));
        assertEquals(List.of("en", "ru"), host.server.tabComplete(host.player, "cooking language "));
        // A full item name gets no further completions.
        assertEquals(List.of(), host.server.tabComplete(host.player, "cooking item desk/поднос "));
        host.command("/cooking");
        // A bare /cooking answers with the usage line as its last message.
        assertEquals("/cooking <item|language|update>", host.chat().get(host.chat().size() - 1));
        List<String> console = new java.util.ArrayList<>();
        // A console sender that records each message as plain text, so the player-only reply can
        // be checked.
        host.server.dispatchCommand(new ConsoleCommandSender(host.server.getLogger()) {
            @Override
            public void sendMessage(Component message) {
                console.add(Host.plain(message));
            }
        }, "/cooking item desk/поднос");
        assertEquals(List.of("This command is for players only."), console);
    }

    @Test
    void languageSwitchesTheMessagesAndIsKeptInConfig() throws Exception {
        Host host = new Host(dir.toFile()).start();
        // ru_ru is refused, because only ru or en are accepted. The reply and the following give
        // message are still English.
        host.command("/cooking language ru_ru");
        assertEquals("Choose a language: ru or en.", host.chat().get(host.chat().size() - 1));
        host.command("/cooking item desk/поднос");
        assertEquals("You got: Поднос", host.chat().get(host.chat().size() - 1));
        host.command("/cooking language ru");
        // The chosen language is written to config.yml on disk, not only held in memory.
        assertEquals("ru", YamlConfiguration.loadConfiguration(host.data("config.yml")).getString("language"));
        host.command("/cooking item desk/поднос");
        assertEquals("Вы получили: Поднос", host.chat().get(host.chat().size() - 1));
        // Back to en so later tests in the shared directory start in English.
        host.command("/cooking language en");
    }

    @Test
    void updateRereadsConfigAndLanguageFiles() throws Exception {
        Host host = new Host(dir.toFile()).start();
        Path ru = host.data("lang/ru.yml").toPath();
        // The Russian file is edited on disk. The new wording should appear only after /cooking
        // update.
        Files.writeString(ru, Files.readString(ru).replace("Вы получили:", "Держите"));
        Path config = host.data("config.yml").toPath();
        // emeraldsPerTrade goes from 3 to 9 and the language becomes ru, so the reread shows in
        // both a config value and the message language.
        Files.writeString(config, Files.readString(config).replace("emeraldsPerTrade: 3", "emeraldsPerTrade: 9")
                .replace("language: en", "language: ru"));
        host.command("/cooking update");
        assertEquals("Настройки и сообщения перечитаны.", host.chat().get(host.chat().size() - 1));
        assertEquals(9, NorneTro.config.getInt("emeraldsPerTrade"));
        host.command("/cooking item desk/поднос");
        // "Вы получили:" was replaced by "Держите", so the message now reads "Держите Поднос".
        assertEquals("Держите Поднос", host.chat().get(host.chat().size() - 1));
        host.command("/cooking language en");
    }
}
