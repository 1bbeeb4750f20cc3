// Stand-in for Bukkit's RecipeChoice: an ingredient that must match an exact item.
package org.bukkit.inventory;

public interface RecipeChoice {

    record ExactChoice(ItemStack item) implements RecipeChoice {
    }
}
