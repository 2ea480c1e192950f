// Stand-in for the Paper API (no registry reached here serves it): the base of a plug-in's main
// class. JavaPluginLoader fills in what the server hands the plug-in, then enables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    Server server;
    File dataFolder;
    ClassLoader classLoader;
    Logger logger;
    final Map<String, PluginCommand> commands = new HashMap<>();
    private YamlConfiguration config;

    public void onEnable() {}

    public void onDisable() {}

    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }

    /** A command that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Copies the jar's config.yml into the data folder when none is there yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The jar holds no config.yml");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** config.yml of the data folder, read on the first call and kept from then on. */
    public YamlConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
