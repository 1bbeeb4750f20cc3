// Stand-in for Bukkit's ItemStack: type, amount and meta, stored in YAML as a map marked "==".
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    // A copy: changes show only once it is set back
    public ItemMeta getItemMeta() {
        // Gives meta even for AIR, unlike Bukkit, which returns null.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    // Meta with nothing in it is not kept, so that it stays similar to a plain stack
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || !itemMeta.hasDisplayName() ? null : itemMeta.clone();
        return true;
    }

    // Compares type and meta, not amount
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null) {
            // Bukkit stores the whole meta under "meta", not the name alone.
            map.put("display-name", meta.getDisplayName());
        }
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        ItemMeta itemMeta = new ItemMeta();
        itemMeta.setDisplayName((String) map.get("display-name"));
        item.setItemMeta(itemMeta);
        return item;
    }

    @Override
    public String toString() {
        return amount + " " + type + (meta != null ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "");
    }
}
