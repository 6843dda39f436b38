// Stand-in for the Paper server API: a task the server runs on its tick, or once off its thread.
package org.bukkit.scheduler;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private volatile boolean cancelled;

    /** First run after the delay (at least the next tick), then every period ticks. */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(plugin, this, delay, period);
    }

    /** Runs once on a thread of its own. */
    public void runTaskAsynchronously(Plugin plugin) {
        Thread thread = new Thread(() -> {
            try {
                run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Task generated an exception", e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        // Cancelling an unscheduled task just sets the flag here; Paper throws
        // IllegalStateException.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
