// Stand-in for the Paper API (no registry reached here serves it): handlers run from LOWEST to
// MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
