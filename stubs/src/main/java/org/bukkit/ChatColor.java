// Stand-in for the Paper server API: legacy § colour codes.
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
