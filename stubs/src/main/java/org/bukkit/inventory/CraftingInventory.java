// Stand-in for Bukkit's CraftingInventory: slot 0 is the result, slots 1 to 9 the grid.
package org.bukkit.inventory;

import java.util.Arrays;

public class CraftingInventory extends Inventory {

    public CraftingInventory() {
        super(10, "Crafting");
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        Arrays.setAll(matrix, i -> getItem(i + 1));
        return matrix;
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
