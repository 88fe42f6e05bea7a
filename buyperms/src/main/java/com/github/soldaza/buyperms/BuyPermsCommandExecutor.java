/*
 * Carries out every sub-command of the BuyPerms command: buy, list, edit add/remove and help. Buy
 * looks up the nickname's node and price under nodes.commands.<nick>, requires the nickname on the
 * commandsToSell list, charges through the plugin's Vault economy and grants the node through its
 * Vault permission provider. Edit add and remove change both the nodes.commands entry and
 * commandsToSell, then save the config, so the two stay in step. It depends on BuyPerms.onEnable
 * having set econ and permission before registering it. Recognised sub-commands return true; other
 * input returns false.
 */
package com.github.soldaza.buyperms;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BuyPermsCommandExecutor implements CommandExecutor {
    
    /**
     * The prefix begins with a space; some buy messages build their own "[BuyPerms] " prefix
     * instead.
     */
    String header = ChatColor.AQUA + " [BuyPerms]" + ChatColor.GRAY;
    /**
     * Gives access to the config and to the static econ and permission fields that onEnable
     * filled.
     */
    private BuyPerms plugin;

    public BuyPermsCommandExecutor(BuyPerms plugin) {
        this.plugin = plugin;  
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Any other command name skips every branch and reaches the final return false.
        if (cmd.getName().equalsIgnoreCase("BuyPerms")) {
           if (args.length < 1){
            //Send message about the list of args avaliable
            sender.sendMessage(header +" Unknow argument!");
            sender.sendMessage(header + " Try using  " + plugin.listOfArgs);
            return true;
           }
            //Code for buyperms buy [CommandNickName!!!!]
           //For player
           if (args[0].equalsIgnoreCase("buy") && args.length >= 2) {
               //Check for permissions
               if (plugin.permission.playerHas(null, sender.getName(), "buyperms.buy")) {
                   // Lowercased to match keys that edit add stores in lowercase.
                   String commandNick = args[1].toLowerCase();
                   String node = plugin.getConfig().getString("nodes.commands." + commandNick + ".node");
                   // A missing price key reads as 0.0.
                   double price = plugin.getConfig().getDouble("nodes.commands." + commandNick + ".price");
                   // Only nicknames on commandsToSell can be bought, even if a nodes.commands
                   // entry exists for another one.
                   if (plugin.getConfig().getStringList("commandsToSell").contains(commandNick)) {
                       // Example: balance 50 and price 50 pass, 50 is withdrawn and the new
                       // balance shown is 0; balance 49 gets the not-enough message with the
                       // price, 50.0.
                       if (plugin.econ.getBalance(sender.getName()) >= price) {
                           plugin.econ.withdrawPlayer(sender.getName(), price);
                           plugin.permission.playerAdd(null, sender.getName(), node);
                           sender.sendMessage(ChatColor.AQUA + "[BuyPerms] " + ChatColor.GOLD + args[1] + ChatColor.GRAY + " permissions added! ");
                           sender.sendMessage(header +" New balance is: " + ChatColor.GOLD + plugin.econ.getBalance(sender.getName()));
                           return true;
                       }  else {
                           sender.sendMessage(header + "  You do not have enough to buy this node!");
                           // Reads the same config key as price, so it shows the same amount.
                           sender.sendMessage(header +" You need at least " + ChatColor.GOLD + plugin.getConfig().getDouble("nodes.commands." + commandNick + ".price"));
                           return true;
                       } 
                   } else {
                       sender.sendMessage(header + " That command is not for sale! Use '/bp list' to find out what is!");
                       return true;
                   }
               } else {
                   sender.sendMessage(header +" You do not have the correct permissions!");
                   return true;
               }
               // Code for buyperms list
           } else if (args[0].equalsIgnoreCase("list")) {
               // Shows the nicknames from commandsToSell as one bracketed list.
               if (sender.hasPermission("buyperms.list")) {
                   sender.sendMessage(header + " Commands available are " + plugin.getConfig().getStringList("commandsToSell"));
                   return true;
               } else {
                   sender.sendMessage(header +" You do not have the correct permissions!");
                   return true;
               }
           } else if (args[0].equalsIgnoreCase("edit")) {
               // Every path inside this block returns, so the message after it is reached only
               // when the sender lacks buyperms.admin.
               if (sender.hasPermission("buyperms.admin")) {
                   //buyperms edit add [commandNickName] [command] [price]
                   if (args.length >= 2 && args[1].equalsIgnoreCase("add")) {
                       // Needs exactly five words, e.g. "/bp edit add fly essentials.fly 500"
                       // gives nickname "fly", node "essentials.fly" and price 500.0; four or six
                       // words get the usage message.
                       if (args.length == 5) {
                           String commandNickName = args[2].toLowerCase();
                           // A price that is not a number makes Double.valueOf throw before
                           // anything is written to the config, and the sender gets the usage.
                           Double price;
                           try {
                               price = Double.valueOf(args[4]);
                           } catch (NumberFormatException e) {
                               sender.sendMessage(header + " Price must be a number! Correct way is " + ChatColor.GOLD + "/buyperms edit add [nodeNick] [node] [price]");
                               return true;
                           }
                           // The node is lowercased as well, so it is stored and granted in
                           // lowercase.
                           String command = args[3].toLowerCase();
                           // The following set calls put the node string and price at these paths,
                           // in place of the empty sections made here.
                           plugin.getConfig().createSection("nodes.commands." + commandNickName);
                           plugin.getConfig().createSection("nodes.commands." + commandNickName + ".node");
                           plugin.getConfig().createSection("nodes.commands." + commandNickName + ".price");
                           plugin.getConfig().set("nodes.commands." + commandNickName + ".node", command);
                           plugin.getConfig().set("nodes.commands." + commandNickName + ".price", price);
                           // Adding a nickname that already exists overwrites its node and price
                           // and leaves it on the sale list once.
                           List<String> commands = plugin.getConfig().getStringList("commandsToSell");
                           if (!commands.contains(commandNickName)) {
                               commands.add(commandNickName);
                           }
                           plugin.getConfig().set("commandsToSell", commands);
                           sender.sendMessage(header + " " + ChatColor.GOLD + commandNickName + ChatColor.GRAY + " command has been added!");
                           // Writes config.yml so the new entry is on disk, not just in memory.
                           plugin.saveConfig();
                           return true;
                       } else {
                           sender.sendMessage(header + " Not enough arguments! Correct way is " + ChatColor.GOLD + "/buyperms edit add [nodeNick] [node] [price]");
                           return true;
                       }
                       //buyperms edit remove [commandNickName]   
                   } else if (args.length >= 2 && args[1].equalsIgnoreCase("remove")) {
                       if (args.length == 3) {
                           String commandNickName = args[2].toLowerCase();
                           // Setting the section to null removes the node and price together.
                           plugin.getConfig().set("nodes.commands." + commandNickName, null);
                           List<String> commands = plugin.getConfig().getStringList("commandsToSell");
                           // List.remove takes out only the first match. A nickname added twice
                           // is listed only once, as add skips one already listed, so it comes off.
                           commands.remove(commandNickName);
                           plugin.getConfig().set("commandsToSell", commands);
                           // Reported as removed even when the nickname was not present; removing
                           // an absent item leaves the list as it was.
                           sender.sendMessage(header + " " + ChatColor.GOLD + commandNickName + ChatColor.GOLD + " removed from config!");
                           plugin.saveConfig();
                           return true;
                       } else{
                           sender.sendMessage(header + " Wrong way to execute command! Correct way is" + ChatColor.GOLD + "/buyperms edit remove [nodeNick]");
                           return true;
                       }
                   } else {
                       sender.sendMessage(header + " Wrong agument for edit command Try " + ChatColor.GOLD + "[add,remove]");
                       return true;
                   }
               }
               // Sent only to senders without buyperms.admin.
               sender.sendMessage(header +" You do not have the correct permissions!");
               return true;
               //buyperms help [2]
           } else if (args[0].equalsIgnoreCase("help")) {
               //Help pages for a given topic
               if (args.length == 2) {
                   // The page number is compared case-sensitively, while the topic words below
                   // ignore case.
                   if (args[1].equals("2")) {
                       sender.sendMessage(ChatColor.GREEN + " -buy" + ChatColor.GRAY + " This command is used when you want to buy a node. Type" + ChatColor.GOLD + " '/bp help buy'" + ChatColor.GRAY + " to learn more!");
                       sender.sendMessage(ChatColor.GREEN + " -list" + ChatColor.GRAY + " This command is used when you want to see the list of commands that are available to buy. Type" + ChatColor.GOLD + " '/bp help list'" + ChatColor.GRAY + " to learn more!");
                       sender.sendMessage(ChatColor.GREEN + " -edit" + ChatColor.GRAY + " This command is to be used by Admins/Staff of the server. Type" + ChatColor.GOLD + " '/bp help edit'" + ChatColor.GRAY + " to learn more!");
                       sender.sendMessage(header + " The command 'BuyPerms' can be shortened to " + ChatColor.GOLD + "'bp', 'bn', 'buynodes'");
                       return true;
                   } else if (args[1].equalsIgnoreCase("buy")) {
                       sender.sendMessage(header + " To use the" + ChatColor.GOLD + " Buy " + ChatColor.GRAY + " command you must:");
                       sender.sendMessage(ChatColor.GRAY + " know the NickName of the command you want to buy (list command) and know the Syntax!");
                       sender.sendMessage(ChatColor.GRAY + " Syntax is:" + ChatColor.GOLD + " /buyperms buy [NodeNick]");
                       sender.sendMessage(ChatColor.GRAY + " if you do this and you have enough, the command will be added to your player! :)");
                       return true; 
                   } else if (args[1].equalsIgnoreCase("list")) {
                       sender.sendMessage(header + " This command will tell you the NodeNick for the commands that you can buy!");
                       return true;
                   } else if (args[1].equalsIgnoreCase("edit")) {
                       // Edit syntax is shown only to senders with buyperms.admin.
                       if (sender.hasPermission("buyperms.admin")) {
                           sender.sendMessage(header + " To use the edit command, Syntax goes like this");
                           sender.sendMessage(ChatColor.GOLD + " /bp edit [add/remove]");
                           sender.sendMessage(ChatColor.GOLD + " /bp edit add [nodeNick] [actualNode] [priceToBuy]");
                           sender.sendMessage(ChatColor.GOLD + " /bp edit remove [nodeNick]");
                           sender.sendMessage(header + " The config will be setup for you :)");
                           return true;
                       }
                       sender.sendMessage(header + " Sorry, you do not have the permissions to use this command! So no need for you to know how to use it! :p");
                       return true;   
                   }
                   // Any other single topic word lands here.
                   sender.sendMessage(header + " This is not a help page yet!");
                   return true;
               }
               //help page for players
               sender.sendMessage(header + " Welcome To" + ChatColor.GREEN + " BuyPerms " + ChatColor.GRAY + "You are running version" + ChatColor.GREEN + " 1.2.1");
               sender.sendMessage(header + " Type " + ChatColor.GOLD +"'/buyperms help 2" + ChatColor.GRAY + " To see help on commands!");
               return true;
           }


        }
        // Reached for other command names and for first words that match no branch, such as "buy"
        // with no nickname; returning false lets Bukkit show the command's usage.
        return false;
    }

}
