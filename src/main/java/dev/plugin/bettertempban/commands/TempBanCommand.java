/*
 * Handles /tempban <player> <time> <reason>. It parses the duration, picks the target identity
 * according to the cracked-server flag and refuses a duplicate ban. It then stores the BanEntry,
 * logs it, and kicks the target if they are online. In cracked mode the entry is keyed by name and
 * carries no UUID. Otherwise the UUID comes from the online player or from the server's record of
 * a past join. Tab completion suggests online names and then a fixed set of durations.
 */
package dev.plugin.bettertempban.commands;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;
import dev.plugin.bettertempban.util.TimeParser;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TempBanCommand implements CommandExecutor, TabCompleter {

    private final BetterTempBan plugin;

    public TempBanCommand(BetterTempBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bettertempban.ban")) {
            sender.sendMessage(Component.text("You don't have permission to use this command.")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Three arguments are the minimum because the reason is required.
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /tempban <player> <time> <reason>")
                    .color(NamedTextColor.RED));
            return true;
        }

        String targetName = args[0];
        String timeArg = args[1];
        // Every word after the time becomes the reason, so "/tempban Steve 1h spam and abuse"
        // gives the reason "spam and abuse".
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        long duration = TimeParser.parse(timeArg);
        // This code treats -1 as an unparsable time, and no other value is rejected here.
        if (duration == -1) {
            sender.sendMessage(Component.text("Invalid time. Use: 30s, 5m, 2h, 7d")
                    .color(NamedTextColor.RED));
            return true;
        }

        // One timestamp feeds both the stored ban time and the expiry, so expires minus the ban
        // time equals the parsed duration exactly.
        long now = Instant.now().toEpochMilli();
        long expires = now + duration;
        // Any sender that is not a player, including the console and command blocks, is recorded
        // as "Console".
        String byName = sender instanceof Player p ? p.getName() : "Console";

        // Cracked mode ignores UUIDs: duplicates are detected by name and the entry's UUID is
        // null.
        if (plugin.isCrackedServer()) {
            // Ban by name only
            if (plugin.getBanStorage().isBannedByName(targetName)) {
                sender.sendMessage(Component.text(targetName + " is already banned.")
                        .color(NamedTextColor.RED));
                return true;
            }

            String ip = null;
            // getPlayerExact finds only an online player with exactly that name. An offline target
            // is therefore banned without an IP and is not kicked.
            Player online = Bukkit.getPlayerExact(targetName);
            if (online != null && plugin.isBanIpEnabled()) {
                ip = online.getAddress().getAddress().getHostAddress();
            }

            BanEntry entry = new BanEntry(null, targetName, byName, reason, now, expires, ip);
            // The entry is stored and logged before the kick. The kick screen is built from that
            // same entry, so it shows the reason and ban time just recorded.
            plugin.getBanStorage().addBan(entry);
            plugin.getBanLogger().logBan(entry);

            if (online != null) {
                online.kick(buildKickMessage(entry));
            }

            sender.sendMessage(Component.text(targetName + " has been temp-banned for "
                    + timeArg + ". Reason: " + reason).color(NamedTextColor.GREEN));
            return true;
        }

        // Online mode - ban by UUID
        UUID uuid;
        String resolvedName;
        String ip = null;

        // An online match is used first, so the player's live UUID and correctly cased name are
        // taken without an offline lookup.
        Player onlineExact = Bukkit.getPlayerExact(targetName);
        if (onlineExact != null) {
            uuid = onlineExact.getUniqueId();
            resolvedName = onlineExact.getName();
            if (plugin.isBanIpEnabled()) {
                ip = onlineExact.getAddress().getAddress().getHostAddress();
            }
        } else {
            OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
            // getOfflinePlayer returns a player object even for a name nobody has used here.
            // hasPlayedBefore is what confirms the name belongs to someone who has joined.
            if (!offline.hasPlayedBefore()) {
                sender.sendMessage(Component.text(targetName + " has never joined this server.")
                        .color(NamedTextColor.RED));
                return true;
            }
            uuid = offline.getUniqueId();
            // The offline record can have a null name, in which case the name as typed is stored.
            resolvedName = offline.getName() != null ? offline.getName() : targetName;
        }

        // Duplicates are detected by UUID here, so an existing ban is found even if the player now
        // goes by a different name.
        if (plugin.getBanStorage().isBannedByUuid(uuid)) {
            sender.sendMessage(Component.text(resolvedName + " is already banned.")
                    .color(NamedTextColor.RED));
            return true;
        }

        BanEntry entry = new BanEntry(uuid, resolvedName, byName, reason, now, expires, ip);
        plugin.getBanStorage().addBan(entry);
        plugin.getBanLogger().logBan(entry);

        // Only a target found online at the start is kicked. The offline path never kicks.
        if (onlineExact != null) {
            onlineExact.kick(buildKickMessage(entry));
        }

        sender.sendMessage(Component.text(resolvedName + " has been temp-banned for "
                + timeArg + ". Reason: " + reason).color(NamedTextColor.GREEN));
        return true;
    }

    /**
     * Builds the disconnect screen from the entry's fields alone, so the same text can be produced
     * for any stored ban.
     */
    public static Component buildKickMessage(BanEntry entry) {
        return Component.text()
                .append(Component.text("Connection Lost\n\n").color(NamedTextColor.WHITE))
                .append(Component.text("You are banned from this server!\n\n").color(NamedTextColor.RED))
                .append(Component.text("Banned on: " + entry.getBannedOnFormatted() + "\n").color(NamedTextColor.WHITE))
                .append(Component.text("Banned by: " + entry.getBannedBy() + "\n").color(NamedTextColor.WHITE))
                .append(Component.text("Reason: " + entry.getReason() + "\n\n").color(NamedTextColor.WHITE))
                .append(Component.text("You are temporarily banned!\n").color(NamedTextColor.WHITE))
                .append(Component.text("Time remaining: " + entry.getRemainingFormatted()).color(NamedTextColor.YELLOW))
                .build();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        // The second argument gets a fixed list of durations filtered by the lowercased prefix;
        // for example, "1" offers 1h and 1d.
        if (args.length == 2) {
            String current = args[1].toLowerCase();
            return List.of("30s", "5m", "30m", "1h", "12h", "1d", "7d", "30d").stream()
                    .filter(t -> t.startsWith(current))
                    .collect(Collectors.toList());
        }
        // No suggestions are offered for the reason words.
        return List.of();
    }
}
