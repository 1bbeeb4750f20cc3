/*
 * Shows the stored recipes for one result item as a read-only 45-slot chest, one recipe per page,
 * built from RecipeManager.getRecipeMatricesFor. open records which item and page each player is
 * viewing, and onClick uses that state to page with the arrows in slots 24 and 26 or to delete the
 * shown recipe with the barrier in slot 40. Screens are recognised only by the title prefix.
 * onClose clears the player's state one tick later unless a viewer screen is open again by then.
 */
package net.syvotro.customRecipes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RecipeViewerGUI implements Listener {

    private final CustomRecipes plugin;
    private final RecipeManager recipeManager;
    /**
     * Every inventory whose title starts with this prefix is treated as a viewer screen by both
     * event handlers.
     */
    public static final String TITLE_PREFIX = ChatColor.DARK_GRAY + "Recipe: ";
    
    // Track current index of recipes the player is inspecting
    private final Map<UUID, Integer> playerIndexes = new HashMap<>();
    /**
     * The target is stored as a clone so paging and deleting always query with the item the viewer
     * was opened for; it is removed together with the index.
     */
    private final Map<UUID, ItemStack> playerTargets = new HashMap<>();

    public RecipeViewerGUI(CustomRecipes plugin, RecipeManager recipeManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
    }

    public void open(Player player, ItemStack targetResult, int index) {
        List<ItemStack[]> matrices = recipeManager.getRecipeMatricesFor(targetResult);
        if (matrices.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No custom recipes found for this item.");
            return;
        }

        // Paging steps only one beyond either end, which wraps around: with three recipes, -1
        // becomes 2 and 3 becomes 0.
        if (index < 0) index = matrices.size() - 1;
        if (index >= matrices.size()) index = 0;

        playerIndexes.put(player.getUniqueId(), index);
        playerTargets.put(player.getUniqueId(), targetResult.clone());

        // Display crafting grid
        String itemName = targetResult.hasItemMeta() && targetResult.getItemMeta().hasDisplayName()
                ? ChatColor.stripColor(targetResult.getItemMeta().getDisplayName())
                : targetResult.getType().name();
        // Keep the title short
        String shortName = itemName.length() > 16 ? itemName.substring(0, 16) : itemName;
        String title = TITLE_PREFIX + shortName;

        Inventory inv = Bukkit.createInventory(null, 45, title);

        // Fill filler glass
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        // Slots of the 3x3 crafting grid
        int[] grid = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        for (int slot : grid) {
            inv.setItem(slot, null);
        }

        ItemStack[] currentMatrix = matrices.get(index);
        for (int i = 0; i < 9; i++) {
            if (currentMatrix[i] != null) {
                inv.setItem(grid[i], currentMatrix[i]);
            }
        }

        // Place output
        inv.setItem(25, targetResult);

        // Delete Recipe button
        ItemStack delete = new ItemStack(Material.BARRIER);
        ItemMeta deleteMeta = delete.getItemMeta();
        if (deleteMeta != null) {
            deleteMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "DELETE THIS RECIPE");
            delete.setItemMeta(deleteMeta);
        }
        inv.setItem(40, delete);

        // Display pagination buttons if multiple recipes exist
        if (matrices.size() > 1) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            if (prevMeta != null) {
                // Labels show the 1-based page the button leads to; on page 1 of 3, previous reads
                // 3/3 and next reads 2/3.
                int prevIndex = index - 1;
                if (prevIndex < 0) prevIndex = matrices.size() - 1;
                prevMeta.setDisplayName(ChatColor.GREEN + "Previous Recipe (" + (prevIndex + 1) + "/" + matrices.size() + ")");
                prev.setItemMeta(prevMeta);
            }
            inv.setItem(24, prev);

            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                int nextIndex = index + 1;
                if (nextIndex >= matrices.size()) nextIndex = 0;
                nextMeta.setDisplayName(ChatColor.GREEN + "Next Recipe (" + (nextIndex + 1) + "/" + matrices.size() + ")");
                next.setItemMeta(nextMeta);
            }
            inv.setItem(26, next);
        }

        // Opening this over an existing viewer closes the old screen first, which is why onClose
        // delays its cleanup.
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;

        // Every click made while a viewer screen is open is cancelled, so no item can be taken out
        // of it.
        event.setCancelled(true);

        // The arrow type is checked because slots 24 and 26 hold filler glass when there is only
        // one recipe.
        if (event.getRawSlot() == 26 && event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            ItemStack target = playerTargets.get(player.getUniqueId());
            int index = playerIndexes.getOrDefault(player.getUniqueId(), 0);
            if (target != null) {
                // open wraps the index, so stepping past the last page returns to the first.
                open(player, target, index + 1);
            }
        } else if (event.getRawSlot() == 24 && event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            ItemStack target = playerTargets.get(player.getUniqueId());
            int index = playerIndexes.getOrDefault(player.getUniqueId(), 0);
            if (target != null) {
                open(player, target, index - 1);
            }
        } else if (event.getRawSlot() == 40 && event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.BARRIER) {
            // Handle deletion
            ItemStack target = playerTargets.get(player.getUniqueId());
            int index = playerIndexes.getOrDefault(player.getUniqueId(), 0);
            if (target != null) {
                // The ids are listed in the same order as the pages, so the stored index picks the
                // recipe that is on screen.
                List<String> ids = recipeManager.getRecipeIdsFor(target);
                // The bound check stops a deletion when the list has shrunk below the stored page.
                if (index < ids.size()) {
                    recipeManager.deleteRecipe(ids.get(index));
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
                    player.sendMessage(ChatColor.GREEN + "Recipe deleted successfully.");

                    // Recalculate and reopen, or close if list empty
                    List<ItemStack[]> remaining = recipeManager.getRecipeMatricesFor(target);
                    if (remaining.isEmpty()) {
                        player.closeInventory();
                    } else {
                        // After a deletion the viewer restarts at the first remaining page.
                        open(player, target, 0);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getView().getTitle().startsWith(TITLE_PREFIX)) {
            Player player = (Player) event.getPlayer();
            // Run next tick to allow pagination to reopen inventory without cleaning cache immediately
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // If paging or deleting reopened the viewer during that tick, the new screen
                // carries the prefix and the state is kept.
                if (player.getOpenInventory().getTitle().startsWith(TITLE_PREFIX)) {
                    // They paged, keep session alive
                    return;
                }
                playerIndexes.remove(player.getUniqueId());
                playerTargets.remove(player.getUniqueId());
            }, 1L);
        }
    }
}
