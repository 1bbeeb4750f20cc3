/*
 * Plugin entry point that wires everything together at enable time. It loads the stored recipes
 * through RecipeManager before building the viewer and item GUIs, registers the three listeners,
 * and binds the cr command to one CommandCR instance as both executor and tab completer. It also
 * owns the per-player recipe creation sessions that RecipeEditorListener reads and ends;
 * startCreatingRecipe must run first to give a player a session.
 */
package net.syvotro.customRecipes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bstats.bukkit.Metrics;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class CustomRecipes extends JavaPlugin {

    private static final int BSTATS_PLUGIN_ID = 35288;

    private RecipeManager recipeManager;
    private RecipeItemsGUI recipeItemsGUI;
    /**
     * Keyed by player UUID, so a player has at most one session, and starting another replaces the
     * previous one.
     */
    private final Map<UUID, RecipeCreationSession> creatingSessions = new HashMap<>();

    public static class RecipeCreationSession {
        public final ItemStack result;
        /**
         * When true, saving goes through RecipeManager.clearRecipesFor first, so the new recipe
         * replaces every existing one for this result.
         */
        public final boolean isSet;

        public RecipeCreationSession(ItemStack result, boolean isSet) {
            this.result = result;
            this.isSet = isSet;
        }
    }

    @Override
    public void onEnable() {
        new Metrics(this, BSTATS_PLUGIN_ID);
        
        // Init Managers
        recipeManager = new RecipeManager(this);
        // Stored recipes are registered on the server here, before any GUI or command can query or
        // change them.
        recipeManager.loadRecipes();

        // Init GUIs
        RecipeViewerGUI recipeViewerGUI = new RecipeViewerGUI(this, recipeManager);
        recipeItemsGUI = new RecipeItemsGUI(this, recipeManager, recipeViewerGUI);

        // Register events
        getServer().getPluginManager().registerEvents(new RecipeEditorListener(this, recipeManager), this);
        getServer().getPluginManager().registerEvents(recipeItemsGUI, this);
        getServer().getPluginManager().registerEvents(recipeViewerGUI, this);

        // Register commands
        CommandCR commandCR = new CommandCR(this, recipeItemsGUI);
        getCommand("cr").setExecutor(commandCR);
        getCommand("cr").setTabCompleter(commandCR);

        getLogger().info("CustomRecipes has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("CustomRecipes has been disabled!");
    }

    public void startCreatingRecipe(Player player, ItemStack resultItem, boolean isSet) {
        // The result is cloned so later changes to the caller's stack do not alter what gets
        // saved.
        creatingSessions.put(player.getUniqueId(), new RecipeCreationSession(resultItem.clone(), isSet));
        // A null location with force set to true opens a crafting grid without needing a real
        // workbench block.
        player.openWorkbench(null, true);
        player.playSound(player.getLocation(), Sound.BLOCK_WOODEN_BUTTON_CLICK_ON, 1f, 1f);
    }

    public RecipeCreationSession getCreationSession(Player player) {
        return creatingSessions.get(player.getUniqueId());
    }

    public void removeCreatingRecipe(Player player) {
        creatingSessions.remove(player.getUniqueId());
    }
}
