package net.milkbowl.vault.permission;

import java.util.List;

import net.milkbowl.vault.Vault;

/** Stand-in for Vault's permission service: each player's permissions list in plugins/Vault/players.yml. */
public class Permission {
    private final Vault vault;

    public Permission(Vault vault) {
        this.vault = vault;
    }

    /** The world is ignored: a player has the same permissions everywhere. */
    public boolean playerHas(String world, String player, String node) {
        return vault.getPlayers().getStringList(player + ".permissions").contains(node);
    }

    public boolean playerAdd(String world, String player, String node) {
        List<String> nodes = vault.getPlayers().getStringList(player + ".permissions");
        if (nodes.contains(node)) {
            return false;
        }
        nodes.add(node);
        vault.getPlayers().set(player + ".permissions", nodes);
        vault.savePlayers();
        return true;
    }
}
