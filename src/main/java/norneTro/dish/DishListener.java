/*
 * Routes player and block events to Dish. The constructor reads the materials a dish may replace
 * from config.yml. Physics updates on dish blocks are cancelled, and using an item with a
 * "DRAY:KEY:" keyDray value places a dish. On an existing dish, left click destroys it and right
 * click eats from it. Block breaks always go to Dish.destroyDish, which does nothing for blocks
 * that are not dishes, and movement goes to DrayRender for knockback.
 */
package norneTro.dish;

import norneTro.desk.Desk;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class DishListener implements Listener {

    static Plugin plugin;
    YamlConfiguration config;
    /**
     * Static and filled by every constructor, so building the listener twice appends duplicates,
     * which contains ignores.
     */
    static List<Material> materials = new ArrayList<>();

    public DishListener (Plugin plugin) {
        DishListener.plugin = plugin;
        // Reads config.yml straight from the data folder; names that are not Material constants
        // are logged and skipped.
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        for(String m : config.getStringList("AllowedTypesForADish")){
            try {
                Material mat = Material.valueOf(m);
                materials.add(mat);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown material: " + m);
            }
        }
    }

    static String blockToString(Block block) {
        // Includes the block type, so a match needs the same world, type and coordinates, for
        // example "world:BARRIER:10:64:-3", unlike Dish.blockToString.
        return block.getWorld().getName() + ":"+ String.valueOf(block.getType()) + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        DrayRender.knockBackPlayerIfOnBlock(player);
    }

    @EventHandler
    public void onDishPhysics(BlockPhysicsEvent event) {
        Block block = event.getBlock();

        for (Dray.BlockItems bi : Dish.blockItemsList) {
            if (bi.block.equals(block)) {
                // Keeps neighbour updates from changing or breaking a block that holds a dish.
                event.setCancelled(true);
                return;
            }
        }
    }


    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {

        // Only main-hand events are handled, so one click is not processed twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Block block = event.getClickedBlock();
        if (Dray.isDray(block)){
            return;
        }
        if (Desk.isDesk(block)){
            return;
        }


        if (block == null) return;

        String value = null;
        if(event.getItem()!=null) {
            value = event.getItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);
        }


        // A packed item is placed on the clicked block if its type is allowed, otherwise on the
        // neighbour at the clicked face: clicking the top of a block whose type is not allowed
        // places it above.
        if(value != null && value.startsWith("DRAY:KEY:")){
            BlockFace face = event.getBlockFace(); // Грань, по которой кликнули
            Block target;

            if (materials.contains(block.getType())) {
                // Если можно поставить блок туда, куда кликнули
                target = block;
            } else {
                // Иначе ставим блок на соседнюю сторону
                target = block.getRelative(face);
            }
            // Cancelling stops the normal use or placement of the held item.
            event.setCancelled(true);
            Dish.placeDish(target,event.getItem(),event.getPlayer());
            return;
        }

        for (Dray.BlockItems bi : Dish.blockItemsList) {
            if (!blockToString(block).equals(blockToString(bi.block))) continue;

            // Any click on a dish is cancelled, even one that is neither left nor right click on
            // the block.
            event.setCancelled(true);

            if (event.getAction() == Action.LEFT_CLICK_BLOCK){
                Dish.destroyDish(bi.block,event.getPlayer());
            }else
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK){
                Dish.eatDish(bi.block,event.getPlayer());
            }
            return;
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
        Block block = event.getBlock();

        // The break itself is not cancelled; destroyDish just finds no entry for blocks that are
        // not dishes.
        Dish.destroyDish(block,event.getPlayer());
    }

}
