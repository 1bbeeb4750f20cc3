// Stand-in for a player on the server, with the client's part: putting items in slots and clicking them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    public final List<String> messages = new ArrayList<>();
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public Player(String name) {
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * Only prints; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + " hears " + sound + "]");
    }

    public Location getLocation() {
        return new Location();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        System.out.println("[" + name + " sees " + ChatColor.stripColor(top.getTitle()) + "]");
        return openView;
    }

    /**
     * Location and force are ignored here; Bukkit uses them to place the workbench and check for a
     * block.
     */
    public InventoryView openWorkbench(Location location, boolean force) {
        return openInventory(new CraftingInventory());
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    // The open view, or the player's own inventory view when nothing is open.
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(new CraftingInventory(), this);
    }

    // The client puts an item in a slot of the open view; a change to the grid makes the result be worked out again.
    public void put(int slot, ItemStack item) {
        InventoryView view = getOpenInventory();
        view.getTopInventory().setItem(slot, item);
        if (view.getTopInventory() instanceof CraftingInventory grid && slot > 0) {
            grid.setResult(null);
            Bukkit.getServer().getPluginManager().callEvent(new PrepareItemCraftEvent(view));
        }
    }

    // The client clicks a raw slot; a click that no handler cancels picks the item up out of the slot.
    public boolean click(int rawSlot) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            System.out.println("[click cancelled]");
        } else if (rawSlot < view.getTopInventory().getSize()) {
            view.getTopInventory().setItem(rawSlot, null);
        }
        return !event.isCancelled();
    }
}
