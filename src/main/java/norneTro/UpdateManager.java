/*
 * Fetches the latest version text once from config.yml's updateUrl on an asynchronous Bukkit task
 * and compares it with the plugin's declared version. A difference logs the updateAvailable
 * message through Messages. A network or address error logs the updateFailed text as a warning
 * instead, with the exception text put in place of {error}.
 */
package norneTro;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Reads the latest published version, as plain text, from config.yml's updateUrl off the server
 * thread and logs when it differs from the plugin's own.
 */
public class UpdateManager {
    public UpdateManager(Plugin plugin) {
        String current = plugin.getDescription().getVersion();
        // A missing or malformed updateUrl ends in an IllegalArgumentException from URI.create or
        // toURL, which the catch reports as a warning.
        String url = Messages.config.getString("updateUrl", "");
        new BukkitRunnable() {
            @Override
            public void run() {
                try (InputStream in = URI.create(url).toURL().openStream()) {
                    // Trimming drops a trailing newline, so fetched text "1.2\n" compares equal to
                    // version 1.2.
                    String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    // Any difference is reported, so an older remote version logs too.
                    if (!latest.equals(current)) {
                        Messages.sendLoggerMessage("updateAvailable", Map.of("current", current, "latest", latest));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    plugin.getLogger().warning(Messages.getMessages().getString("updateFailed", "updateFailed").replace("{error}", e.toString()));
                }
            }
        }.runTaskAsynchronously(plugin);
    }
}
