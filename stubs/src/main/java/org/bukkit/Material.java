// Stand-in for Bukkit's Material: the names this plug-in uses and a handful of items to craft with.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, DIAMOND, DIAMOND_SWORD, GOLD_INGOT, GRAY_STAINED_GLASS_PANE, IRON_INGOT, OAK_PLANKS, STICK;

    public boolean isAir() {
        return this == AIR;
    }
}
