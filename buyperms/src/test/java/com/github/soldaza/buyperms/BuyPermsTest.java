/*
 * Drives the plugin end to end on a server rooted in a temporary folder. Each test seeds the Vault
 * players file, starts a server that loads the plugin from the test class path, and dispatches
 * console lines or "Name:" player lines. It then checks both the printed replies and the YAML
 * saved to disk. Steve has buyperms.buy and buyperms.list with 500, Alex has only buyperms.buy
 * with 100, and Bob has no entry.
 */
package com.github.soldaza.buyperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin on the stand-in server as an admin at the console and players would. */
class BuyPermsTest {
    private static final String CONFIG = "plugins/BuyPerms/config.yml";
    private static final String PLAYERS = "plugins/Vault/players.yml";

    @TempDir
    Path folder;
    /**
     * Every sender prints here through the PrintStream given to Server, with colour codes already
     * stripped, so expected texts carry no colour codes.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void startServer() throws Exception {
        Files.createDirectories(folder.resolve(PLAYERS).getParent());
        // This must be written before the server starts, because Vault reads the file only once,
        // in onEnable.
        Files.writeString(folder.resolve(PLAYERS), "Steve: {balance: 500.0, permissions: [buyperms.buy, buyperms.list]}\n"
                + "Alex: {balance: 100.0, permissions: [buyperms.buy]}\n");
        restart();
    }

    /**
     * A new Server enables Vault and the plugin again, so anything a test rewrote in config.yml is
     * read afresh.
     */
    private void restart() throws Exception {
        server = new Server(folder.toFile(), new PrintStream(out, true));
        server.loadPlugin(getClass().getClassLoader());
    }

    private void reply(String line, String expected) {
        out.reset();
        server.dispatch(line);
        // The supplier prints the whole captured output, but only when the check fails.
        assertTrue(out.toString().contains(expected), out::toString);
    }

    private FileConfiguration load(String file) throws IOException {
        // A separate reader, so the assertions see what was saved to disk.
        FileConfiguration config = new FileConfiguration();
        config.load(folder.resolve(file).toFile());
        return config;
    }

    @Test
    void enableWritesDefaultConfigAndAnswersThroughAlias() throws IOException {
        // With no config present, saveDefaultConfig writes the bundled one: metrics not on and
        // nothing for sale.
        assertFalse(load(CONFIG).getBoolean("metrics"));
        assertEquals(List.of(), load(CONFIG).getStringList("commandsToSell"));
        // The leading slash is dropped and bn resolves as an alias, and with no arguments the
        // reply is the usage hint.
        reply("/bn", "Unknow argument!");
        reply("buynodes", "Try using  [buy, list, edit, help]");
    }

    @Test
    void buyTakesThePriceAndAddsTheNodeWhateverTheCase() throws IOException {
        reply("bp edit add fly essentials.fly 250", "fly command has been added!");
        // 500 − 250 leaves 250.
        reply("Steve: bp buy fly", "New balance is: 250.0");
        assertEquals(250.0, load(PLAYERS).getDouble("Steve.balance"));
        assertEquals(List.of("buyperms.buy", "buyperms.list", "essentials.fly"), load(PLAYERS).getStringList("Steve.permissions"));
        // FLY is lowercased to the fly entry, while the reply echoes it as typed. The second
        // purchase takes 250 from 250, and a balance equal to the price counts as enough.
        reply("Steve: bp buy FLY", "FLY permissions added!");
        assertEquals(0.0, load(PLAYERS).getDouble("Steve.balance"));
    }

