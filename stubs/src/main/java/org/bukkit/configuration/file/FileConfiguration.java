// Stand-in for the Bukkit server API, not part of the plug-in: a YAML file read by dotted paths, or a section of one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> values;

    private FileConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    public static FileConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> values = new Yaml().load(reader);
            return new FileConfiguration(values == null ? Collections.emptyMap() : values);
        } catch (IOException e) {
            // A missing or unreadable file throws here. Bukkit's loadConfiguration logs the error
            // and returns an empty configuration instead.
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    // The text of any scalar, a number too.
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public FileConfiguration getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new FileConfiguration((Map<?, ?>) value) : null;
    }

    // The section's own keys, in file order.
    public Set<String> getKeys(boolean deep) {
        // The deep argument is ignored here. Bukkit with deep set to true would also list every
        // nested path.
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : values.keySet()) {
            keys.add(String.valueOf(key));
        }
        return keys;
    }
}
