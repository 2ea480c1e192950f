// Stand-in for the Paper server's plug-in loading (no registry reached here serves it): reads
// plugin.yml, creates the main class and enables it, as the server does for each jar in plugins/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {}

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, gives it plugins/<name>/ as data
     * folder and the commands plugin.yml declares, and calls onEnable.
     */
    public static JavaPlugin enable(ClassLoader loader, File pluginsDir, Server server) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml found");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.dataFolder = new File(pluginsDir, name);
        plugin.classLoader = loader;
        plugin.logger = Logger.getLogger(name);
        Object commands = description.get("commands");
        if (commands instanceof Map<?, ?> map) {
            for (Object command : map.keySet()) {
                plugin.commands.put(String.valueOf(command).toLowerCase(), new PluginCommand());
            }
        }
        plugin.onEnable();
        return plugin;
    }
}
