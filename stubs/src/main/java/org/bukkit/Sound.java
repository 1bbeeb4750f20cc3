// Stand-in for Bukkit's Sound: the sounds this plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_WOODEN_BUTTON_CLICK_ON, ENTITY_ITEM_BREAK, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
