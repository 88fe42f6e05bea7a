/*
 * Connects the plugin to Vault at startup and hands the BuyPerms command to
 * BuyPermsCommandExecutor. onEnable saves the default config, fills the static econ and permission
 * fields from Vault's service registrations, and disables the plugin if either is missing. Only
 * after both lookups succeed does it register the executor, so the executor can read those fields
 * through its plugin reference. A metrics component is started only when the config's metrics flag
 * is true. The class also has its own onCommand for buy and list, reading the same config paths,
 * nodes.commands.<nick>.node, nodes.commands.<nick>.price and commandsToSell.
 */
package com.github.soldaza.buyperms;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class BuyPerms extends JavaPlugin {

    /**
     * Static, so the executor reads the same provider through its plugin reference; it is still
     * null if setupEconomy fails, and then the plugin disables before any command handler is
     * registered.
     */
    public static Economy econ = null;
    public static Permission permission = null;
    /**
     * Printed in usage messages through List.toString, which shows it as "[buy, list, edit,
     * help]".
     */
    static List<String> listOfArgs = Arrays.asList("buy", "list", "edit", "help");
    
    @Override
    public void onEnable(){
        //Save Config on enable
       saveDefaultConfig();
       // Both lookups run before the executor is registered, so the fields are filled before any
       // command can reach it. Without either provider the plugin disables itself.
       if (!setupEconomy() || !setupPermissions()) {
           getLogger().severe("Vault has no economy or permission provider! Disabling BuyPerms.");
           getServer().getPluginManager().disablePlugin(this);
           return;
       }
       //Just a simple log that it is enabled. ;3
       PluginDescriptionFile pdf = this.getDescription();
       getLogger().info("You have enabled BuyNodes!  Running Version " + pdf.getVersion());
       this.getCommand("BuyPerms").setExecutor(new BuyPermsCommandExecutor(this));
       // A failure to build or start the metrics object is only logged with an IOException
       // message, and enabling still completes.
       if (this.getConfig().getBoolean("metrics")) {
            try {
                Metric metrics = new Metric(this);
                metrics.start();
                getLogger().info("Metrics is Enabled with BuyPerms!");
            } catch (IOException e) {
              getLogger().severe("Metrics is not Enabled!");
            }
        } else {
            getLogger().info("Metrics is not enabled!");
        }
    }
    
    @Override
    public void onDisable(){
        //Just a simple log that it is shutting off safely. ;3
        getLogger().info("BuyNodes has shutdown safely!");
    }

    /**
     * Returns true only when the Vault plugin is loaded, an Economy registration exists and its
     * provider is non-null; each failed step returns false before econ can be used.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if (econ != null){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Has no Vault plugin check of its own; onEnable's short-circuit || calls this only after
     * setupEconomy has returned true, which already confirmed Vault is loaded.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            return false;
        }
        permission = rsp.getProvider();
        if(permission != null){
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Calls to "/BuyPerms" with no arguments or with an unknown first word get the usage message
	 * and return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (cmd.getName().equalsIgnoreCase("BuyPerms")) {

			if (args.length < 1) {

				sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
						+ " Unknow argument!");
				sender.sendMessage(ChatColor.GRAY
						+ "Try using  " + this.listOfArgs);
				return true;

			} else {
				// "buy" with no nickname fails this test and falls to the final else, which sends
				// the usage message.
				if (args[0].equalsIgnoreCase("buy") && args.length >= 2) {

					if (!permission
							.playerHas(null, sender.getName(), "buyperms.buy")) {
						sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
								+ " You do not have the correct permissions!");
						return true;
					}
					// Lowercased so it matches the config keys and sale-list entries.
					String cmdChild = args[1].toLowerCase();

					// Both values are read before the sale-list check; a missing price key reads
					// as 0.0.
					String commandRequested = this.getConfig().getString(
							"nodes.commands." + cmdChild + ".node");
					double costOfCommand = this.getConfig().getDouble(
							"nodes.commands." + cmdChild + ".price");
					

						if (getConfig().getStringList("commandsToSell").contains(
								cmdChild)) {

							double balance = econ.getBalance(sender.getName());

							// Example: balance 100 and price 25 pass the test, 25 is withdrawn,
							// the node is added, and the reported balance is 75; a balance equal
							// to the price also passes.
							if (balance >= costOfCommand) {
								econ.withdrawPlayer(sender.getName(),
										costOfCommand);
								permission.playerAdd(null, sender.getName(),
										commandRequested);
								sender.sendMessage(ChatColor.AQUA + "[BuyPerms] "
										+ ChatColor.GOLD + args[1]
										+ ChatColor.GRAY + " permissions added! ");

								sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
										+ " New balance is: " + ChatColor.GOLD
										+ econ.getBalance(sender.getName()));
								return true;

							} else {
								sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
										+ "  You do not have enough to buy this node!");
								return true;
							}

						} else {
							sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
									+ " That command is not for sale! Use '/bp list' to find out what is!");
							return true;
						}
					

				} else if (args[0].equalsIgnoreCase("list")) {
					// Uses Bukkit's own permission check, while buy asks Vault's permission
					// provider.
					if (!sender.hasPermission("buyperms.list")) {
						sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
								+ " You do not have the correct permissions!");
						return true;
					}
						sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY + " Commands available are " + getConfig().getStringList("commandsToSell"));
						return true;



				} else {
					sender.sendMessage(ChatColor.AQUA + "[BuyPerms]" + ChatColor.GRAY
							+ " Unknow argument!");
					sender.sendMessage(ChatColor.GRAY
							+ "Try using  " + this.listOfArgs);
					return true;
				}

			}
		}

		return false;

	}
}
