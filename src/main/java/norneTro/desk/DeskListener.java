/*
 * Bukkit listener that turns player moves, main-hand right clicks on blocks and block breaks into
 * calls on Desk and DeskRender. A right click while holding the desk item places a desk on the
 * block next to the clicked face. On an existing desk the held item picks the action, tested in
 * this order: the crusher cooks, sneaking takes the top item back, any other item is added, and an
 * empty hand eats. The constructor fills the static plugin and the two template items, so it must
 * run before any event reaches the handlers.
 */
package norneTro.desk;

import norneTro.ItemLibrary;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Routes player interaction with desks to Desk: placing, cooking, taking, adding, eating and
 * breaking.
 */
public class DeskListener implements Listener {

    static Plugin plugin;

    /**
     * Template items compared with isSimilar, so stack size is ignored but the meta must match.
     */
    static ItemStack crusher;
    static ItemStack desk;

    public DeskListener(Plugin plugin) {
        DeskListener.plugin = plugin;
        crusher = ItemLibrary.getCrusher();
        desk = ItemLibrary.getDesk();
    }

    // Игрока, стоящего на столе, отталкивает назад
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        DeskRender.knockBackPlayerIfOnBlock(event.getPlayer());
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {
        // Interact fires once for each hand, and keeping only HAND stops the off-hand event from
        // running the action a second time.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Стол ставится на соседнюю сторону кликнутого блока
        if (item != null && item.isSimilar(desk)) {
            // The desk check comes before the isDesk test, so a desk can be placed against any
            // block, including another desk.
            Desk.newDesk(block.getRelative(event.getBlockFace()), player);
            return;
        }
        if (!Desk.isDesk(block)) return;
        // Cancelled so the clicked block's vanilla use does not happen alongside the desk action.
        event.setCancelled(true);
        // The crusher is tested before sneaking, so sneaking with the crusher still cooks.
        if (item != null && item.isSimilar(crusher)) {
            Desk.craftingItem(block, player);
        } else if (player.isSneaking()) {
            Desk.dropItem(block, player);
        } else if (item != null) {
            Desk.addItem(block, player, item);
        } else {
            Desk.eatItem(block, player);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Every break is passed on without a desk check here, together with the event, so
        // Desk.destroyDesk decides what to do.
        Desk.destroyDesk(event.getBlock(), event.getPlayer(), event);
    }
}
