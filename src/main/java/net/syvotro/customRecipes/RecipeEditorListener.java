/*
 * Runs the recipe creation workbench for players who have a session in CustomRecipes. While the
 * grid changes, the session's result is forced into the output slot. Clicking that output saves
 * the grid through RecipeManager.saveRecipe and ends the session, and closing the window any other
 * way cancels it. Each handler does nothing for players without a session.
 */
package net.syvotro.customRecipes;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class RecipeEditorListener implements Listener {

    private final CustomRecipes plugin;
    private final RecipeManager recipeManager;

    public RecipeEditorListener(CustomRecipes plugin, RecipeManager recipeManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!(event.getView().getPlayer() instanceof Player)) return;
        Player player = (Player) event.getView().getPlayer();
        
        CustomRecipes.RecipeCreationSession session = plugin.getCreationSession(player);
        if (session != null) {
            // Instantly set the result item when they place components in the GRID
            event.getInventory().setResult(session.result);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        CustomRecipes.RecipeCreationSession session = plugin.getCreationSession(player);
        if (session == null) return;

        if (event.getInventory() instanceof CraftingInventory) {
            CraftingInventory inv = (CraftingInventory) event.getInventory();
            // Raw slot 0 is the result slot of a crafting view; clicks on the grid or the player
            // inventory pass through untouched.
            if (event.getRawSlot() == 0) {
                // They clicked the output slot!
                event.setCancelled(true);
                
                // The matrix is nine slots in row-major order, which is the layout saveRecipe
                // turns into three shape rows.
                ItemStack[] matrix = inv.getMatrix();
                boolean hasIngredients = false;
                for (ItemStack item : matrix) {
                    if (item != null && !item.getType().isAir()) {
                        hasIngredients = true;
                        break;
                    }
                }

                // Without this check an empty grid would be saved as a shape of three blank rows
                // with no ingredients.
                if (!hasIngredients) {
                    player.sendMessage(ChatColor.RED + "You must put at least one ingredient in the grid!");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                    return;
                }

                // Save the recipe
                recipeManager.saveRecipe(session.result, matrix, session.isSet);
                // The wording follows the session flag, since a set session also cleared the
                // item's other recipes before saving.
                String action = session.isSet ? "locked and replaced" : "added";
                player.sendMessage(ChatColor.GREEN + "Recipe successfully " + action + "!");
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

                // The session is removed before the window closes, so onInventoryClose finds no
                // session and does not report a cancellation.
                plugin.removeCreatingRecipe(player);
                // The close is deferred to the next tick instead of happening inside the click
                // event handling.
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        
        // Reached both when the player closes the grid manually and when a successful save closes
        // it, but the save path has already removed the session.
        if (plugin.getCreationSession(player) != null) {
            plugin.removeCreatingRecipe(player);
            player.sendMessage(ChatColor.YELLOW + "Recipe creation cancelled.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
        }
    }
}
