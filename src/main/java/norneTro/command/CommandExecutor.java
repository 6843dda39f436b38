/*
 * Handles a player-only command with three subcommands (update, language, item) and suggests tab
 * completions for them. Reply texts come from a message table cached in a static field and turned
 * into components with MiniMessage. The language branch reloads the language, writes the choice to
 * config.yml and then calls the global update. The item branch joins up to three arguments into
 * one key and compares it with fixed keys, and a matching key puts the item into the player's
 * inventory.
 */
package norneTro.command;

import norneTro.NorneTro;
import norneTro.ItemLibrary;
import norneTro.Messages;
import norneTro.itemManager.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class CommandExecutor implements org.bukkit.command.CommandExecutor, TabCompleter {
    /**
     * Shared by all instances and filled when the class loads. It changes only when update()
     * replaces it, so later messages use whatever table was current at that point.
     */
    static YamlConfiguration messages = Messages.getMessages();
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
        // Non-player senders get an error and true is returned, so Bukkit shows no usage text;
        // every later cast to Player depends on this check.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("errorCommandConsole")));
            return true;
        }
        if (args.length == 0) {
            // Returning false with no arguments makes Bukkit print the command's usage message.
            return false;
        }
        // Lowercasing lets "Update" or "UPDATE" match the same case.
        String subcommand = args[0].toLowerCase();
        switch (subcommand) {
            case "update" -> {
                NorneTro.globalUpdate();
                sender.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandUpdate")));
            }
            case "language" -> {
                Player player = (Player) sender;
                if (args.length < 2) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandErrorLanguage")));
                    break;
                }
                String lang = args[1].toLowerCase();
                // Only "ru" and "en" are accepted, and an unknown code gets the same error as a
                // missing one.
                if(!lang.equals("ru") && !lang.equals("en")) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandErrorLanguage")));
                    break;
                }
                // The language is reloaded in memory before the config is saved, so a save failure
                // throws only after the switch has already happened.
                Messages.reloadLanguage(lang);
                NorneTro.config.set("language",lang);
                try {
                    NorneTro.config.save(new File(Messages.plugin.getDataFolder(), "config.yml"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandLanguage")));
                // Runs after the confirmation has been sent.
                NorneTro.globalUpdate();
            }

            case "item" -> {
                if (args.length < 2) {
                    // Without an item key the command does nothing and still returns true, so no
                    // usage text appears.
                    break;
                }
                Player player = (Player) sender;
                // Up to three arguments are joined with spaces to form the item name
                String itemName = args[1] + (args.length > 2 ? " " + args[2] : "") + (args.length > 3 ? " " + args[3] : "");
                // The match ignores case, and each key is meant to be one argument. An extra word
                // breaks the match: "desk/поднос x" is not a listed key, so nothing is given and
                // no message is sent.
                switch (itemName.toLowerCase()) {
                    case "desk/поднос" -> {
                        player.getInventory().addItem(ItemLibrary.getDesk());
                        // The {item} placeholder is filled with a fixed display name.
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Поднос")));
                    }
                    case "tray/поднос-для-готовки" -> {
                        player.getInventory().addItem(ItemLibrary.getDray());
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Поднос для готовки")));
                    }
                    case "crusher/ложка-повара" -> {
                        player.getInventory().addItem(ItemLibrary.getCrusher());
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Ложка повара")));
                    }
                    case "dish-1/блюдо-1" -> {
                        player.getInventory().addItem(ItemLibrary.getPackedDish(false));
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Блюдо 1")));
                    }
                    case "dish-2/блюдо-2" -> {
                        player.getInventory().addItem(ItemLibrary.getPackedDish2(false));
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Блюдо 2")));
                    }
                    case "dish-3/блюдо-3" -> {
                        player.getInventory().addItem(ItemLibrary.getPackedDish3(false));
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Блюдо 3")));
                    }
                    case "dish-4/блюдо-4" -> {
                        player.getInventory().addItem(ItemLibrary.getPackedDish4(false));
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Блюдо 4")));
                    }
                    case "skull-apple/скелет-яблоко" -> {
                        // The head item is looked up by the key "SKULLAPPLE".
                        player.getInventory().addItem(main.getHeadStack("SKULLAPPLE"));
                        player.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}","Скелет-яблоко")));
                    }
                }
            }
        }
        return true;
    }
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        List<String> subCommands = Arrays.asList("item", "language", "update");
        if (args.length == 1) {
            // Keeps the subcommands that start with the typed text, ignoring case; for example
            // "la" leaves only "language".
            StringUtil.copyPartialMatches(args[0], subCommands, completions);
            Collections.sort(completions);
            return completions;
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase();

            switch (subcommand) {
                case "item" -> {
                    // Returns the full sorted key list no matter what has been typed so far.
                    Collections.addAll(completions,"desk/поднос","tray/поднос-для-готовки","crusher/ложка-повара","dish-1/блюдо-1","dish-2/блюдо-2","dish-3/блюдо-3","dish-4/блюдо-4","skull-apple/скелет-яблоко");
                    Collections.sort(completions);
                    return completions;
                }
                case "language"-> {
                    Collections.addAll(completions,"ru","en");
                    Collections.sort(completions);
                    return completions;
                }
            }
        }

        // Any third or later argument, and any unknown subcommand, gets an empty list, which
        // suppresses Bukkit's default player-name suggestions.
        return Collections.emptyList();
    }

    /**
     * Replaces the cached table with whatever Messages.getMessages() returns now, so messages sent
     * after this call use that table.
     */
    public static void update() {
        messages = Messages.getMessages();
    }
}
