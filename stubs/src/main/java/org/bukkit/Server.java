// Stand-in for the Minecraft server: loads plug-ins, runs their tasks and recipes, and reads one player's actions.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server implements BukkitScheduler {

    private record Task(long due, Runnable runnable) implements BukkitTask {
    }

    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        // A few vanilla recipes, so that locking an item has something to remove
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("diamond_sword"), new ItemStack(Material.DIAMOND_SWORD)).shape("D", "D", "S"));
        // Only these three vanilla recipes exist here, whereas a real server registers every
        // vanilla recipe.
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4)).shape("P", "P"));
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("oak_planks"), new ItemStack(Material.OAK_PLANKS, 4)).shape("L"));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Iterator<Recipe> recipeIterator() {
        return new ArrayList<>(recipes.values()).iterator();
    }

    // Reads plugin.yml from the loader, creates the main class, registers its commands and enables it.
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString(), new PluginCommand(command.toString()));
            }
        }
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        // Plug-ins are disabled in load order and their pending tasks stay queued. Bukkit instead
        // disables them in reverse order and cancels each disabled plug-in's tasks.
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(currentTick + Math.max(1, delay), task);
        tasks.add(scheduled);
        return scheduled;
    }

    // Advances one tick and runs the tasks that are due.
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.due() <= currentTick && due.add(task));
        }
        for (Task task : due) {
            try {
                task.runnable().run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "A scheduled task generated an exception", t);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Player player = new Player("Steve");
        CommandSender console = message -> System.out.println("[console] " + ChatColor.stripColor(message));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.act(player, console, line.trim().split("\\s+"), line.stripLeading());
            } catch (RuntimeException e) {
                server.logger.log(Level.WARNING, "Could not do: " + line, e);
            }
            server.tick();
        }
        server.stop();
    }

    private void act(Player player, CommandSender console, String[] words, String line) {
        switch (words[0]) {
            case "" -> { }
            case "console" -> dispatchCommand(console, line.substring("console".length()));
            case "tab" -> System.out.println(tabComplete(player, line.substring("tab ".length())));
            case "hand" -> player.getInventory().setItemInMainHand(item(words, 1));
            case "put" -> player.put(Integer.parseInt(words[1]), words.length > 2 ? item(words, 2) : null);
            case "click" -> player.click(Integer.parseInt(words[1]));
            case "close" -> player.closeInventory();
            case "look" -> {
                Inventory top = player.getOpenInventory().getTopInventory();
                System.out.println("Open: " + ChatColor.stripColor(top.getTitle()));
                for (int slot = 0; slot < top.getSize(); slot++) {
                    if (top.getItem(slot) != null) {
                        System.out.println("  " + slot + ": " + top.getItem(slot));
                    }
                }
            }
            case "recipes" -> recipes.values().forEach(recipe -> System.out.println(((Keyed) recipe).getKey() + " -> "
                    + recipe.getResult() + (recipe instanceof ShapedRecipe shaped ? " " + Arrays.toString(shaped.getShape()) + " " + shaped.getChoiceMap() : "")));
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("Unknown action");
                }
                dispatchCommand(player, line);
            }
        }
    }

    private static ItemStack item(String[] words, int at) {
        return new ItemStack(Material.valueOf(words[at].toUpperCase()), words.length > at + 1 ? Integer.parseInt(words[at + 1]) : 1);
    }
}
