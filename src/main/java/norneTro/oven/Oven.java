/*
 * Turns a smoker with a dish above it into a timed oven that cooks the dish's raw meat, fish and
 * potatoes. All lit ovens sit in one shared static list that a repeating task walks every two
 * ticks: it draws a ring of flames and, once enough ticks pass, replaces one raw slot with its
 * cooked result from smokerRecipes and re-renders the dish. newOvenDish lights an oven or puts it
 * out, depending on the held tool. getTime reports remaining time and progress. The constructor
 * must run first, since it fills the recipes, sets the plugin and starts the task.
 */
package norneTro.oven;

import norneTro.Messages;
import norneTro.dish.Dish;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Oven {
    public static Plugin plugin;

    /**
     * Maps each raw item to what it cooks into; a slot counts as cookable only if its type is a
     * key here.
     */
    static Map<Material,Material> smokerRecipes = new HashMap<>();

    /**
     * Shared by the timer task and the click handlers; each smoker block should appear at most
     * once, which newOvenDish checks with isOven.
     */
    static List<DataOven> ovens = new ArrayList<>();

    /**
     * Set only by startTask, so calling stopTask before it throws a NullPointerException.
     */
    private static BukkitRunnable task;

    public Oven(Plugin plugin) {
        Oven.plugin = plugin;

        smokerRecipes.put(Material.PORKCHOP, Material.COOKED_PORKCHOP);
        smokerRecipes.put(Material.BEEF, Material.COOKED_BEEF);
        smokerRecipes.put(Material.CHICKEN, Material.COOKED_CHICKEN);
        smokerRecipes.put(Material.MUTTON, Material.COOKED_MUTTON);
        smokerRecipes.put(Material.RABBIT, Material.COOKED_RABBIT);
        smokerRecipes.put(Material.SALMON, Material.COOKED_SALMON);
        smokerRecipes.put(Material.COD, Material.COOKED_COD);
        smokerRecipes.put(Material.POTATO, Material.BAKED_POTATO);

        startTask();
    }

    public static void startTask(){
        task = new BukkitRunnable(){
            Random random = new Random();
            @Override
            public void run() {
                // Index loop over the live list, so ovens added by a click since the last pass are
                // processed on this pass.
                for (int i = 0; i < ovens.size(); i++) {
                    DataOven oven = ovens.get(i);

                    // Both counters grow by 2 because the task repeats every 2 ticks, which keeps
                    // them in game ticks; time resets after each cooking step, while sumtime never
                    // resets.
                    oven.time+=2;
                    oven.sumtime+=2;

                    Block block = oven.block;

                    // Параметры частиц
                    double centerX = block.getLocation().getX() + 0.5;
                    double centerY = block.getLocation().getY() + 1.1;
                    double centerZ = block.getLocation().getZ() + 0.5;
                    int particlesCount = 20;
                    double radius = 0.45;

                    // Создание частиц в виде круга
                    for (int j = 0; j < particlesCount; j++) {
                        // With 20 particles each step is 18 degrees; for example, j = 5 gives
                        // angle π/2, so the flame sits at centerX and centerZ + 0.45.
                        double angle = 2 * Math.PI * j / particlesCount;
                        double x = centerX + radius * Math.cos(angle);
                        double z = centerZ + radius * Math.sin(angle);
                        block.getWorld().spawnParticle(Particle.FLAME, x, centerY, z, 1, 0.0, 0.0, 0.0, 0);
                    }



                    // The timers and flames advance for every oven, but cooking happens only when
                    // the dish type's oven type matches the type chosen when lighting: 1 for flint
                    // and steel, 2 for coal.
                    if(oven.bi.drayType.ovenType == oven.type) {
                        if (oven.time >= oven.bi.drayType.ovenTime) {
                            oven.time = 0;

                            if (!oven.indexes.isEmpty()) {
                                int randomIndexInIndexes = random.nextInt(oven.indexes.size());
                                int randomIndex = oven.indexes.get(randomIndexInIndexes);

                                if (!oven.indexes.isEmpty()) {
                                    randomIndexInIndexes = random.nextInt(oven.indexes.size());
                                    randomIndex = oven.indexes.get(randomIndexInIndexes);

                                    // A slot is cooked only if it still holds a recipe input; its
                                    // position is then dropped from indexes so it is not picked
                                    // again, and the remaining count drives getTime.
                                    ItemStack result = oven.bi.items[randomIndex];

                                    if (result != null && smokerRecipes.containsKey(result.getType())) {
                                        oven.bi.items[randomIndex] = new ItemStack(smokerRecipes.get(result.getType()));
                                        oven.indexes.remove(randomIndexInIndexes);
                                    }
                                }

                                // Redraws the dish after a cooking step so the cooked item shows
                                // on the block.
                                DrayRender.updateBlockRender(oven.bi);
                                DrayRender.refreshBlock(oven.bi.block);
                            }
                            if(oven.time >= oven.bi.drayType.ovenTime*2){
                                oven.burning = 1;
                            }
                            // Once burning is 1, every further step replaces a random slot with
                            // blackstone for block items or coal for anything else.
                            if(oven.burning == 1){
                                oven.block.getWorld().spawnParticle(Particle.FLAME, oven.block.getLocation().add(0.5, 1.1+0.4, 0.5), 20, 0.45, 0, 0.45, 0.1);
                                if(oven.time >= oven.bi.drayType.ovenTime){
                                    oven.time = 0;
                                    int randomIndex = random.nextInt(oven.bi.items.length);
                                    // Reads the type of whatever item sits in the chosen slot,
                                    // cooked or raw.
                                    Material type = oven.bi.items[randomIndex].getType();
                                    if(type.isBlock()){
                                        oven.bi.items[randomIndex] = new ItemStack(Material.BLACKSTONE);
                                    }
                                    else{
                                        oven.bi.items[randomIndex] = new ItemStack(Material.COAL);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // No initial delay, then every 2 ticks.
        task.runTaskTimer(plugin, 0, 2);
    }

    /**
     * Compares locations, which match on world and block coordinates; a linear scan over all lit
     * ovens.
     */
    public static boolean isOven(Block block){
        for(DataOven oven : ovens){
            if(oven.block.getLocation().equals(block.getLocation())) return true;
        }

        return false;
    }

    public static void getTime(Block block, Player player){
        for(DataOven oven : ovens){
            if(oven.block.getLocation().equals(block.getLocation())){
                if(oven.indexes.isEmpty()){
                    Messages.sendMiniActionMessage(player, "ovenMessageDone", Map.of());
                    return;
                }

                int sizeIndexes = oven.indexes.size();
                // Remaining time is slots left times ticks per slot, at 20 ticks per second; for
                // example, 3 slots at an ovenTime of 400 give 1200 ticks, 60 seconds, so min = 1
                // and sec = 0.
                int min = (sizeIndexes*oven.bi.drayType.ovenTime)/20/60;
                int sec = (sizeIndexes*oven.bi.drayType.ovenTime)/20 - min*60;
                // Progress divides the ticks spent by the total for the original slot count, so
                // 600 ticks out of 3 × 400 gives 50; the empty-list return above means sizeIndexes
                // is not zero here.
                int percent = (oven.sumtime*100)/(oven.sizeIndexes*oven.bi.drayType.ovenTime);

                Messages.sendMiniActionMessage(player, "ovenMessageTime", Map.of("min", min, "sec", sec, "percent", percent));
                player.playSound(player.getLocation(), Sound.BLOCK_CAMPFIRE_CRACKLE, 1, 1);
            }
        }
    }

    public static void stopTask(){
        task.cancel();
    }

    public static void newOvenDish(ItemStack item, Block block, Player player, PlayerInteractEvent event){
        // Order matters: index 0 lights with flame (type 1), index 1 lights with coal (type 2),
        // and every later entry puts the oven out.
        List<Material> tools = List.of(
                Material.FLINT_AND_STEEL,
                Material.COAL,
                Material.WOODEN_SHOVEL,
                Material.STONE_SHOVEL,
                Material.IRON_SHOVEL,
                Material.GOLDEN_SHOVEL,
                Material.DIAMOND_SHOVEL,
                Material.NETHERITE_SHOVEL,
                Material.WATER_BUCKET
        );

        if(item == null) return;

        if(!tools.contains(item.getType())) return;

        if(block == null) return;

        if(block.getType() != Material.SMOKER) return;

        // The dish must be on the block directly above the smoker.
        Block dishBlock = player.getWorld().getBlockAt(block.getLocation().add(0, 1, 0));

        if(!Dish.isDish(dishBlock)) return;

        int toolIndex = tools.indexOf(item.getType());

        // For example, an iron shovel has index 4, so it removes the oven instead of lighting it.
        if(toolIndex>1){
            destroyOvenDish(block);
            return;
        }

        int type;
        if(item.getType() == Material.FLINT_AND_STEEL){
            type = 1;
        }
        else{
            type = 2;
        }

        // The event is cancelled only when an oven is really lit, so the smoker GUI or the normal
        // item use does not also happen. A smoker already lit stays one oven.
        event.setCancelled(true);
        if(isOven(block)) return;

        // The cookable slots are captured now, so items put on the dish later are not cooked by
        // this oven.
        DataOven oven = new DataOven(type, Dish.getDish(dishBlock), block);

        // Only players in the smoker's own world and within 15 blocks hear the crackle.
        for(Player p : block.getWorld().getPlayers()){
            if(p.getLocation().distance(block.getLocation()) <= 15){
                p.playSound(p.getLocation(), Sound.BLOCK_CAMPFIRE_CRACKLE, 1, 1);
            }
        }

        ovens.add(oven);
    }

    public static void destroyOvenDish(Block block){
        for(DataOven oven : ovens){
            if(oven.block.getLocation().equals(block.getLocation())){
                // Returning right after the removal ends the for-each loop at once, so the list is
                // never iterated after it changes.
                ovens.remove(oven);

                // Воспроизведения звука

                for(Entity p : block.getLocation().getWorld().getNearbyEntities(block.getLocation(), 15, 15, 15)){
                    if(p instanceof Player player){
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                    }
                }
                return;
            }
        }
    }

    /**
     * Collects the slot positions whose items have a smoker recipe, skipping empty and other
     * slots; for example, [BEEF, null, STONE, POTATO] gives [0, 3].
     */
    private static List<Integer> loadIndexes(Dray.BlockItems bi){
        List<Integer> indexes = new ArrayList<>();

        for(int i = 0; i < bi.items.length; i++){
            if(bi.items[i] != null){
                if(!smokerRecipes.containsKey(bi.items[i].getType())) continue;

                indexes.add(i);
            }
        }

        return indexes;
    }

    /**
     * Per-oven state; bi is the dish storage that the timer edits in place, and sizeIndexes keeps
     * the starting count of cookable slots for the percentage.
     */
    static class DataOven {
        public int type;
        public int burning = 0;
        public Dray.BlockItems bi;
        public int time = 0;
        public List<Integer> indexes;
        public int sizeIndexes;
        public int sumtime = 0;
        public Block block;

        public DataOven(int type, Dray.BlockItems bi, Block block) {
            this.type = type;
            this.bi = bi;
            this.indexes = loadIndexes(bi);
            this.block = block;
            this.sizeIndexes = indexes.size();
        }
    }
}
