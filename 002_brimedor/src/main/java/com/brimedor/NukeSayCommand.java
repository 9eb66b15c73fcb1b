/*
 * Broadcasts the joined arguments to every player as a server message, for senders holding
 * nukechat.say.
 */
package com.brimedor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NukeSayCommand implements CommandExecutor {
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Without nukechat.say nothing is sent back, and the command still returns true.
		if (sender.hasPermission("nukechat.say")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage /say message");
			} else if (args.length >= 1) {
				String message = "";
				for (int i = 0; i < args.length; i++) {
					message = message + args[i] + " ";
				}
				// Color codes written with & are translated, so &cHi shows Hi in red; the joined
				// text keeps a trailing space.
				Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE + "[Server] " + ChatColor.translateAlternateColorCodes('&', message));
			}
		}
		return true;
	}
}
