package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colours this plugin uses, each written as the section sign
 * and its code.
 */
public enum ChatColor {
    AQUA('b'), GRAY('7'), GOLD('6'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
