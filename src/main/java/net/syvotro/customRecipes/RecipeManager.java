/*
 * Keeps custom shaped recipes and locked items in recipes.yml inside the plugin data folder and
 * mirrors them into the server's live recipe list. Each recipe lives under recipes.<id> with a
 * result item, a shape of three strings and an ingredients section mapping single letters to
 * items; locked items live under locked_items. loadRecipes runs once at enable, while saveRecipe,
 * clearRecipesFor and deleteRecipe change the config and the server together and write the file at
 * once. The query methods read only the in-memory config and match results with isSimilar, which
 * ignores stack size.
 */
package net.syvotro.customRecipes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeManager {

    private final CustomRecipes plugin;
    private File file;
    private FileConfiguration config;

    public RecipeManager(CustomRecipes plugin) {
        this.plugin = plugin;
        // A missing file is created empty so loadConfiguration has something to read; if creation
        // fails, the stack trace is printed and the plugin continues with an empty config.
        this.file = new File(plugin.getDataFolder(), "recipes.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void loadRecipes() {
        // First, process locked items to remove vanilla recipes
        ConfigurationSection lockedSec = config.getConfigurationSection("locked_items");
        if (lockedSec != null) {
            for (String key : lockedSec.getKeys(false)) {
                ItemStack lockedItem = lockedSec.getItemStack(key);
                if (lockedItem != null) {
                    removeVanillaRecipesFor(lockedItem);
                }
            }
        }

        // Next, parse custom recipes
        ConfigurationSection recipesSection = config.getConfigurationSection("recipes");
        if (recipesSection == null) return;

        for (String keyStr : recipesSection.getKeys(false)) {
            ConfigurationSection recipeSec = recipesSection.getConfigurationSection(keyStr);
            if (recipeSec == null) continue;

            ItemStack result = recipeSec.getItemStack("result");
            List<String> shapeList = recipeSec.getStringList("shape");
            ConfigurationSection ingredientsSec = recipeSec.getConfigurationSection("ingredients");

            // Entries missing a result, a shape or an ingredients section are skipped without a
            // log message.
            if (result == null || shapeList.isEmpty() || ingredientsSec == null) continue;

            // The config key becomes the recipe key under the plugin namespace, the same key
            // clearRecipesFor and deleteRecipe later use to unregister it.
            NamespacedKey key = new NamespacedKey(plugin, keyStr);
            ShapedRecipe recipe = new ShapedRecipe(key, result);
            
            recipe.shape(shapeList.toArray(new String[0]));

            // Setup ingredients
            for (String charKey : ingredientsSec.getKeys(false)) {
                ItemStack ingredientItem = ingredientsSec.getItemStack(charKey);
                if (ingredientItem != null) {
                    // Exact choice ensures specific components (CustomModelData, lore, damage) are respected
                    recipe.setIngredient(charKey.charAt(0), new RecipeChoice.ExactChoice(ingredientItem));
                }
            }

            // A failure to register one recipe is logged, and the loop goes on with the remaining
            // recipes.
            try {
                Bukkit.addRecipe(recipe);
                plugin.getLogger().info("Loaded custom recipe: " + keyStr);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load recipe " + keyStr + ": " + e.getMessage());
            }
        }
    }

    /**
     * Removes every keyed server recipe whose result is similar to the target, except recipes in
     * this plugin's own namespace, so custom recipes for the same item survive. Matching keys are
     * collected first and removed after the iteration ends, so the recipe list is not changed
     * while it is being walked.
     */
    private void removeVanillaRecipesFor(ItemStack targetResult) {
        List<NamespacedKey> toRemove = new ArrayList<>();
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe r = it.next();
            if (r.getResult().isSimilar(targetResult) && r instanceof Keyed) {
                NamespacedKey key = ((Keyed) r).getKey();
                // The comparison ignores case, so the plugin name matches the lowercase namespace
                // of keys built with this plugin.
                if (!key.getNamespace().equalsIgnoreCase(plugin.getName())) {
                    toRemove.add(key);
                }
            }
        }
        for (NamespacedKey key : toRemove) {
            Bukkit.removeRecipe(key);
        }
    }

    /**
     * Makes an item craftable only through recipes added afterwards: it deletes stored custom
     * recipes for the item from the config and the server, removes every other server recipe for
     * it, and records the item as locked so loadRecipes repeats the removal on later starts.
     */
    public void clearRecipesFor(ItemStack targetResult) {
        // Clear custom recipes in config
        ConfigurationSection recipesSec = config.getConfigurationSection("recipes");
        if (recipesSec != null) {
            // Matching keys are gathered first and deleted in a second loop, so the section is not
            // edited while its keys are being read.
            List<String> toRemoveCustom = new ArrayList<>();
            for (String key : recipesSec.getKeys(false)) {
                ItemStack res = recipesSec.getItemStack(key + ".result");
                if (res != null && res.isSimilar(targetResult)) {
                    toRemoveCustom.add(key);
                }
            }
            for (String key : toRemoveCustom) {
                recipesSec.set(key, null);
                Bukkit.removeRecipe(new NamespacedKey(plugin, key));
            }
        }

        // Remove vanilla server recipes dynamically
        removeVanillaRecipesFor(targetResult);

        // Save locked item info so future reloads clear vanilla ones
        ConfigurationSection lockedSec = config.getConfigurationSection("locked_items");
        if (lockedSec == null) {
            lockedSec = config.createSection("locked_items");
        }
        
        // The lock is recorded only once per similar item, so repeated set operations on the same
        // item do not add duplicate entries.
        boolean alreadyLocked = false;
        for (String k : lockedSec.getKeys(false)) {
            ItemStack lockedItem = lockedSec.getItemStack(k);
            if (lockedItem != null && lockedItem.isSimilar(targetResult)) {
                alreadyLocked = true;
                break;
            }
        }
        
        if (!alreadyLocked) {
            // The entry name is locked_ followed by the first eight characters of a random UUID.
            lockedSec.set("locked_" + UUID.randomUUID().toString().substring(0, 8), targetResult.clone());
        }

        try {
            // A single save at the end writes both the removed recipes and the new lock.
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a nine-slot grid into a stored shaped recipe and registers it at once. With isSet, all
     * earlier recipes for the result are cleared and the item is locked first, so the new recipe
     * becomes the only one for it.
     */
    public void saveRecipe(ItemStack result, ItemStack[] matrix, boolean isSet) {
        if (isSet) {
            clearRecipesFor(result);
        }

        // The recipe id is recipe_ plus the first eight characters of a random UUID, which is
        // lowercase and therefore valid as a NamespacedKey.
        String recipeId = "recipe_" + UUID.randomUUID().toString().substring(0, 8);
        ConfigurationSection recipeSec = config.createSection("recipes." + recipeId);
        recipeSec.set("result", result);

        // Determine shaped recipe structure and map ingredients
        Map<ItemStack, Character> itemToChar = new HashMap<>();
        // Letters are given out in the order new items first appear when reading rows left to
        // right. For example, iron, iron, empty in the top row and empty, stick, empty in the two
        // rows below give the shape "AA ", " B ", " B ", with A as iron and B as stick.
        char currentChar = 'A';
        String[] shape = new String[3];

        ConfigurationSection ingSec = recipeSec.createSection("ingredients");

        for (int row = 0; row < 3; row++) {
            StringBuilder rowString = new StringBuilder();
            for (int col = 0; col < 3; col++) {
                int index = row * 3 + col;
                ItemStack item = matrix[index];

                // Empty or air slots become spaces, so the shape always has three rows of three
                // characters.
                if (item == null || item.getType().isAir()) {
                    rowString.append(" ");
                } else {
                    // Match similar stacks
                    Character mappedChar = null;
                    for (Map.Entry<ItemStack, Character> entry : itemToChar.entrySet()) {
                        if (entry.getKey().isSimilar(item)) {
                            mappedChar = entry.getValue();
                            break;
                        }
                    }

                    if (mappedChar == null) {
                        mappedChar = currentChar;
                        itemToChar.put(item.clone(), currentChar);
                        ingSec.set(String.valueOf(currentChar), item.clone());
                        currentChar++;
                    }
                    rowString.append(mappedChar);
                }
            }
            shape[row] = rowString.toString();
        }

        // Save shape list
        recipeSec.set("shape", new ArrayList<>(Arrays.asList(shape)));

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Register into live server immediately
        NamespacedKey key = new NamespacedKey(plugin, recipeId);
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(shape);
        for (Map.Entry<ItemStack, Character> entry : itemToChar.entrySet()) {
            recipe.setIngredient(entry.getValue(), new RecipeChoice.ExactChoice(entry.getKey()));
        }
        Bukkit.addRecipe(recipe);
        plugin.getLogger().info("Saved and registered new custom recipe: " + recipeId);
    }

    // Returns list of unique results (displaying only main item)
    public List<ItemStack> getUniqueRecipeResults() {
        // Results are deduplicated with isSimilar in config key order, and clones are returned so
        // callers cannot change the stored items.
        List<ItemStack> list = new ArrayList<>();
        ConfigurationSection recipesSec = config.getConfigurationSection("recipes");
        if (recipesSec == null) return list;

        for (String key : recipesSec.getKeys(false)) {
            ItemStack res = recipesSec.getItemStack(key + ".result");
            if (res != null) {
                boolean exists = false;
                for (ItemStack existing : list) {
                    if (existing.isSimilar(res)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    list.add(res.clone());
                }
            }
        }
        return list;
    }

    // Returns list of ingredient matrices for a specific result
    public List<ItemStack[]> getRecipeMatricesFor(ItemStack targetResult) {
        List<ItemStack[]> matrices = new ArrayList<>();
        ConfigurationSection recipesSec = config.getConfigurationSection("recipes");
        if (recipesSec == null) return matrices;

        // The keys are walked with the same filter as getRecipeIdsFor, so position n in both lists
        // refers to the same recipe.
        for (String key : recipesSec.getKeys(false)) {
            ItemStack res = recipesSec.getItemStack(key + ".result");
            if (res != null && res.isSimilar(targetResult)) {
                ItemStack[] matrix = new ItemStack[9];
                List<String> shape = recipesSec.getStringList(key + ".shape");
                ConfigurationSection ingSec = recipesSec.getConfigurationSection(key + ".ingredients");

                for (int row = 0; row < 3 && row < shape.size(); row++) {
                    String rowStr = shape.get(row);
                    for (int col = 0; col < 3 && col < rowStr.length(); col++) {
                        char c = rowStr.charAt(col);
                        if (c != ' ') {
                            matrix[row * 3 + col] = ingSec.getItemStack(String.valueOf(c));
                        }
                    }
                }
                matrices.add(matrix);
            }
        }
        return matrices;
    }

    // Returns recipe IDs for a specific target result
    public List<String> getRecipeIdsFor(ItemStack targetResult) {
        List<String> ids = new ArrayList<>();
        ConfigurationSection recipesSec = config.getConfigurationSection("recipes");
        if (recipesSec == null) return ids;

        // The order matches getRecipeMatricesFor, which lets the viewer delete the recipe at the
        // index it is showing.
        for (String key : recipesSec.getKeys(false)) {
            ItemStack res = recipesSec.getItemStack(key + ".result");
            if (res != null && res.isSimilar(targetResult)) {
                ids.add(key);
            }
        }
        return ids;
    }

    /**
     * Removes the recipe from the config and the server with the same key it was registered under.
     * Locked items are not touched, so vanilla recipes removed for the result stay removed.
     */
    public void deleteRecipe(String recipeId) {
        ConfigurationSection recipesSec = config.getConfigurationSection("recipes");
        if (recipesSec != null) {
            recipesSec.set(recipeId, null);
            Bukkit.removeRecipe(new NamespacedKey(plugin, recipeId));
            try {
                config.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
