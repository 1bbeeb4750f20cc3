// Stand-in for Bukkit's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }

    /**
     * Gives Player; Bukkit gives HumanEntity.
     */
    public Player getPlayer() {
        return getView().getPlayer();
    }
}
