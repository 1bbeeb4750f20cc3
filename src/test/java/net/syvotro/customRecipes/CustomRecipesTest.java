/*
 * Drives the plug-in end to end with a fresh server and plug-in load for each test. Tests send /cr
 * commands, place items into grid slots, click slots and tick the scheduler, then check
 * recipes.yml on disk and the recipe keys the server holds. The save helper runs one complete add
 * or set session. Most tests build their state through it before asserting on messages, the saved
 * shape and ingredients, the open inventory and the registered recipes.
 */
package net.syvotro.customRecipes;

import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.STICK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plug-in as the stand-in server loads it from plugin.yml, with one player.
class CustomRecipesTest {

    /**
     * JUnit gives each test a new empty folder, so recipes.yml never carries over from one test to
     * the next. Within the restart test the same folder is reused.
     */
    @TempDir
    File folder;
    Server server;
    JavaPlugin plugin;
    /**
     * JUnit makes a new test instance per test, so each test starts with a new player and an empty
     * message list. That lets a test compare the whole list.
     */
    final Player player = new Player("Steve");

    /**
     * The restart test also calls this directly after server.stop(). It loads the plug-in into a
     * new server over the same folder, so the saved files are read back.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        plugin = server.loadPlugin(getClass().getClassLoader());
    }

    // Holds the result, types the command, fills grid slots 1.. in order (null leaves one empty) and takes the result.
    void save(String command, Material result, Material... grid) {
        player.getInventory().setItemInMainHand(new ItemStack(result));
        server.dispatchCommand(player, command);
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null) {
                // Grid slots are numbered from 1 because slot 0 shows the result, as the click(0)
                // below relies on.
                player.put(i + 1, new ItemStack(grid[i]));
            }
        }
        player.click(0);
        // runTaskLater delays a task by at least one tick, so this tick runs anything the click
        // scheduled before the caller asserts.
        server.tick();
    }

    YamlConfiguration file() {
        // Re-read from disk on every call, so assertions see what the plug-in last saved.
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/CustomRecipes/recipes.yml"));
    }

    Map<String, Recipe> live() {
        Map<String, Recipe> recipes = new LinkedHashMap<>();
        // Keys become namespace:key strings in the server's registration order, so vanilla entries
        // such as minecraft:stick and the plug-in's customrecipes: entries can be looked up as
        // text.
        Bukkit.recipeIterator().forEachRemaining(recipe -> recipes.put(((Keyed) recipe).getKey().toString(), recipe));
        return recipes;
    }

    long liveCustom() {
        // Counts only the plug-in's recipes, by namespace prefix, and ignores the vanilla ones.
        return live().keySet().stream().filter(key -> key.startsWith("customrecipes:")).count();
    }

    Inventory top() {
        return player.getOpenInventory().getTopInventory();
    }

    String lastMessage() {
        // Throws if no message has been sent yet. Every caller sends a command first.
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    void enablesWithMetricsAndCommandAndDisablesOnStop() {
        assertTrue(plugin.isEnabled());
        // Metrics setup is checked only through the config file it writes under plugins/bStats.
        assertTrue(new File(folder, "plugins/bStats/config.yml").exists());
        server.dispatchCommand(player, "/cr");
        // The label arrives without the slash, so the usage line reads /cr.
        assertEquals("Usage: /cr <add|set|list>", lastMessage());
        server.stop();
        assertFalse(plugin.isEnabled());
    }

    @Test
    void addSavesShapeAndExactIngredientsAndRegistersRecipe() {
        player.getInventory().setItemInMainHand(new ItemStack(DIAMOND_SWORD));
        server.dispatchCommand(player, "/cr add");
        Inventory bench = top();
        // Slots 2, 5 and 8 form the middle column of the 3x3 grid. That gives rows " A ", " A ", "
        // B ": the two equal diamond stacks share A and the stick stack gets B.
        player.put(2, new ItemStack(DIAMOND));
        player.put(5, new ItemStack(DIAMOND));
        player.put(8, new ItemStack(STICK, 3));
        // The editor shows the held result in slot 0 before anything is saved.
        assertEquals(DIAMOND_SWORD, bench.getItem(0).getType());
        player.click(0);
        server.tick();

        String id = file().getConfigurationSection("recipes").getKeys(false).iterator().next();
        assertEquals(List.of(" A ", " A ", " B "), file().getStringList("recipes." + id + ".shape"));
        // The saved ingredient keeps its stack size of 3, so amounts are stored and not just
        // materials.
        assertEquals(3, file().getItemStack("recipes." + id + ".ingredients.B").getAmount());
        ShapedRecipe recipe = (ShapedRecipe) live().get("customrecipes:" + id);
        // The live recipe uses ExactChoice, so it matches the whole stored item and not just its
        // material.
        assertEquals(STICK, ((RecipeChoice.ExactChoice) recipe.getChoiceMap().get('B')).item().getType());
        // Only one message in total, so opening the editor sent none.
        assertEquals(List.of("Recipe successfully added!"), player.messages);
        assertNotSame(bench, top());
    }

    @Test
    void setReplacesCustomAndVanillaRecipesAndLocksTheItemOnce() {
        // The first set locks STICK and replaces the earlier add recipe. The second set on the
        // same item must not add a second lock or a second recipe.
        save("/cr add", STICK, IRON_INGOT);
        save("/cr set", STICK, DIAMOND);
        save("/cr set", STICK, GOLD_INGOT);
        assertEquals("Recipe successfully locked and replaced!", lastMessage());
        // Two set calls on one item leave one locked_items entry.
        assertEquals(1, file().getConfigurationSection("locked_items").getKeys(false).size());
        assertEquals(1, file().getConfigurationSection("recipes").getKeys(false).size());
        assertEquals(1, liveCustom());
        // The vanilla stick recipe is gone because STICK is locked. The diamond sword was never
        // set, so its vanilla recipe stays.
        assertFalse(live().containsKey("minecraft:stick"));
        assertTrue(live().containsKey("minecraft:diamond_sword"));
    }

    @Test
    void restartRemovesLockedVanillaRecipesAndRegistersSavedOnes() throws Exception {
        save("/cr set", STICK, DIAMOND);
        // The null leaves grid slot 2 empty, so the shape keeps the gap: "A B" on top and two
        // blank rows.
        save("/cr add", DIAMOND_SWORD, DIAMOND, null, STICK);
        // The new server adds the vanilla stick recipe again, so its absence afterwards shows the
        // plug-in removed it on load from the saved lock.
        server.stop();
        start();
        assertFalse(live().containsKey("minecraft:stick"));
        assertEquals(2, liveCustom());
        List<String> ids = new ArrayList<>(file().getConfigurationSection("recipes").getKeys(false));
        // Index 1 is the sword only because the recipes section keeps its keys in save order.
        ShapedRecipe sword = (ShapedRecipe) live().get("customrecipes:" + ids.get(1));
        assertEquals(DIAMOND_SWORD, sword.getResult().getType());
        assertEquals(List.of("A B", "   ", "   "), List.of(sword.getShape()));
    }

    @Test
    void editorRefusesAnEmptyGridAndCancelsOnClose() {
        // With an empty grid the click on slot 0 is refused with a message, and nothing is saved.
        save("/cr add", DIAMOND_SWORD);
        assertEquals("You must put at least one ingredient in the grid!", lastMessage());
        player.put(1, new ItemStack(DIAMOND));
        // The editor is still open after the refusal, so more items can be put in.
        assertEquals(DIAMOND_SWORD, top().getItem(0).getType());
        player.closeInventory();
        assertEquals("Recipe creation cancelled.", lastMessage());
        // Closing without saving writes nothing, so no recipes section exists at all.
        assertNull(file().getConfigurationSection("recipes"));
    }

    @Test
    void listShowsEachItemOnceAndOpensItsViewer() {
        server.dispatchCommand(player, "/cr list");
        // With no recipes, list sends a message instead of opening a menu.
        assertEquals("There are no custom recipes yet.", lastMessage());
        save("/cr add", STICK, DIAMOND);
        save("/cr add", STICK, IRON_INGOT);
        save("/cr add", DIAMOND_SWORD, DIAMOND);
        server.dispatchCommand(player, "/cr list");
        // Three recipes have only two distinct results, so the menu is one row: (2 + 8) / 9 * 9 =
        // 9.
        assertEquals(9, top().getSize());
        assertEquals(STICK, top().getItem(0).getType());
        assertEquals(DIAMOND_SWORD, top().getItem(1).getType());
        assertNull(top().getItem(2));
        assertFalse(player.click(2));
        // An empty slot opens no viewer, so the menu title is unchanged.
        assertEquals(RecipeItemsGUI.TITLE, player.getOpenInventory().getTitle());
        assertFalse(player.click(1));
        // Clicking the sword opens its viewer, whose title ends in the material name.
        assertEquals(RecipeViewerGUI.TITLE_PREFIX + "DIAMOND_SWORD", player.getOpenInventory().getTitle());
    }

    @Test
    void viewerShowsGridAndResultAndArrowsWrapAround() {
        save("/cr add", STICK, DIAMOND);
        // Each STICK recipe puts its single ingredient in a different grid slot (1, 2, 3), so each
        // page can be told apart by where it shows.
        save("/cr add", STICK, null, IRON_INGOT);
        save("/cr add", STICK, null, null, GOLD_INGOT);
        server.dispatchCommand(player, "/cr list");
        player.click(0);
        // Viewer slot 10 shows grid slot 1, slot 12 shows grid slot 3, and slot 25 shows the
        // result.
        assertEquals(DIAMOND, top().getItem(10).getType());
        assertEquals(STICK, top().getItem(25).getType());
        // Slot 24 steps back from the first recipe and wraps to the last (gold). Slot 26 then
        // steps forward from the last and wraps to the first (diamond). Each step gets a tick
        // before the check.
        player.click(24);
        server.tick();
        assertEquals(GOLD_INGOT, top().getItem(12).getType());
        player.click(26);
        server.tick();
        assertEquals(DIAMOND, top().getItem(10).getType());
    }

    @Test
    void deleteRemovesTheShownRecipeThenClosesWhenNoneIsLeft() {
        save("/cr add", STICK, DIAMOND);
        save("/cr add", STICK, IRON_INGOT);
        server.dispatchCommand(player, "/cr list");
        player.click(0);
        // Slot 26 moves on to the iron ingot recipe, and slot 40 deletes the recipe being shown.
        player.click(26);
        player.click(40);
        server.tick();
        // After the delete the viewer falls back to the remaining diamond recipe.
        assertEquals(DIAMOND, top().getItem(10).getType());
        assertEquals(1, file().getConfigurationSection("recipes").getKeys(false).size());
        assertEquals(1, liveCustom());
        // Deleting the last recipe for the item removes it from file and server and closes the
        // viewer.
        player.click(40);
        assertEquals(0, file().getConfigurationSection("recipes").getKeys(false).size());
        assertEquals(0, liveCustom());
        assertFalse(player.getOpenInventory().getTitle().startsWith(RecipeViewerGUI.TITLE_PREFIX));
    }

    @Test
    void commandRefusesEmptyHandConsoleAndUnknownSubcommandAndCompletesSubcommands() {
        server.dispatchCommand(player, "/cr add");
        assertEquals("You must hold the result item in your main hand!", lastMessage());
        server.dispatchCommand(player, "/cr foo");
        assertEquals("Usage: /cr <add|set|list>", lastMessage());
        List<String> console = new ArrayList<>();
        // A lambda works as the sender because CommandSender has one method. "cr add" without a
        // slash dispatches the same way.
        server.dispatchCommand(console::add, "cr add");
        assertEquals(List.of(ChatColor.RED + "Only players can use this command."), console);
        // The trailing space in "/cr " makes an empty first argument that matches all three. "/cr
        // add " has two arguments, so nothing is offered.
        assertEquals(List.of("set"), server.tabComplete(player, "/cr s"));
        assertEquals(List.of("add", "set", "list"), server.tabComplete(player, "/cr "));
        assertEquals(List.of(), server.tabComplete(player, "/cr add "));
    }
}
