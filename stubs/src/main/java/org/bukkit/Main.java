// Stand-in for the Paper server: the start. It loads the plugin jar given as the argument into a
// server kept in ./run, with a world "world" (a stone floor at y 64), one survival player and one
// villager with a vanilla trade, enables it, then does for the player what each line of standard
// input says and prints what the player was sent. "stop" or the end of input stops the server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"));
        World world = server.createWorld("world");
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) world.setTypeAt(x, 64, z, Material.STONE, false);
        Player player = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
        Villager villager = world.spawn(new Location(world, 4.5, 65, 4.5), Villager.class);
        MerchantRecipe vanilla = new MerchantRecipe(new ItemStack(Material.EMERALD), 12);
        vanilla.addIngredient(new ItemStack(Material.WHEAT, 20));
        villager.setRecipes(List.of(vanilla));
        server.loadPlugin(new File(args[0]));
        server.enablePlugins();
        System.out.println("Ready: player Steve at 0.5 65 0.5 in world \"world\", a villager at 4.5 65 4.5.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int[] seen = new int[3];
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                run(server, world, player, villager, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
            print(player, seen);
        }
        server.stop();
    }

    private static void run(Server server, World world, Player player, Villager villager, String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "tab" -> System.out.println("  completions: " + server.tabComplete(player, line.substring(4)));
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(w[1].toUpperCase()), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(w[1]));
            case "setblock" -> server.changeBlock(block(world, w), Material.valueOf(w[4].toUpperCase()));
            case "use" -> server.use(player, block(world, w), w.length > 4 ? BlockFace.valueOf(w[4].toUpperCase()) : BlockFace.UP);
            case "hit" -> server.hit(player, block(world, w));
            case "break" -> server.breakBlock(player, block(world, w));
            case "sneak" -> player.setSneaking(w[1].equals("on"));
            case "look" -> server.look(player, block(world, w));
            case "quit" -> server.quit(player);
            case "move" -> server.move(player, new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            case "trade" -> {
                server.trade(player, villager);
                for (MerchantRecipe r : villager.getRecipes()) System.out.println("  trade: " + r.getIngredients() + " -> " + r.getResult());
            }
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "status" -> status(world, player);
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                server.dispatchCommand(player, line);
            }
        }
    }

    private static Block block(World world, String[] w) {
        return world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    private static void print(Player player, int[] seen) {
        List<Component> chat = player.receivedMessages(), bar = player.receivedActionBars();
        for (; seen[0] < chat.size(); seen[0]++) System.out.println("  chat: " + plain(chat.get(seen[0])));
        for (; seen[1] < bar.size(); seen[1]++) System.out.println("  action bar: " + plain(bar.get(seen[1])));
        for (; seen[2] < player.heardSounds().size(); seen[2]++) System.out.println("  sound: " + player.heardSounds().get(seen[2]));
    }

    private static void status(World world, Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) continue;
            String lore = contents[i].hasItemMeta() && contents[i].getItemMeta().lore() != null
                    ? " " + contents[i].getItemMeta().lore().stream().map(Main::plain).toList() : "";
            System.out.println("  slot " + i + (i == player.getInventory().getHeldItemSlot() ? " (held)" : "") + ": " + contents[i] + lore);
        }
        System.out.println("  food " + player.getFoodLevel() + ", saturation " + player.getSaturation() + ", health "
                + player.getHealth() + ", fire ticks " + player.getFireTicks() + ", experience " + player.getTotalExperience()
                + ", velocity " + player.getVelocity() + ", at " + player.getLocation().toVector());
        System.out.println("  effects: " + player.getActivePotionEffects());
        for (Item item : world.getEntitiesByClass(Item.class)) System.out.println("  dropped: " + item.getItemStack() + " at " + item.getLocation().toVector());
        for (ItemDisplay d : world.getEntitiesByClass(ItemDisplay.class)) System.out.println("  display: " + d.getItemStack() + " at " + d.getLocation().toVector());
    }
}
