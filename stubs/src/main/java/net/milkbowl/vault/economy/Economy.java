package net.milkbowl.vault.economy;

import net.milkbowl.vault.Vault;

/** Stand-in for Vault's economy service: each player's balance in plugins/Vault/players.yml. */
public class Economy {
    private final Vault vault;

    public Economy(Vault vault) {
        this.vault = vault;
    }

    public double getBalance(String player) {
        return vault.getPlayers().getDouble(player + ".balance");
    }

    /**
     * Returns void, unlike Vault's withdrawPlayer, which returns an EconomyResponse.
     */
    public void withdrawPlayer(String player, double amount) {
        vault.getPlayers().set(player + ".balance", getBalance(player) - amount);
        vault.savePlayers();
    }
}
