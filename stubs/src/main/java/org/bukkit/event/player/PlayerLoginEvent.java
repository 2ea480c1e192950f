// Stand-in for the Paper API (no registry reached here serves it): fired as a player logs in; a
// handler may turn the player away with a kick screen.
package org.bukkit.event.player;

import java.net.InetAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {

    public enum Result { ALLOWED, KICK_BANNED }

    private final Player player;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private Component kickMessage;

    public PlayerLoginEvent(Player player, InetAddress address) {
        this.player = player;
        this.address = address;
    }

    public Player getPlayer() { return player; }
    public InetAddress getAddress() { return address; }
    public Result getResult() { return result; }
    public Component kickMessage() { return kickMessage; }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }
}
