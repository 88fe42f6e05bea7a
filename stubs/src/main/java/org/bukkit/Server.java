package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server, not a game server: run in a server folder, it enables the Vault
 * stand-in, loads plugins/*.jar and runs the console lines read from standard input. A line
 * "Steve: bp buy fly" runs as the player Steve, any other line as the console.
 */
public class Server {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+):(.*)");

    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final CommandSender console = new Sender("CONSOLE");

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.dispatch(line);
        }
        server.getPluginManager().disablePlugins();
    }

    /** A server on the given folder that prints messages to out; Vault is enabled first. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        enable(new Vault(), new PluginDescriptionFile(new ByteArrayInputStream("name: Vault\nversion: stand-in\n".getBytes())));
    }

    /** Loads the plugin whose plugin.yml the loader finds, registers its commands and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        enable(plugin, description);
        return plugin;
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        for (String name : description.getCommands().keySet()) {
            Command command = plugin.getCommand(name);
            // Only bare names and aliases are mapped here. Bukkit also registers each command
            // under the plugin-name prefix, such as buyperms:buyperms.
            commands.put(name.toLowerCase(), command);
            command.getAliases().forEach(alias -> commands.put(alias.toLowerCase(), command));
        }
        pluginManager.enablePlugin(plugin);
    }

    /** Runs one console line, as a player when it starts with "name:". */
    public void dispatch(String line) {
        Matcher player = PLAYER_LINE.matcher(line);
        CommandSender sender = player.matches() ? new Sender(player.group(1)) : console;
        String[] words = (player.matches() ? player.group(2) : line).trim().replaceFirst("^/", "").split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", e);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** A player asks the Vault permission store; the console has every permission. */
    private class Sender implements CommandSender {
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String node) {
            // Here a player's permissions come straight from the Vault players file, whereas
            // Bukkit checks the player's permission attachments and op status.
            return this == console || servicesManager.getRegistration(Permission.class).getProvider().playerHas(null, name, node);
        }
    }
}
