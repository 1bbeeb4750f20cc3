// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Bukkit's Plugin declares many more methods.
 */
public interface Plugin {

    File getDataFolder();

    String getName();

    Logger getLogger();

    boolean isEnabled();
}
