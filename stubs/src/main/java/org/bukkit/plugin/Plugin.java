// Stand-in for the Paper server API: what a plugin offers the server and other code.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    InputStream getResource(String path);

    void saveResource(String path, boolean replace);
}
