package net.syvotro.customRecipes;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Menu of every item that has custom recipes; clicking one opens the recipe viewer for it.
 * Matched by window title, like the viewer.
 */
public class RecipeItemsGUI implements Listener {

    private final RecipeManager recipeManager;
    private final RecipeViewerGUI recipeViewerGUI;
    public static final String TITLE = ChatColor.DARK_GRAY + "Custom Recipes";

    public RecipeItemsGUI(CustomRecipes plugin, RecipeManager recipeManager, RecipeViewerGUI recipeViewerGUI) {
        this.recipeManager = recipeManager;
        this.recipeViewerGUI = recipeViewerGUI;
    }

    /**
     * Sends a message instead of opening an empty menu when there are no results.
     */
    public void open(Player player) {
        List<ItemStack> results = recipeManager.getUniqueRecipeResults();
        if (results.isEmpty()) {
            player.sendMessage(ChatColor.RED + "There are no custom recipes yet.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        // Whole rows of 9, at most a double chest; results past 54 are not shown.
        int size = Math.min(54, (results.size() + 8) / 9 * 9);
        // For example, 2 results give (2 + 8) / 9 * 9 = 9 slots, 10 give 18, and 60 are capped at
        // 54; Bukkit rejects any size that is not a multiple of 9 from 9 to 54.
        Inventory inv = Bukkit.createInventory(null, size, TITLE);
        for (int i = 0; i < size && i < results.size(); i++) {
            inv.setItem(i, results.get(i));
        }
        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Checked before cancelling, so clicks in other windows are left untouched.
        if (!event.getView().getTitle().equals(TITLE)) return;

        // Every click in the view is cancelled so the shown items cannot be taken out.
        event.setCancelled(true);

        // Only filled slots of the menu itself open the viewer, not the player's inventory below it.
        ItemStack item = event.getCurrentItem();
        if (event.getRawSlot() < event.getInventory().getSize() && item != null && !item.getType().isAir()) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            recipeViewerGUI.open(player, item, 0);
        }
    }
}
