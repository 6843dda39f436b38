// Stand-in for the Paper server API: static access to the running server.
package org.bukkit;

import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server, unlike Bukkit, whose setServer throws once a server has been
     * set.
     */
    static void setServer(Server running) { server = running; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Logger getLogger() { return server.getLogger(); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
    public static Iterator<Recipe> recipeIterator() { return server.recipeIterator(); }

    public static PlayerProfile createProfile(UUID id, String name) {
        return new PlayerProfile(id, name);
    }
}
