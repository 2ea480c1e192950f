package dev.plugin.bettertempban.commands;

import dev.plugin.bettertempban.BetterTempBan;
import dev.plugin.bettertempban.model.BanEntry;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /tempunban <player>. It lifts the name ban and the UUID ban stored under that name, and
 * the history row records who lifted them.
 */
public class TempUnbanCommand implements CommandExecutor, TabCompleter {

    private final BetterTempBan plugin;

    public TempUnbanCommand(BetterTempBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bettertempban.unban")) {
            sender.sendMessage(Component.text("You don't have permission to use this command.")
                    .color(NamedTextColor.RED));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Component.text("Usage: /tempunban <player>").color(NamedTextColor.RED));
            return true;
        }

        String targetName = args[0];
        if (plugin.getBanStorage().getActiveBanByName(targetName) == null) {
            sender.sendMessage(Component.text(targetName + " is not banned.").color(NamedTextColor.RED));
            return true;
        }

        // Recorded as TempBanCommand records the banner: any non-player sender is "Console".
        String byName = sender instanceof Player p ? p.getName() : "Console";
        plugin.getBanStorage().removeBanByName(targetName, byName);

        sender.sendMessage(Component.text(targetName + " has been unbanned.").color(NamedTextColor.GREEN));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Banned players are offline, so the names come from the stored bans of both kinds.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            return Stream.concat(plugin.getBanStorage().getAllUuidBans().stream(),
                            plugin.getBanStorage().getAllNameBans().stream())
                    .map(BanEntry::getPlayerName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .distinct()
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
