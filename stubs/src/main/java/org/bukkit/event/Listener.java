// Stand-in for the Paper API (no registry reached here serves it): marks a class whose
// @EventHandler methods PluginManager.registerEvents picks up.
package org.bukkit.event;

public interface Listener {
}
