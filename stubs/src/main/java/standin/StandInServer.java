// Stand-in for a Paper (Minecraft) server, which no registry reached here serves: it loads the
// plug-ins in plugins/, lets players join and runs typed commands, printing what each one is sent.
// There is no game and no network; tests use it the same way through load and run.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer implements Server {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
    }

    private final File pluginsDir;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<UUID> played = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final StringBuilder transcript = new StringBuilder();

    /** The console has every permission. */
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String node) { return true; }
        public void sendMessage(Component message) { print("[Console] " + plain(message)); }
    };

    public StandInServer(File pluginsDir) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        File[] jars = server.pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        System.out.println("Stand-in server ready. Type a plug-in command, join <name> [ip], quit <name>,"
                + " op <name>, as <name> <command>, tab <command>, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            System.out.print(server.run(line));
        }
        server.stop();
    }

    /** Loads and enables the plug-in whose plugin.yml the class loader holds. */
    public void load(ClassLoader loader) throws Exception {
        plugins.add(JavaPluginLoader.enable(loader, pluginsDir, this));
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        transcript.setLength(0);
        String text = line.stripLeading();
        int space = text.indexOf(' ');
        String verb = space < 0 ? text.strip() : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1);
        String[] words = rest.strip().split(" +", 2);
        String name = words[0];
        try {
            if (List.of("join", "quit", "op", "as").contains(verb) && name.isEmpty()) {
                print("Usage: join <name> [ip] | quit <name> | op <name> | as <name> <command>");
            } else if (verb.equals("join")) {
                join(name, words.length > 1 ? words[1].strip() : "127.0.0.1");
            } else if (verb.equals("quit")) {
                print(online.remove(name.toLowerCase()) != null ? name + " left the game" : name + " is not online");
            } else if (verb.equals("op")) {
                ops.add(name.toLowerCase());
                print("Made " + name + " a server operator");
            } else if (verb.equals("as")) {
                StandInPlayer player = online.get(name.toLowerCase());
                if (player == null) print(name + " is not online");
                else dispatch(player, words.length > 1 ? words[1] : "", false);
            } else if (verb.equals("tab")) {
                dispatch(console, rest, true);
            } else if (!verb.isEmpty()) {
                dispatch(console, text.strip(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            print("An internal error occurred: " + e);
        }
        return transcript.toString();
    }

    private void join(String name, String ip) throws Exception {
        if (online.containsKey(name.toLowerCase())) {
            print(name + " is already online");
            return;
        }
        StandInPlayer player = new StandInPlayer(name, InetAddress.getByName(ip));
        PlayerLoginEvent event = new PlayerLoginEvent(player, player.address.getAddress());
        pluginManager.callEvent(event);
        // Only PlayerLoginEvent is fired here. Paper also fires AsyncPlayerPreLoginEvent before it
        // and PlayerJoinEvent after, so handlers on those never run.
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " was refused at login:\n" + plain(event.kickMessage()));
            return;
        }
        online.put(name.toLowerCase(), player);
        played.add(player.getUniqueId());
        print(name + " joined the game");
    }

    /** Runs a command line, with or without a leading "/", or prints what its tab completer suggests. */
    private void dispatch(CommandSender sender, String line, boolean complete) {
        String[] words = line.replaceFirst("^/", "").split(complete ? " " : " +", -1);
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // A command with no executor counts as unknown here, while Paper falls back to the owning
        // plug-in's own onCommand.
        PluginCommand command = plugins.stream().map(p -> p.getCommand(label))
                .filter(c -> c != null && c.getExecutor() != null).findFirst().orElse(null);
        if (command == null) {
            print("Unknown command: " + label);
        } else if (!complete) {
            // The returned boolean is dropped. Paper sends the usage text from plugin.yml when
            // onCommand returns false.
            command.getExecutor().onCommand(sender, command, label, args);
        } else {
            // With no tab completer this prints an empty list. Paper first tries an executor that
            // is a TabCompleter, then suggests matching online player names.
            print(String.valueOf(command.getTabCompleter() == null ? List.of()
                    : command.getTabCompleter().onTabComplete(sender, command, label, args)));
        }
    }

    private void print(String text) {
        transcript.append(text).append('\n');
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return online.values(); }

    @Override
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new StandInPlayer(name, InetAddress.getLoopbackAddress());
    }

    /** A player, online or not. Its UUID comes from its name, so it is the same after a restart. */
    private class StandInPlayer implements Player {

        private final String name;
        private final UUID uuid;
        private final InetSocketAddress address;

        StandInPlayer(String name, InetAddress address) {
            this.name = name;
            // The UUID is always the offline-mode one made from the name. Paper uses that only
            // with online-mode off and otherwise uses the account's UUID.
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.address = new InetSocketAddress(address, 25565);
        }

        public String getName() { return name; }
        public UUID getUniqueId() { return uuid; }
        public boolean hasPlayedBefore() { return played.contains(uuid); }
        public InetSocketAddress getAddress() { return address; }

        /** Permission nodes are not declared here, so a player has one only while op. */
        public boolean hasPermission(String node) { return ops.contains(name.toLowerCase()); }

        public void sendMessage(Component message) { print("[" + name + "] " + plain(message)); }

        public void kick(Component message) {
            online.remove(name.toLowerCase());
            print(name + " was kicked:\n" + plain(message));
        }
    }
}
