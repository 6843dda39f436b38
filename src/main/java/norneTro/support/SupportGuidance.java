/*
 * Shows hint messages to players who keep looking at a desk or dray block. A once-per-second task
 * ray-traces each online player's view up to 8 blocks and counts the seconds spent on the same
 * block. When the count reaches the configured helpSecond, it starts a per-player task that
 * repeats a hint chosen by the held item until the player looks away or changes the item. The maps
 * keyed by player are shared by both tasks; resetPlayer clears them and cancels the hint.
 */
package norneTro.support;

import norneTro.ItemLibrary;
import norneTro.Messages;
import norneTro.desk.Desk;
import norneTro.dray.Dray;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class SupportGuidance implements Listener {
    static Plugin plugin;

    private final Map<Player, Block> lookingBlock = new HashMap<>();
    private final Map<Player, Integer> lookingTime = new HashMap<>();
    private final Map<Player, BukkitRunnable> activeTasks = new HashMap<>();

    static YamlConfiguration config;

    public SupportGuidance(Plugin plugin) {
        SupportGuidance.plugin = plugin;
        // Read once at construction from the plugin's data folder; a missing helpSecond reads as
        // 0, so a hint starts on the first pass.
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        startCheckingTask();
    }

    private void startCheckingTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    RayTraceResult result = player.rayTraceBlocks(8.0); // 8 бл - досягання
                    Block block = (result != null) ? result.getHitBlock() : null;

                    Material currentItem = player.getInventory().getItemInMainHand().getType();

                    // Because of the short-circuit, the held item is compared only while a hint is
                    // running, and that comparison also records the new item.
                    if (block == null || (!Desk.isDeskBlock(block) && !Dray.isDrayBlock(block)) || (activeTasks.containsKey(player) && hasItemChanged(player, currentItem))) {
                        resetPlayer(player);
                        continue;
                    }

                    if (block.equals(lookingBlock.get(player))) {
                        // For example, with helpSecond = 3, the count goes 1, 2, 3 on consecutive
                        // passes and the hint starts on the third.
                        int time = lookingTime.getOrDefault(player, 0) + 1;
                        lookingTime.put(player, time);

                        // The count keeps growing past the threshold, so if the hint task ends
                        // itself on an item change while the gaze stays, a later pass restarts it
                        // at once.
                        if (time >= config.getInt("helpSecond") && !activeTasks.containsKey(player)) {
                            startRepeatingMessage(player, block);
                        }
                    } else {
                        lookingBlock.put(player, block);
                        lookingTime.put(player, 1);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private final Map<Player, Material> lastItem = new HashMap<>();

    /**
     * Records the current item as a side effect, so a first call with no record returns true and
     * an immediate repeat returns false.
     */
    private boolean hasItemChanged(Player player, Material currentItem) {
        Material lastItemType = lastItem.get(player);
        if (lastItemType != null && lastItemType == currentItem) {
            return false; // Предмет не изменился
        }
        lastItem.put(player, currentItem); // Обновляем последний предмет
        return true; // Предмет изменился
    }

    // A player who leaves is forgotten, and their hint stops
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        resetPlayer(event.getPlayer());
        lastItem.remove(event.getPlayer());
    }

    private void resetPlayer(Player player) {
        lookingBlock.remove(player);
        lookingTime.remove(player);
        BukkitRunnable task = activeTasks.remove(player);
        if (task != null) {
            task.cancel();
        }
    }

    private void startRepeatingMessage(Player player, Block block) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // The hint task checks the gaze itself; when it stops it removes only its own
                // entry and leaves the look count to the outer task.
                RayTraceResult currentResult = player.rayTraceBlocks(8.0);
                Block currentBlock = (currentResult != null) ? currentResult.getHitBlock() : null;

                if (currentBlock == null || !block.equals(currentBlock) || hasItemChanged(player, player.getInventory().getItemInMainHand().getType())) {
                    cancel();
                    activeTasks.remove(player);
                    return;
                }

                if (Desk.isDeskBlock(block)) {
                    sendDeskMessage(player);
                } else if (Dray.isDrayBlock(block)) {
                    sendDrayMessage(player);
                }
            }
        };
        // The held item is recorded as the task starts, so its first run sees no change.
        lastItem.put(player, player.getInventory().getItemInMainHand().getType());
        // No initial delay, so the first hint appears on the tick the task starts.
        task.runTaskTimer(plugin, 0L, 20L);
        // Kept so resetPlayer can cancel it and the outer task does not start a second one.
        activeTasks.put(player, task);
    }

    private void sendDeskMessage(Player player) {
        // The hint key depends on the held item: a crusher, an empty hand, or any other item.
        if (ItemLibrary.isCrusher(player.getItemInHand())) {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDeskCrusher", Map.of());
        } else if (player.getItemInHand().getType() == Material.AIR) {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDesk", Map.of());
        } else {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDeskItem", Map.of());
        }
    }

    private void sendDrayMessage(Player player) {
        // Same choice as for desks, with the dray hint keys.
        if (ItemLibrary.isCrusher(player.getItemInHand())) {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDrayCrusher", Map.of());
        } else if (player.getItemInHand().getType() == Material.AIR) {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDray", Map.of());
        } else {
            Messages.sendMiniActionMessage(player, "helpMessageGuidanceDrayItem", Map.of());
        }
    }
}
