/*
 * Rejects a login when the player has an unexpired ban, looked up by name or UUID depending on the
 * plugin's mode, with a fallback to an IP ban; players holding the bypass permission skip every
 * check.
 */
package dev.plugin.bettertempban.listeners;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.commands.TempBanCommand;
import dev.plugin.bettertempban.model.BanEntry;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class LoginListener implements Listener {

    private final BetterTempBan plugin;

    public LoginListener(BetterTempBan plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent event) {
        if (event.getPlayer().hasPermission("bettertempban.bypass")) return;

        // Name lookup when isCrackedServer is true, UUID otherwise; either lookup may delete an
        // expired ban and return null.
        BanEntry entry = plugin.isCrackedServer()
                ? plugin.getBanStorage().getBanByName(event.getPlayer().getName())
                : plugin.getBanStorage().getBanByUuid(event.getPlayer().getUniqueId());

        // check ip ban if enabled
        if (entry == null && plugin.isBanIpEnabled()) {
            String ip = event.getAddress().getHostAddress();
            entry = plugin.getBanStorage().getBanByIp(ip);
        }

        if (entry == null) return;

        // An IP match kicks with the details of whichever ban owns that IP.
        event.disallow(PlayerLoginEvent.Result.KICK_BANNED, TempBanCommand.buildKickMessage(entry));
    }
}
