package com.github.soldaza.buyperms;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. It looks up the Vault economy and permission services and keeps them in
 * static fields that the command executor reads.
 */
public class BuyPerms extends JavaPlugin {

    public static Economy econ = null;
    public static Permission permission = null;
    static List<String> listOfArgs = Arrays.asList("buy", "list", "edit", "help");
    
    @Override
    public void onEnable(){
        //Save Config on enable
       saveDefaultConfig();
       // Both lookups run before the executor is registered, so the fields are filled before any
       // command can reach it.
       setupEconomy();
       setupPermissions();
       //Just a simple log that it is enabled. ;3
       PluginDescriptionFile pdf = this.getDescription();
       getLogger().info("You have enabled BuyNodes!  Running Version " + pdf.getVersion());
       this.getCommand("BuyPerms").setExecutor(new BuyPermsCommandExecutor(this));
       // saveDefaultConfig above writes the bundled config if none exists, so this flag is read
       // from a real file.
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
     * Returns false when Vault is not loaded or no economy is registered. In those cases econ
     * stays null.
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
    
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        permission = rsp.getProvider();
        if(permission != null){
            return true;
        } else {
            return false;
        }
    }
}
