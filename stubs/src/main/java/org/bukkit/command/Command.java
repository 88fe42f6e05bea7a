package org.bukkit.command;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's plugin command: a command from plugin.yml with its aliases and usage. Until
 * setExecutor is called, the plugin that owns it runs it.
 */
public class Command {
    private final String name;
    private final Map<String, Object> properties;
    private CommandExecutor executor;

    public Command(String name, Map<String, Object> properties, CommandExecutor owner) {
        this.name = name;
        this.properties = properties;
        this.executor = owner;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public List<String> getAliases() {
        return (List<String>) properties.getOrDefault("aliases", List.of());
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor and, when it returns false, sends the usage with the label in it. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && properties.get("usage") != null) {
            sender.sendMessage(properties.get("usage").toString().replace("<command>", label));
        }
    }
}
