package norneTro.oven;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;

/**
 * Routes clicks on a smoker under a dish to Oven: lighting or putting out with a tool, the time
 * left with an empty hand; breaking a lit smoker puts it out.
 */
public class OvenListener implements Listener {

    static Plugin plugin;

    public OvenListener(Plugin plugin) {
        OvenListener.plugin = plugin;
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {
        // Only the main hand, so a click is not handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        // Any held item goes to newOvenDish even off a smoker; it gets the event and decides
        // whether to cancel it.
        if (event.getItem() != null) {
            Oven.newOvenDish(event.getItem(), block, event.getPlayer(), event);
        } else if (Oven.isOven(block)) {
            // An empty hand only reports time, so the smoker's own window is kept shut.
            event.setCancelled(true);
            Oven.getTime(block, event.getPlayer());
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Only lit smokers are handed on; other blocks break as usual.
        if (Oven.isOven(event.getBlock())) Oven.destroyOvenDish(event.getBlock());
    }
}
