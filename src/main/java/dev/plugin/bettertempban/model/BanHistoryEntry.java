/*
 * Immutable record of one logged ban: who was banned, by whom and why, when it started and ends,
 * and who lifted it and when.
 */
package dev.plugin.bettertempban.model;

public class BanHistoryEntry {

    private final String playerName;
    private final String bannedBy;
    private final String reason;
    private final long bannedAt;
    private final long expiresAt;
    /**
     * Holds "Active" while the ban runs, "Expired" for automatic removal, or the name passed to
     * BanLogger.log; unbannedAt is -1 while active and otherwise epoch milliseconds.
     */
    private final String unbannedBy;
    private final long unbannedAt;

    public BanHistoryEntry(String playerName, String bannedBy, String reason,
                           long bannedAt, long expiresAt, String unbannedBy, long unbannedAt) {
        this.playerName = playerName;
        this.bannedBy = bannedBy;
        this.reason = reason;
        this.bannedAt = bannedAt;
        this.expiresAt = expiresAt;
        this.unbannedBy = unbannedBy;
        this.unbannedAt = unbannedAt;
    }

    public String getPlayerName() { return playerName; }
    public String getBannedBy() { return bannedBy; }
    public String getReason() { return reason; }
    public long getBannedAt() { return bannedAt; }
    public long getExpiresAt() { return expiresAt; }
    public String getUnbannedBy() { return unbannedBy; }
    public long getUnbannedAt() { return unbannedAt; }
}
