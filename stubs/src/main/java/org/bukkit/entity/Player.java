// Stand-in for the Paper server API: an online player. Besides the API the plugin calls, it keeps
// the chat messages, action-bar messages and sounds it was sent, for the host to read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> actionBars = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private int foodLevel = 20;
    private float saturation = 5;
    private double health = 20;
    private int fireTicks;
    private int totalExperience;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private Vector velocity = new Vector(0, 0, 0);

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }
    public void setItemInHand(ItemStack item) { inventory.setItemInMainHand(item); }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public double getHealth() { return health; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
    public int getTotalExperience() { return totalExperience; }
    /**
     * Only the total changes here; Paper's giveExp also raises the player's level and progress
     * bar.
     */
    public void giveExp(int amount) { totalExperience += amount; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void damage(double amount) {
        // Health only drops, with a floor of 0; Paper also fires a damage event, lets armour
        // reduce the amount and kills the player at 0.
        health = Math.max(0, health - amount);
    }

    /** The first block that is not air along the facing from the eyes, within the distance. */
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        Location eye = getLocation().add(0, 1.62, 0);
        Vector step = eye.getDirection().multiply(0.05);
        // Sampling every 0.05 blocks can miss a block that the ray only clips, and any non-air
        // block stops it, fluids included, whereas Paper traces exactly and ignores fluids here.
        for (double d = 0; d <= maxDistance; d += 0.05, eye.add(step)) {
            Block block = eye.getBlock();
            if (!block.getType().isAir()) return new RayTraceResult(block);
        }
        return null;
    }

    public void sendMessage(Component message) { messages.add(message); }
    public void sendActionBar(Component message) { actionBars.add(message); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    public List<Component> receivedMessages() { return messages; }
    public List<Component> receivedActionBars() { return actionBars; }
    public List<Sound> heardSounds() { return sounds; }
}
