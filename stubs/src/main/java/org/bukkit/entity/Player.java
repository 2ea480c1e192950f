// Stand-in for the Paper API (no registry reached here serves it): an online player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {

    InetSocketAddress getAddress();

    /** Disconnects the player, showing the message as the kick screen. */
    void kick(Component message);
}
