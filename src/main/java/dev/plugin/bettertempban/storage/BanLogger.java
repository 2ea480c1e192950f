/*
 * Keeps a persistent ban history in banlog.yml, one top-level section per ban keyed by lowercase
 * player name plus ban start time. logBan writes a record marked Active when a ban is placed, and
 * log later overwrites that same section with who lifted it and when, because both build the key
 * the same way. Every write loads the whole file, changes one section and saves it back, and the
 * queries reread the file on every call.
 */
package dev.plugin.bettertempban.storage;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;
import dev.plugin.bettertempban.model.BanHistoryEntry;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class BanLogger {

    private final BetterTempBan plugin;
    private final File file;
    private final List<BanHistoryEntry> history = new ArrayList<>();

    public BanLogger(BetterTempBan plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "banlog.yml");
    }

    public void load() {
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        for (String key : config.getKeys(false)) {
            String playerName  = config.getString(key + ".playerName");
            String bannedBy    = config.getString(key + ".bannedBy");
            String reason      = config.getString(key + ".reason");
            long bannedAt      = config.getLong(key + ".bannedAt");
            long expiresAt     = config.getLong(key + ".expiresAt");
            // Sections without unbannedBy load as "Expired"; missing numeric fields come back as 0
            // from getLong.
            String unbannedBy  = config.getString(key + ".unbannedBy", "Expired");
            long unbannedAt    = config.getLong(key + ".unbannedAt");

            history.add(new BanHistoryEntry(playerName, bannedBy, reason, bannedAt, expiresAt, unbannedBy, unbannedAt));
        }
    }

    public void logBan(BanEntry entry) {
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        // Example: a ban on Steve with bannedAt 1700 gives key steve_1700; log computes the same
        // key, so the unban replaces this section instead of adding a second one.
        String key = entry.getPlayerName().toLowerCase() + "_" + entry.getBannedAt();

        config.set(key + ".playerName",  entry.getPlayerName());
        config.set(key + ".bannedBy",    entry.getBannedBy());
        config.set(key + ".reason",      entry.getReason());
        config.set(key + ".bannedAt",    entry.getBannedAt());
        config.set(key + ".expiresAt",   entry.getExpiresAt());
        config.set(key + ".unbannedBy",  "Active");
        // -1 marks that the ban has not been lifted yet.
        config.set(key + ".unbannedAt",  -1L);

        trySave(config);
    }

    public void log(BanEntry entry, String unbannedBy) {
        // Reloads from disk first so sections written by earlier calls survive the save.
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();

        String key = entry.getPlayerName().toLowerCase() + "_" + entry.getBannedAt();
        config.set(key + ".playerName",  entry.getPlayerName());
        config.set(key + ".bannedBy",    entry.getBannedBy());
        config.set(key + ".reason",      entry.getReason());
        config.set(key + ".bannedAt",    entry.getBannedAt());
        config.set(key + ".expiresAt",   entry.getExpiresAt());
        config.set(key + ".unbannedBy",  unbannedBy);
        config.set(key + ".unbannedAt",  Instant.now().toEpochMilli());

        trySave(config);
    }

    /**
     * Counts sections whose playerName matches ignoring case; since placement and unban share one
     * key, each ban counts once. A section with no playerName reads as "" and matches only an
     * empty name.
     */
    public int getBanCount(String playerName) {
        if (!file.exists()) return 0;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        int count = 0;
        for (String key : config.getKeys(false)) {
            if (config.getString(key + ".playerName", "").equalsIgnoreCase(playerName)) count++;
        }
        return count;
    }

    /**
     * Builds fresh entries from disk on each call using the same filter as getBanCount; order
     * follows getKeys, and an unknown player or a missing file yields an empty list.
     */
    public List<BanHistoryEntry> getHistory(String playerName) {
        List<BanHistoryEntry> result = new ArrayList<>();
        if (!file.exists()) return result;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String key : config.getKeys(false)) {
            if (!config.getString(key + ".playerName", "").equalsIgnoreCase(playerName)) continue;
            result.add(new BanHistoryEntry(
                    config.getString(key + ".playerName"),
                    config.getString(key + ".bannedBy"),
                    config.getString(key + ".reason"),
                    config.getLong(key + ".bannedAt"),
                    config.getLong(key + ".expiresAt"),
                    config.getString(key + ".unbannedBy"),
                    config.getLong(key + ".unbannedAt")
            ));
        }
        return result;
    }

    /**
     * IO failures are logged as severe and swallowed, so callers carry on with the file possibly
     * unchanged.
     */
    private void trySave(YamlConfiguration config) {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save banlog.yml: " + e.getMessage());
        }
    }
}
