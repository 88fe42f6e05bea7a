package net.milkbowl.vault;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Vault plugin: it registers an economy and a permission service that both keep
 * their players in plugins/Vault/players.yml, each player with a balance and a permissions list.
 */
public class Vault extends JavaPlugin {
    private final FileConfiguration players = new FileConfiguration();

    @Override
    public void onEnable() {
        try {
            if (playersFile().exists()) {
                players.load(playersFile());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        getServer().getServicesManager().register(Economy.class, new Economy(this));
        getServer().getServicesManager().register(Permission.class, new Permission(this));
    }

    public FileConfiguration getPlayers() {
        return players;
    }

    /** Writes players.yml; called after each change. */
    public void savePlayers() {
        try {
            players.save(playersFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File playersFile() {
        return new File(getDataFolder(), "players.yml");
    }
}
