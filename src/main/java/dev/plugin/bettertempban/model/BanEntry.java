package dev.plugin.bettertempban.model;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * One active ban as kept in bans.yml. A null playerUuid marks a name-only ban; ip is null unless
 * ban-ip was on and the target was online. Times are epoch millis.
 */
public class BanEntry {

    private static final DateTimeFormatter BANNED_ON =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    private final UUID playerUuid;
    private final String playerName;
    private final String bannedBy;
    private final String reason;
    private final long bannedAt;
    private final long expiresAt;
    private final String ip;

    public BanEntry(UUID playerUuid, String playerName, String bannedBy, String reason,
                    long bannedAt, long expiresAt, String ip) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.bannedBy = bannedBy;
        this.reason = reason;
        this.bannedAt = bannedAt;
        this.expiresAt = expiresAt;
        this.ip = ip;
    }

    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public String getBannedBy() { return bannedBy; }
    public String getReason() { return reason; }
    public long getBannedAt() { return bannedAt; }
    public long getExpiresAt() { return expiresAt; }
    public String getIp() { return ip; }

    public boolean isExpired() {
        return Instant.now().toEpochMilli() >= expiresAt;
    }

    /** The UTC date and time of the ban, e.g. 2026-12-17 18:30, like the dates /baninfo shows. */
    public String getBannedOnFormatted() {
        return BANNED_ON.format(Instant.ofEpochMilli(bannedAt));
    }

    /**
     * The time left in the units /tempban takes, largest first and zero units left out, e.g.
     * "1d 2h 5m". Seconds round up, so a fresh 1h ban shows "1h"; an expired one shows "0s".
     */
    public String getRemainingFormatted() {
        long seconds = Math.max(0, (expiresAt - Instant.now().toEpochMilli() + 999) / 1000);
        StringBuilder out = new StringBuilder();
        long[] sizes = {86400, 3600, 60, 1};
        String[] units = {"d", "h", "m", "s"};
        for (int i = 0; i < sizes.length; i++) {
            long count = seconds / sizes[i];
            seconds %= sizes[i];
            if (count > 0) out.append(out.length() > 0 ? " " : "").append(count).append(units[i]);
        }
        return out.length() > 0 ? out.toString() : "0s";
    }
}
