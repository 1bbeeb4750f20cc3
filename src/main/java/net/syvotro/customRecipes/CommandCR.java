/*
 * Routes the /cr subcommands a player types: add and set check the main-hand item and pass it to
 * plugin.startCreatingRecipe with a flag that is true only for set, while list opens the results
 * menu in recipeItemsGUI. Tab completion offers the subcommand names that start with the first
 * argument.
 */
package net.syvotro.customRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /cr add, /cr set and /cr list for players, and completes the subcommand names.
 */
public class CommandCR implements CommandExecutor, TabCompleter {

    /**
     * Completions come out in this order, which the tests expect as add, set, list for an empty
     * prefix.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("add", "set", "list");

    private final CustomRecipes plugin;
    private final RecipeItemsGUI recipeItemsGUI;

    public CommandCR(CustomRecipes plugin, RecipeItemsGUI recipeItemsGUI) {
        this.plugin = plugin;
        this.recipeItemsGUI = recipeItemsGUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand opens an inventory, so only players can use it.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        Player player = (Player) sender;
        // A bare /cr becomes the empty string, which matches no branch and gets the usage line.
        // Lower-casing makes /cr ADD act like /cr add.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";

        if (sub.equals("add") || sub.equals("set")) {
            // The item in the main hand becomes the result of the new recipe.
            ItemStack item = player.getInventory().getItemInMainHand();
            // Both a null hand and an AIR stack count as an empty hand.
            if (item == null || item.getType().isAir()) {
                player.sendMessage(ChatColor.RED + "You must hold the result item in your main hand!");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return true;
            }
            // The flag is the only difference between add and set at this point.
            plugin.startCreatingRecipe(player, item, sub.equals("set"));
        } else if (sub.equals("list")) {
            recipeItemsGUI.open(player);
        } else {
            player.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " <add|set|list>");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }
        // Every path returns true, so Bukkit never adds the plugin.yml usage text. The messages
        // above report the errors instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the subcommand itself is completed; later arguments get nothing.
        if (args.length == 1) {
            for (String sub : SUBCOMMANDS) {
                // The typed prefix is lower-cased, so "s" and "S" both give set. An empty
                // argument, as in "/cr ", matches every name.
                if (sub.startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        }
        // Gives an empty list, not null, when nothing matches or more than one argument is typed,
        // as in "/cr add ".
        return completions;
    }
}
