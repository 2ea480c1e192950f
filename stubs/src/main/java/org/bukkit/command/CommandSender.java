// Stand-in for the Paper API (no registry reached here serves it): whoever runs a command, the
// console or a player.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    boolean hasPermission(String node);

    void sendMessage(Component message);
}
