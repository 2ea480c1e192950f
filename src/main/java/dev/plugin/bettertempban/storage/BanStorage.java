/*
 * Holds active bans in three in-memory maps, by UUID, by lowercase name and by IP, and mirrors
 * them to bans.yml, rewriting the whole file after every change. A ban goes into either the UUID
 * map or the name map, and also into the IP map when it carries an IP, so each removal has to
 * clear both places. Lookups by UUID or name purge an expired ban on the spot and record it in the
 * BanLogger as Expired, while unbans record the unbanning name there.
 */
package dev.plugin.bettertempban.storage;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class BanStorage {

    private final BetterTempBan plugin;
    private final File file;

    private final Map<UUID, BanEntry> uuidBans = new HashMap<>();
    private final Map<String, BanEntry> nameBans = new HashMap<>();
    /**
     * Several bans may share an IP; the last one added wins, and removals use the two-argument
     * remove so the IP key is cleared only while it still points at that same ban.
     */
    private final Map<String, BanEntry> ipBans = new HashMap<>();

    public BanStorage(BetterTempBan plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bans.yml");
    }

    /**
     * Only adds to the maps and never clears them.
     */
    public void load() {
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        for (String key : config.getKeys(false)) {
            String playerName = config.getString(key + ".playerName");
            String bannedBy = config.getString(key + ".bannedBy");
            String reason = config.getString(key + ".reason");
            long bannedAt = config.getLong(key + ".bannedAt");
            long expiresAt = config.getLong(key + ".expiresAt");
            boolean cracked = config.getBoolean(key + ".cracked", false);
            String ip = config.getString(key + ".ip", null);

            // Entries flagged cracked go to the name map; the rest need a UUID-formatted key, and
            // a key that fails UUID parsing also falls back to the name map.
            if (cracked) {
                BanEntry ban = new BanEntry(null, playerName, bannedBy, reason, bannedAt, expiresAt, ip);
                nameBans.put(playerName.toLowerCase(), ban);
                if (ip != null) ipBans.put(ip, ban);
            } else {
                try {
                    UUID uuid = UUID.fromString(key);
                    BanEntry ban = new BanEntry(uuid, playerName, bannedBy, reason, bannedAt, expiresAt, ip);
                    uuidBans.put(uuid, ban);
                    if (ip != null) ipBans.put(ip, ban);
                } catch (IllegalArgumentException e) {
                    BanEntry ban = new BanEntry(null, playerName, bannedBy, reason, bannedAt, expiresAt, ip);
                    nameBans.put(playerName.toLowerCase(), ban);
                    if (ip != null) ipBans.put(ip, ban);
                }
            }
        }
    }

    /**
     * Starts from an empty configuration, so any section not in the maps disappears from the file.
     * UUID bans are keyed by UUID string and name bans by "cracked_" plus the lowercase name; load
     * reads those back as name bans through the cracked flag.
     */
    public void save() {
        YamlConfiguration config = new YamlConfiguration();

        for (BanEntry ban : uuidBans.values()) {
            String key = ban.getPlayerUuid().toString();
            config.set(key + ".playerName", ban.getPlayerName());
            config.set(key + ".bannedBy", ban.getBannedBy());
            config.set(key + ".reason", ban.getReason());
            config.set(key + ".bannedAt", ban.getBannedAt());
            config.set(key + ".expiresAt", ban.getExpiresAt());
            config.set(key + ".cracked", false);
            // ip is written only when present, which matches the null default load uses.
            if (ban.getIp() != null) config.set(key + ".ip", ban.getIp());
        }

        for (BanEntry ban : nameBans.values()) {
            String key = "cracked_" + ban.getPlayerName().toLowerCase();
            config.set(key + ".playerName", ban.getPlayerName());
            config.set(key + ".bannedBy", ban.getBannedBy());
            config.set(key + ".reason", ban.getReason());
            config.set(key + ".bannedAt", ban.getBannedAt());
            config.set(key + ".expiresAt", ban.getExpiresAt());
            config.set(key + ".cracked", true);
            if (ban.getIp() != null) config.set(key + ".ip", ban.getIp());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bans.yml: " + e.getMessage());
        }
    }

    /**
     * A non-null UUID decides the map; a later ban for the same UUID or name replaces the earlier
     * one, and the file is saved at once. Nothing is written to the ban log here.
     */
    public void addBan(BanEntry ban) {
        if (ban.getPlayerUuid() != null) {
            uuidBans.put(ban.getPlayerUuid(), ban);
        } else {
            nameBans.put(ban.getPlayerName().toLowerCase(), ban);
        }
        if (ban.getIp() != null) ipBans.put(ban.getIp(), ban);
        save();
    }

    public void removeBanByUuid(UUID uuid, String unbannedBy) {
        BanEntry ban = uuidBans.remove(uuid);
        if (ban != null) {
            if (ban.getIp() != null) ipBans.remove(ban.getIp(), ban);
            plugin.getBanLogger().log(ban, unbannedBy);
            save();
        }
    }

    /**
     * Clears both a name-keyed ban and the first UUID-keyed ban whose stored name matches ignoring
     * case, logging each, then saves once if either existed; further UUID bans with the same name
     * stay.
     */
    public void removeBanByName(String playerName, String unbannedBy) {
        boolean removed = false;

        BanEntry nameBan = nameBans.remove(playerName.toLowerCase());
        if (nameBan != null) {
            if (nameBan.getIp() != null) ipBans.remove(nameBan.getIp(), nameBan);
            plugin.getBanLogger().log(nameBan, unbannedBy);
            removed = true;
        }

        // The UUID is found first and removed after the loop, so uuidBans is not changed while its
        // values view is being iterated.
        UUID found = null;
        for (BanEntry b : uuidBans.values()) {
            if (b.getPlayerName().equalsIgnoreCase(playerName)) {
                found = b.getPlayerUuid();
                break;
            }
        }
        if (found != null) {
            BanEntry uuidBan = uuidBans.remove(found);
            if (uuidBan != null) {
                if (uuidBan.getIp() != null) ipBans.remove(uuidBan.getIp(), uuidBan);
                plugin.getBanLogger().log(uuidBan, unbannedBy);
            }
            removed = true;
        }

        if (removed) save();
    }

    public BanEntry getBanByUuid(UUID uuid) {
        BanEntry ban = uuidBans.get(uuid);
        if (ban == null) return null;
        // Expiry is checked lazily: the ban is dropped from both maps, logged as Expired and the
        // file rewritten before null is returned, so a read can write to disk.
        if (ban.isExpired()) {
            plugin.getLogger().info("Expired ban for " + ban.getPlayerName() + " has been removed.");
            uuidBans.remove(uuid);
            if (ban.getIp() != null) ipBans.remove(ban.getIp(), ban);
            plugin.getBanLogger().log(ban, "Expired");
            save();
            return null;
        }
        return ban;
    }

    public BanEntry getBanByName(String playerName) {
        BanEntry ban = nameBans.get(playerName.toLowerCase());
        if (ban == null) return null;
        if (ban.isExpired()) {
            plugin.getLogger().info("Expired ban for " + ban.getPlayerName() + " has been removed.");
            nameBans.remove(playerName.toLowerCase());
            if (ban.getIp() != null) ipBans.remove(ban.getIp(), ban);
            plugin.getBanLogger().log(ban, "Expired");
            save();
            return null;
        }
        return ban;
    }

    public BanEntry getBanByIp(String ip) {
        BanEntry ban = ipBans.get(ip);
        if (ban == null) return null;
        // An expired IP ban is not removed here; it only reads as absent until its UUID or name
        // lookup purges it.
        if (ban.isExpired()) return null;
        return ban;
    }

    public boolean isBannedByUuid(UUID uuid) {
        return getBanByUuid(uuid) != null;
    }

    /**
     * Checks the name map first, which may purge an expired entry, then scans UUID bans by stored
     * name; expired UUID bans met in the scan are skipped but left in place.
     */
    public boolean isBannedByName(String playerName) {
        if (getBanByName(playerName) != null) return true;
        for (BanEntry ban : uuidBans.values()) {
            if (ban.getPlayerName().equalsIgnoreCase(playerName) && !ban.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search order as isBannedByName, returning the matching entry instead of a flag.
     */
    public BanEntry getActiveBanByName(String playerName) {
        BanEntry ban = getBanByName(playerName);
        if (ban != null) return ban;
        for (BanEntry uuidBan : uuidBans.values()) {
            if (uuidBan.getPlayerName().equalsIgnoreCase(playerName) && !uuidBan.isExpired()) {
                return uuidBan;
            }
        }
        return null;
    }

    /**
     * Returns the live values view, so callers see later changes and expired bans not yet purged.
     */
    public Collection<BanEntry> getAllUuidBans() {
        return uuidBans.values();
    }

    public Collection<BanEntry> getAllNameBans() {
        return nameBans.values();
    }
}
