// Stand-in for Bukkit's YamlConfiguration: real YAML through SnakeYAML, item stacks as maps marked "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    final ConfigurationSection defaults = new ConfigurationSection();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    // A missing or unreadable file gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Every read error is dropped silently, whereas Bukkit logs unreadable or invalid files
        // and stays silent only for missing ones.
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                read(config, map);
            }
        } catch (IOException | YAMLException e) {
            // left empty
        }
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child && child.containsKey("==")) {
                section.set(key.toString(), ItemStack.deserialize(child));
            } else if (value instanceof Map<?, ?> child) {
                read(section.createSection(key.toString()), child);
            } else {
                section.set(key.toString(), value);
            }
        });
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection child ? write(child)
                    : value instanceof ItemStack item ? item.serialize() : value);
        }
        return map;
    }

    public void addDefault(String path, Object value) {
        // Defaults are stored, but get never reads them, unlike Bukkit, where a missing path falls
        // back to its default.
        defaults.set(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(dumper).dump(write(this));
        if (options.header != null) {
            text = "# " + options.header.replace("\n", "\n# ") + "\n\n" + text;
        }
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
