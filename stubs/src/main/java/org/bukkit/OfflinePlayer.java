// Stand-in for the Paper API (no registry reached here serves it): a player who may be offline.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();
}
