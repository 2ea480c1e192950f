/*
 * Drives the plug-in end to end: each test starts a StandInServer on a JUnit temporary folder,
 * feeds it console lines (join, quit, op, as, tab and plug-in commands) and checks the returned
 * transcript and the YAML files under plugins/BetterTempBan. start must come before run, since run
 * uses the server it creates. stop runs onDisable, and calling start again on the same folder
 * reads the saved files back, which is how a restart is played. The ban helper plants raw bans.yml
 * sections before loading, so expired or name-keyed bans need no waiting. TimeParser is checked
 * directly, without a server.
 */
package dev.plugin.bettertempban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.plugin.bettertempban.util.TimeParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in through the stand-in server's loader on a temporary plugins/ folder, then
 * types console lines as a server owner would and reads what was sent and the files written.
 */
class BetterTempBanTest {

    /**
     * JUnit injects a new folder for each test, so no config, bans or history carry over from one
     * test to the next.
     */
    @TempDir Path plugins;
    private StandInServer server;

    /**
     * With null, no config.yml exists, so the plug-in's default is copied. A given text is written
     * first and kept, because saveDefaultConfig never overwrites an existing file.
     */
    private void start(String config) throws Exception {
        if (config != null) write("config.yml", config);
        server = new StandInServer(plugins.toFile());
        server.load(getClass().getClassLoader());
    }

    /**
     * server.run clears its transcript on each call, so the output of every line is appended here
     * to keep all of it.
     */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    /**
     * The data folder is plugins/ plus the name from plugin.yml, here BetterTempBan.
     */
    private Path file(String name) { return plugins.resolve("BetterTempBan").resolve(name); }

    private String read(String name) throws IOException { return Files.readString(file(name)); }

    private void write(String name, String text) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    /**
     * Builds one top-level bans.yml section, keyed by a UUID string or by cracked_ plus the
     * lower-case name. Extra lines such as "  ip: ..." must be appended directly after it to land
     * in the same section. An expiresAt of 1000 means one second after the epoch, so that ban is
     * long expired.
     */
    private static String ban(String key, String name, boolean cracked, long expiresAt) {
        return key + ":\n  playerName: " + name + "\n  bannedBy: Mod\n  reason: spam\n  bannedAt: 0\n"
                + "  expiresAt: " + expiresAt + "\n  cracked: " + cracked + "\n";
    }

    // Jobs

    @Test
    void enableWritesConfigAndRegistersCommandsAndStopSavesBans() throws Exception {
        start(null);
        assertTrue(read("config.yml").contains("cracked-server: false"));
        for (String command : new String[] {"tempban", "tempunban", "tempbanlist", "baninfo"}) {
            // Each bare label only has to be found with an executor; the reply itself is not
            // checked.
            assertFalse(run(command).contains("Unknown command"), command);
        }
        // No ban was made, so bans.yml appears only once stop runs onDisable.
        assertFalse(Files.exists(file("bans.yml")));
        server.stop();
        assertTrue(Files.exists(file("bans.yml")));
    }

    @Test
    void tempbanKicksOnlineTargetAndBansByUuid() throws Exception {
        start(null);
        String out = run("join Steve", "tempban Steve 1h spam and abuse");
        assertTrue(out.contains("Steve was kicked:\nConnection Lost"), out);
        assertTrue(out.contains("Reason: spam and abuse"), out);
        // UUID.fromString throws unless the first key is a UUID, so this line fails if the
        // online-mode ban is keyed by name.
        UUID.fromString(YamlConfiguration.loadConfiguration(file("bans.yml").toFile()).getKeys(false).iterator().next());
        assertTrue(read("banlog.yml").contains("unbannedBy: Active"));
        // Alex joined once, so he counts as played before and can be banned while offline.
        assertTrue(run("join Alex", "quit Alex", "tempban Alex 1h x").contains("Alex has been temp-banned"));
        assertTrue(run("tempban Nobody 1h x").contains("Nobody has never joined this server."));
    }

    @Test
    void crackedServerBansByNameAndIp() throws Exception {
        start("cracked-server: true\nban-ip: true\n");
        // Steve and Bob share one IP, and each ban records it because ban-ip is on.
        run("join Steve 127.0.0.7", "join Bob 127.0.0.7", "tempban Steve 1h grief", "tempban Bob 1h alt");
        YamlConfiguration bans = YamlConfiguration.loadConfiguration(file("bans.yml").toFile());
        assertEquals("127.0.0.7", bans.getString("cracked_steve.ip"));
        // The lower-case name finds the same name-keyed ban.
        assertTrue(run("tempban steve 1h again").contains("steve is already banned."));
        // Alt's name is not banned; the shared IP alone turns him away.
        assertTrue(run("join Alt 127.0.0.7").contains("Alt was refused at login"));
        assertTrue(run("join Other 127.0.0.8").contains("Other joined the game"));
        // Lifting Steve's ban leaves Bob's, which holds the same IP, so Alt is still refused.
        assertTrue(run("tempunban Steve", "join Alt 127.0.0.7").contains("Alt was refused at login"));
    }

    @Test
    void tempunbanLetsThePlayerInAndRecordsWhoLiftedIt() throws Exception {
        start(null);
        run("join Steve", "tempban Steve 1h x", "op Admin", "join Admin");
        assertTrue(run("as Admin tempunban Steve").contains("[Admin] Steve has been unbanned."));
        assertTrue(run("join Steve").contains("Steve joined the game"));
        assertTrue(read("banlog.yml").contains("unbannedBy: Admin"));
        assertTrue(run("tempunban Steve").contains("Steve is not banned."));
    }