    @Test
    void buyRefusesWithoutMoneyPermissionOrSale() throws IOException {
        reply("bp edit add fly essentials.fly 250", "fly command has been added!");
        // Alex has 100 against a price of 250, so balance and permissions must stay as they were,
        // as checked below.
        reply("Alex: bp buy fly", "You need at least 250.0");
        reply("Steve: bp buy jump", "That command is not for sale!");
        // Bob has no players entry, so he lacks buyperms.buy.
        reply("Bob: bp buy fly", "You do not have the correct permissions!");
        reply("Steve: bp buy", "/bp buy [nodeNick]");
        assertEquals(100.0, load(PLAYERS).getDouble("Alex.balance"));
        assertEquals(500.0, load(PLAYERS).getDouble("Steve.balance"));
        assertEquals(List.of("buyperms.buy"), load(PLAYERS).getStringList("Alex.permissions"));
    }

    @Test
    void listNeedsBuypermsList() {
        reply("bp edit add fly essentials.fly 250", "fly command has been added!");
        reply("Steve: bp list", "Commands available are [fly]");
        // Alex lacks buyperms.list.
        reply("Alex: bp list", "You do not have the correct permissions!");
    }

    @Test
    void editAddsAndRemovesOnDiskForAdminsOnly() throws IOException {
        // The nick Fly is stored lower-case as fly.
        reply("bp edit add Fly essentials.fly 250", "fly command has been added!");
        assertEquals("essentials.fly", load(CONFIG).getString("nodes.commands.fly.node"));
        assertEquals(250.0, load(CONFIG).getDouble("nodes.commands.fly.price"));
        assertEquals(List.of("fly"), load(CONFIG).getStringList("commandsToSell"));
        // Steve, a player, is refused, while the console lines succeed because the console has
        // every permission.
        reply("Steve: bp edit remove fly", "You do not have the correct permissions!");
        reply("bp edit add jump essentials.jump", "Not enough arguments!");
        reply("bp edit remove", "Wrong way to execute command!");
        reply("bp edit", "Wrong agument for edit command");
        // The raw text is compared so that a rejected price is shown to leave the file wholly
        // untouched.
        String before = Files.readString(folder.resolve(CONFIG));
        reply("bp edit add jump essentials.jump cheap", "Price must be a number!");
        assertEquals(before, Files.readString(folder.resolve(CONFIG)));
        reply("bp edit remove fly", "fly removed from config!");
        // Removing deletes the whole fly section, not just its fields.
        assertNull(load(CONFIG).get("nodes.commands.fly"));
        assertEquals(List.of(), load(CONFIG).getStringList("commandsToSell"));
    }

    @Test
    void helpPages() {
        reply("bp help", "You are running version 1.2.1");
        reply("bp help 2", "can be shortened to 'bp', 'bn', 'buynodes'");
        reply("bp help edit", "/bp edit add [nodeNick] [actualNode] [priceToBuy]");
        // Viewing the edit help needs a right Steve lacks.
        reply("Steve: bp help edit", "Sorry, you do not have the permissions to use this command!");
        reply("bp help 3", "This is not a help page yet!");
    }

    @Test
    void metricsReportNameAndVersionToMetricsUrl() throws Exception {
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is then written into metricsUrl.
        HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stats.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 sends no body, which is enough for the plugin's request to
            // finish.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        stats.start();
        try {
            Files.writeString(folder.resolve(CONFIG), "metrics: true\nmetricsUrl: http://127.0.0.1:" + stats.getAddress().getPort() + "/\n");
            restart();
            // The first report is posted at once on enable, so ten seconds leaves a wide margin.
            assertEquals("plugin=BuyPerms&version=1.2.1", reports.poll(10, TimeUnit.SECONDS));
            Files.writeString(folder.resolve(CONFIG), "metrics: true\nmetricsUrl: no address\n");
            // The unparseable URL makes the Metric constructor throw, and onEnable catches that,
            // so the plugin still answers. No new timer starts, and the first server's timer next
            // fires only after ten minutes.
            restart();
            reply("bp help", "You are running version 1.2.1");
            assertNull(reports.poll(1, TimeUnit.SECONDS));
        } finally {
            stats.stop(0);
        }
    }
}
