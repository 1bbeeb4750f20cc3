// Stand-in for Bukkit's ChatColor: the colours this plug-in uses.
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        // Strips lower-case codes only; Bukkit ignores case.
        return text == null ? null : text.replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
