// Stand-in for Bukkit's ShapedRecipe.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows;
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    /**
     * Bukkit rejects symbols absent from the shape; this accepts any.
     */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice ingredient) {
        ingredients.put(symbol, ingredient);
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    /**
     * Live map; Bukkit gives a copy.
     */
    public Map<Character, RecipeChoice> getChoiceMap() {
        return ingredients;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