    @Test
    void tempbanlistShowsActiveBansOfBothKinds() throws Exception {
        start(null);
        // With no bans the whole transcript must equal this single line.
        assertEquals("[Console] No active temp bans.\n", run("tempbanlist"));
        server.stop();
        long later = System.currentTimeMillis() + 3_600_000;
        // Written while stopped, so the next start loads these bans. The expired Old entry makes
        // the expected count 2, not 3.
        write("bans.yml", ban(UUID.randomUUID().toString(), "Steve", false, later)
                + ban("cracked_alex", "Alex", true, later) + ban("cracked_old", "Old", true, 1000));
        start(null);
        String out = run("tempbanlist");
        assertTrue(out.contains("Active Temp Bans (2)"), out);
        assertTrue(out.contains("Steve | Banned by: Mod | Remaining: "), out);
        assertTrue(out.contains("Alex | Banned by: Mod | Remaining: "), out);
    }

    @Test
    void baninfoShowsTheBanThenTheHistory() throws Exception {
        start(null);
        String info = run("join Steve", "tempban Steve 2h spam", "baninfo Steve");
        for (String line : new String[] {"Status: BANNED", "UUID: ", "Banned by: Console", "Reason: spam",
                "Banned on: ", "Time remaining: ", "Total bans on record: 1"}) {
            assertTrue(info.contains(line), line);
        }
        // The default config stores no IP, so no IP line appears.
        assertFalse(info.contains("IP: "));
        info = run("tempunban Steve", "baninfo Steve");
        assertTrue(info.contains("Status: Not banned"), info);
        assertTrue(info.contains("by Console | spam | Ended: Console"), info);
    }

    @Test
    void loginTurnsBannedPlayerAwayButNotAnOp() throws Exception {
        start(null);
        // Admin is banned first and made op afterwards, so the bypass is checked at login.
        run("join Steve", "tempban Steve 1d x", "join Admin", "tempban Admin 1d y", "op Admin");
        String out = run("join Steve");
        assertTrue(out.startsWith("Steve was refused at login:\nConnection Lost"), out);
        assertTrue(out.contains("Time remaining: "), out);
        assertTrue(run("join Admin").contains("Admin joined the game"));
    }

    @Test
    void tabCompletion() throws Exception {
        start(null);
        run("join Steve", "join Sam", "join Bob");
        // Bob does not match, and the names come in join order.
        assertEquals("[Steve, Sam]\n", run("tab tempban s"));
        assertEquals("[1h, 12h, 1d]\n", run("tab tempban Steve 1"));
        run("tempban Steve 1h x");
        // The ban kicked Steve, so only Sam is online to be offered.
        assertEquals("[Sam]\n", run("tab baninfo S"));
        // Steve is offline but banned, so tempunban finds him among the stored bans.
        assertEquals("[Steve]\n", run("tab tempunban st"));
    }

    @Test
    void bansAndHistoryOutliveARestart() throws Exception {
        start(null);
        run("join Steve", "tempban Steve 1h x");
        server.stop();
        start(null);
        assertTrue(run("join Steve").contains("Steve was refused at login"));
        assertTrue(run("baninfo Steve").contains("Ended: Active"));
    }

    // Rules the jobs rest on

    @Test
    void timeParserTakesFourUnitsAndRefusesTheRest() {
        assertEquals(30_000, TimeParser.parse("30s"));
        // An upper-case unit is accepted.
        assertEquals(300_000, TimeParser.parse("5M"));
        assertEquals(7_200_000, TimeParser.parse("2h"));
        assertEquals(604_800_000L, TimeParser.parse("7d"));
        for (String bad : new String[] {"10x", "abc", "", "h", "10", "1.5h", "-1h", "1h30m",
                "99999999999999999999d", "9999999999999999s"}) {
            assertEquals(-1, TimeParser.parse(bad), bad);
        }
    }

    @Test
    void tempbanRefusals() throws Exception {
        start(null);
        run("join Steve", "join Bob");
        // Bob is not op, so he has no permission.
        assertTrue(run("as Bob tempban Steve 1h x").contains("[Bob] You don't have permission"));
        assertTrue(run("tempban Steve 1h").contains("Usage: /tempban <player> <time> <reason>"));
        assertTrue(run("tempban Steve 10x r").contains("Invalid time. Use: 30s, 5m, 2h, 7d"));
        run("tempban Steve 1h x");
        assertTrue(run("tempban Steve 1h y").contains("Steve is already banned."));
    }

    @Test
    void expiredBanLetsThePlayerInAndIsLogged() throws Exception {
        // Both bans share one IP: Steve's expired at 1000 and Alex's runs for another hour.
        write("bans.yml", ban("cracked_steve", "Steve", true, 1000) + "  ip: 127.0.0.7\n"
                + ban("cracked_alex", "Alex", true, System.currentTimeMillis() + 3_600_000) + "  ip: 127.0.0.7\n");
        start("cracked-server: true\nban-ip: true\n");
        // Steve comes from another IP, and his expired ban is cleared and logged as he logs in.
        assertTrue(run("join Steve 127.0.0.8").contains("Steve joined the game"));
        assertTrue(read("banlog.yml").contains("unbannedBy: Expired"));
        assertFalse(read("bans.yml").contains("Steve"));
        // Alex's active ban still blocks the shared IP.
        assertTrue(run("join Alt 127.0.0.7").contains("Alt was refused at login"));
    }
}
