// Stand-in for the Bukkit server API, not part of the plug-in: the plug-in's base class.
// Its data folder is plugins/<name>/ under the working directory.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private PluginDescriptionFile description;
    private FileConfiguration config;
    private final Logger logger = Logger.getAnonymousLogger();

    // Called by the server before onEnable.
    public final void init(PluginDescriptionFile pluginDescription) {
        description = pluginDescription;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": [" + description.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    // Copies the config.yml bundled with the plug-in to the data folder, unless one is there.
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        getDataFolder().mkdirs();
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(bundled, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Reads the data folder's config.yml the first time it is asked for.
    public FileConfiguration getConfig() {
        if (config == null) {
            config = FileConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        }
        return config;
    }

    public Logger getLogger() {
        return logger;
    }
}
