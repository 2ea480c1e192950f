/*
 * Answers /baninfo <player> by combining two sources: the current ban, looked up by name in
 * BanStorage, and the ban count and history kept by BanLogger. It prints a header, then either the
 * full active-ban details or a not-banned line, then the total count. When any history exists, it
 * adds one line per past ban. Tab completion suggests online player names for the single argument.
 */
package dev.plugin.bettertempban.commands;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;
import dev.plugin.bettertempban.model.BanHistoryEntry;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BanInfoCommand implements CommandExecutor, TabCompleter {

    private final BetterTempBan plugin;

    public BanInfoCommand(BetterTempBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the argument count, so a sender without it never sees the
        // usage hint.
        if (!sender.hasPermission("bettertempban.info")) {
            sender.sendMessage(Component.text("You don't have permission to use this command.")
                    .color(NamedTextColor.RED));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Component.text("Usage: /baninfo <player>").color(NamedTextColor.RED));
            return true;
        }

        // Only the first argument is used, and extra words are ignored. The active ban is looked
        // up by name whatever the cracked-server setting is.
        String targetName = args[0];
        BanEntry entry = plugin.getBanStorage().getActiveBanByName(targetName);
        int banCount = plugin.getBanLogger().getBanCount(targetName);

        // The header echoes the name as typed, so its case may differ from the stored name shown
        // under Username.
        sender.sendMessage(Component.text("--- Ban Info: " + targetName + " ---")
                .color(NamedTextColor.GOLD));

        if (entry != null) {
            sender.sendMessage(Component.text("Status: ").color(NamedTextColor.GRAY)
                    .append(Component.text("BANNED").color(NamedTextColor.RED)));
            sender.sendMessage(Component.text("Username: ").color(NamedTextColor.GRAY)
                    .append(Component.text(entry.getPlayerName()).color(NamedTextColor.WHITE)));
            // TempBanCommand creates entries with a null UUID in cracked-server mode, so for those
            // bans this line is skipped.
            if (entry.getPlayerUuid() != null) {
                sender.sendMessage(Component.text("UUID: ").color(NamedTextColor.GRAY)
                        .append(Component.text(entry.getPlayerUuid().toString()).color(NamedTextColor.WHITE)));
            }
            sender.sendMessage(Component.text("Banned by: ").color(NamedTextColor.GRAY)
                    .append(Component.text(entry.getBannedBy()).color(NamedTextColor.WHITE)));
            sender.sendMessage(Component.text("Reason: ").color(NamedTextColor.GRAY)
                    .append(Component.text(entry.getReason()).color(NamedTextColor.WHITE)));
            sender.sendMessage(Component.text("Banned on: ").color(NamedTextColor.GRAY)
                    .append(Component.text(entry.getBannedOnFormatted()).color(NamedTextColor.WHITE)));
            sender.sendMessage(Component.text("Time remaining: ").color(NamedTextColor.GRAY)
                    .append(Component.text(entry.getRemainingFormatted()).color(NamedTextColor.YELLOW)));
            // TempBanCommand records an IP only when the target was online and ban-ip was enabled
            // at ban time. Otherwise it is null and the line is skipped.
            if (entry.getIp() != null) {
                sender.sendMessage(Component.text("IP: ").color(NamedTextColor.GRAY)
                        .append(Component.text(entry.getIp()).color(NamedTextColor.WHITE)));
            }
        } else {
            sender.sendMessage(Component.text("Status: ").color(NamedTextColor.GRAY)
                    .append(Component.text("Not banned").color(NamedTextColor.GREEN)));
        }

        // The count comes from BanLogger rather than the active entry, and it is printed in both
        // branches.
        sender.sendMessage(Component.text("Total bans on record: ").color(NamedTextColor.GRAY)
                .append(Component.text(String.valueOf(banCount)).color(NamedTextColor.YELLOW)));

        // Show ban history
        List<BanHistoryEntry> history = plugin.getBanLogger().getHistory(targetName);
        if (!history.isEmpty()) {
            sender.sendMessage(Component.text("--- Ban History ---").color(NamedTextColor.GOLD));
            for (BanHistoryEntry h : history) {
                // Renders the ban instant as an ISO year-month-day in UTC with the time dropped,
                // so it can be one day off from the server's local date.
                String date = Instant.ofEpochMilli(h.getBannedAt())
                        .atZone(ZoneOffset.UTC).toLocalDate().toString();
                // Each history line reads "date by X | reason | Ended: Y", where Y is the entry's
                // unbannedBy value.
                sender.sendMessage(Component.text()
                        .append(Component.text(date + " ").color(NamedTextColor.GRAY))
                        .append(Component.text("by " + h.getBannedBy()).color(NamedTextColor.WHITE))
                        .append(Component.text(" | ").color(NamedTextColor.GRAY))
                        .append(Component.text(h.getReason()).color(NamedTextColor.WHITE))
                        .append(Component.text(" | Ended: ").color(NamedTextColor.GRAY))
                        .append(Component.text(h.getUnbannedBy()).color(NamedTextColor.YELLOW))
                        .build());
            }
        }

        // Returning true on every path stops Bukkit from also printing the plugin.yml usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Matching is a case-insensitive prefix test, so typing "st" offers "Steve". Offline
            // players are never suggested.
            String partial = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
