/*
 * Handles a chat command that lets a sender holding the nukechat.swearlist permission add or
 * remove one word in the swear list kept as a static field on NukeChat, saving the list after each
 * change, or print a help text for "?" or "help".
 */
package com.brimedor;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NukeChatList implements CommandExecutor {

    private NukeChat plugin;
    public NukeChatList(NukeChat plugin) {
        this.plugin = plugin;

    }
    /**
     * Always returns true, so Bukkit never prints the command's usage text; a sender without the
     * permission, no arguments or an unknown subcommand gets no reply.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String swearword;
        if (sender.hasPermission("nukechat.swearlist")) {
            if (args.length == 0) {
                return true;
            }
            // The length check keeps args[1] in range: "/nc add" alone falls through silently, and
            // only the first word after the subcommand is used.
            if (args[0].equalsIgnoreCase("add") && args.length > 1) {
                swearword = args[1];
                NukeChat.swearlist.add(swearword);
                // Saving right after each change persists the list, so it survives a restart.
                NukeChat.swearlist.save();
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearword + " is added to the swear list.");
                return true;
            } else if (args[0].equalsIgnoreCase("remove") && args.length > 1) {
                swearword = args[1];
                NukeChat.swearlist.remove(swearword);
                NukeChat.swearlist.save();
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearword + " is removed from the swear list.");
            } else if (args[0].equalsIgnoreCase("?") || args[0].equalsIgnoreCase("help")) {
                sender.sendMessage(ChatColor.YELLOW + "====================" + ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]" + ChatColor.YELLOW + "====================");
                sender.sendMessage(ChatColor.YELLOW + "Help command: /nc ? or /nc help");
                sender.sendMessage(ChatColor.YELLOW + "Add swearword: /nc add (swearword) or /nukeswear add (swearword)");
                sender.sendMessage(ChatColor.YELLOW + "Remove swearword: /nc remove (swearword) or /nukeswear remove (swearword)");
            }
        }
        return true;
    }
}
