package norneTro.effectManager;

import norneTro.Messages;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The custom effects that data.yml gives a food by customEffect; main hands them on as the item's
 * effectPlayer, run when it is eaten.
 */
public class EffectManager {
    /**
     * Set by the constructor; the static methods below do not read it.
     */
    static Plugin plugin;

    public EffectManager(Plugin plugin) {
        EffectManager.plugin = plugin;
        Messages.sendLoggerMessage("init", Map.of("component", "EffectManager"));
    }

    // Слишком остро: игрок загорается на 3 секунды
    public static void spawnEffectTooSpicy(Player player) {
        // 60 ticks at 20 ticks per second is 3 seconds.
        player.setFireTicks(60);
        // 1.8 above the feet puts the flames at head height.
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 1.8, 0), 10, 0.2, 0.2, 0.2, 0.02);
    }

    // Как плод хоруса: случайное место в пределах 8 блоков
    public static void spawnEffectChorus(Player player) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Each horizontal offset lies in [-8, 8) and the height is unchanged.
        Location to = player.getLocation().add(random.nextDouble(-8, 8), 0, random.nextDouble(-8, 8));
        player.teleport(to);
        player.playSound(to, Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1, 1);
    }

    // Свечение на 10 секунд
    public static void spawnEffectLight(Player player) {
        // Amplifier 0 is level I; 200 ticks is 10 seconds.
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
    }
}
