/*
 * Lists every currently active ban for /tempbanlist. It merges the UUID-keyed and name-keyed bans
 * from BanStorage into one list and drops entries whose isExpired is true. It then prints a
 * counted header followed by one line per ban. Arguments are ignored.
 */
package dev.plugin.bettertempban.commands;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class TempBanListCommand implements CommandExecutor {

    private final BetterTempBan plugin;

    public TempBanListCommand(BetterTempBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bettertempban.list")) {
            sender.sendMessage(Component.text("You don't have permission to use this command.")
                    .color(NamedTextColor.RED));
            return true;
        }

        List<BanEntry> all = new ArrayList<>();
        // UUID bans are added first and name bans second, and the listing keeps that order.
        all.addAll(plugin.getBanStorage().getAllUuidBans());
        all.addAll(plugin.getBanStorage().getAllNameBans());

        // Expired entries can still come back from storage. Filtering here hides them from both
        // the header count and the lines.
        List<BanEntry> active = all.stream().filter(e -> !e.isExpired()).toList();

        // An empty result, whether nothing is stored or everything has expired, gets a single
        // notice instead of a header.
        if (active.isEmpty()) {
            sender.sendMessage(Component.text("No active temp bans.").color(NamedTextColor.YELLOW));
            return true;
        }

        // The count is taken after filtering, so three stored bans with one expired show "(2)".
        sender.sendMessage(Component.text("--- Active Temp Bans (" + active.size() + ") ---")
                .color(NamedTextColor.GOLD));

        for (BanEntry entry : active) {
            sender.sendMessage(Component.text()
                    .append(Component.text(entry.getPlayerName()).color(NamedTextColor.RED))
                    .append(Component.text(" | Banned by: ").color(NamedTextColor.GRAY))
                    .append(Component.text(entry.getBannedBy()).color(NamedTextColor.WHITE))
                    .append(Component.text(" | Remaining: ").color(NamedTextColor.GRAY))
                    .append(Component.text(entry.getRemainingFormatted()).color(NamedTextColor.YELLOW))
                    .append(Component.text(" | Reason: ").color(NamedTextColor.GRAY))
                    .append(Component.text(entry.getReason()).color(NamedTextColor.WHITE))
                    .build());
        }

        return true;
    }
}
