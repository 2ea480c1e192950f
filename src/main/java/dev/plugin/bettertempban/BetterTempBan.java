/*
 * Bootstraps the plugin. On enable it makes sure a config exists, loads the ban log and then ban
 * storage, and wires the four commands and the login listener to this instance. Those classes
 * reach back into it through the getters below. The two config flags are read from the loaded
 * config on each call rather than cached. Storage is written back on disable.
 */
package dev.plugin.bettertempban;

import dev.plugin.bettertempban.commands.BanInfoCommand;
import dev.plugin.bettertempban.commands.TempBanCommand;
import dev.plugin.bettertempban.commands.TempBanListCommand;
import dev.plugin.bettertempban.commands.TempUnbanCommand;
import dev.plugin.bettertempban.listeners.LoginListener;
import dev.plugin.bettertempban.storage.BanLogger;
import dev.plugin.bettertempban.storage.BanStorage;

import org.bukkit.plugin.java.JavaPlugin;

public final class BetterTempBan extends JavaPlugin {

    private BanStorage banStorage;
    private BanLogger banLogger;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder only when none exists there, so the
        // flag getters below have values to read on first run.
        saveDefaultConfig();

        banLogger = new BanLogger(this);
        banLogger.load();

        banStorage = new BanStorage(this);
        banStorage.load();

        // Register commands
        TempBanCommand banCmd = new TempBanCommand(this);
        // Commands are hooked up only after both stores are loaded, so no command can be run
        // against a null getter.
        getCommand("tempban").setExecutor(banCmd);
        getCommand("tempban").setTabCompleter(banCmd);

        TempUnbanCommand unbanCmd = new TempUnbanCommand(this);
        getCommand("tempunban").setExecutor(unbanCmd);
        getCommand("tempunban").setTabCompleter(unbanCmd);

        TempBanListCommand listCmd = new TempBanListCommand(this);
        getCommand("tempbanlist").setExecutor(listCmd);

        BanInfoCommand infoCmd = new BanInfoCommand(this);
        getCommand("baninfo").setExecutor(infoCmd);
        getCommand("baninfo").setTabCompleter(infoCmd);

        // Register events
        getServer().getPluginManager().registerEvents(new LoginListener(this), this);

        getLogger().info("BetterTempBan enabled!");
    }

    @Override
    public void onDisable() {
        // The null check covers an enable that stopped before storage was assigned.
        if (banStorage != null) banStorage.save();
        getLogger().info("BetterTempBan disabled.");
    }

    public BanStorage getBanStorage() { return banStorage; }
    public BanLogger getBanLogger() { return banLogger; }

    public boolean isCrackedServer() {
        // Defaults to false when the key is absent. TempBanCommand branches on this flag for every
        // ban.
        return getConfig().getBoolean("cracked-server", false);
    }

    public boolean isBanIpEnabled() {
        return getConfig().getBoolean("ban-ip", false);
    }
}
