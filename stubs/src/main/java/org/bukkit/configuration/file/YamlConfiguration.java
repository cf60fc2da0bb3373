package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration, read with snakeyaml.
 */
public class YamlConfiguration extends FileConfiguration {
	/**
	 * A missing or empty file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				Map<String, Object> values = new Yaml().load(reader);
				if (values != null) {
					config.values.putAll(values);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
