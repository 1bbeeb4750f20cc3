// Stand-in for Bukkit's YamlConfigurationOptions.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final YamlConfiguration config;
    String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    // Copies the defaults that are not set into the configuration
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        // Copies unset top-level defaults now; Bukkit only stores a flag for later.
        if (copy) {
            for (String key : config.defaults.getKeys(false)) {
                if (!config.isSet(key)) {
                    config.set(key, config.defaults.get(key));
                }
            }
        }
        return this;
    }
}
