/*
 * Passes Bukkit events on to the static tray logic in Dray. Player moves go to DrayRender to push
 * players off tray blocks, physics updates at tray positions are cancelled, and block breaks go to
 * destroyDray. Main-hand right clicks place, reconfigure, craft, take from or add to a tray. The
 * constructor caches the tray and crusher items from ItemLibrary, and the click handler compares
 * held items to them with isSimilar, so stack size does not matter.
 */
package norneTro.dray;

import norneTro.ItemLibrary;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class DrayListener implements Listener {

    static Plugin plugin;

    static ItemStack crusher;
    static ItemStack dray;

    public DrayListener(Plugin plugin) {
        DrayListener.plugin = plugin;
        crusher = ItemLibrary.getCrusher();
        dray = ItemLibrary.getDray();
    }

    static String blockToString(Block block) {
        return block.getWorld().getName() + ":" + block.getType() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }

    // Если игрок стоит на блок подноса,
    // После движения кидает назад
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        DrayRender.knockBackPlayerIfOnBlock(player);
    }

    // Проверка изменения состояния трапдора
    @EventHandler
    public void onTrapdoorPhysics(BlockPhysicsEvent event) {
        Block block = event.getBlock();
        // Any physics update at a registered tray position is cancelled, and the scan stops at the
        // first match.
        for (Dray.BlockItems bi : Dray.blockItemsList) {
            if (bi.block.equals(block)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {


        // PlayerInteractEvent fires once for each hand, so keeping only the main hand stops one
        // click from being handled twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // Проверяем, что это правый клик
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null) return;

        // Holding a tray item sends the block next to the clicked face to newDray, and all tray
        // handling for the clicked block is skipped.
        if (event.getItem() != null && event.getItem().isSimilar(dray)) {
            BlockFace face = event.getBlockFace();
            Block placed = block.getRelative(face);
            Dray.newDray(placed, event.getPlayer());
            return;
        }
        // Проверяем каждый блок подноса
        for (Dray.BlockItems bi : Dray.blockItemsList) {
            // Если нажатый блок — поднос
            if (blockToString(block).equals(blockToString(bi.block))) {
                // Any click on a tray cancels the vanilla interaction, and a trapdoor directly
                // above is forced shut.
                event.setCancelled(true);
                Block above = block.getLocation().add(0, 1, 0).getBlock();
                if (above.getBlockData() instanceof TrapDoor) {
                    TrapDoor data = (TrapDoor) above.getBlockData();
                    data.setOpen(false);
                    above.setBlockData(data, true);
                }
                if (event.getItem() != null && event.getItem().isSimilar(crusher)) {
                    if(event.getPlayer().isSneaking()) {
                        // Sneaking with the crusher moves to the next type, drops items that no
                        // longer fit, and redraws. The continue keeps scanning the remaining
                        // entries instead of returning.
                        bi.drayType = DrayRender.DrayType.next(bi.drayType);
                        Dray.cleanupAfterTypeChange(bi);
                        DrayRender.updateBlockRender(bi);
                        event.getPlayer().sendMessage("Тип стола изменён на: " + bi.drayType.name());
                        continue;
                    } else{
                        // Крафт на подносе
                        Dray.craftingItem(block, event.getPlayer());
                        return;
                    }
                }
                // Если игрок крадётся
                // функция выдачи предметов на игрока
                if (event.getPlayer().isSneaking()) {
                    // This check comes before the add branch, so a sneaking player without the
                    // crusher takes the top item even when holding an item.
                    Dray.dropItem(block, event.getPlayer());
                    return;
                }
                // Если нажали по клетке предмет
                if (event.getItem() != null) {
                    Dray.addItem(block, event.getPlayer(), event.getItem());
                    return;
                }
            }
        }
    }

    // Проверка удаления блока
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        // Every break is passed on; destroyDray ignores blocks that are not registered trays.
        Dray.destroyDray(block, player, event);
    }




}
