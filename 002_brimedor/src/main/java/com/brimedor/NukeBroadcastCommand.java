/*
 * Handles the broadcast command by joining the arguments into one message and sending it to all
 * players through the configurable title template in NukeChat.custom_broadcast_title. For a player
 * sender, the swear, caps, advertisement and URL checks inherited from NukePublicMethods run in
 * that order on the same message string. Each check may kick, warn, fine or rewrite the message,
 * based on static settings held in NukeChat. Kicks are appended to NukeChat.kicklogger and saved
 * at once. Senders that are not players skip every check and are always treated as allowed to use
 * colour codes.
 */
package com.brimedor;

import java.util.List;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeBroadcastCommand extends NukePublicMethods implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Without this permission nothing is sent back at all, and the method still returns true.
		if(sender.hasPermission("nukechat.broadcast")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]: Usage /broadcast message");
			} else if(args.length >= 1) {
				// Each argument is followed by a space, so the message always ends with one; for
				// example ["hi", "all"] gives "hi all ".
				String message = "";
				for(int i = 0; i < args.length; i++) {
					message += args[i]+" ";
				}
				if(sender instanceof Player) {
					Player player = (Player)sender;
					String senderName = player.getName();
					// Kick, warn and fine branches set this to stop the broadcast. Rewrite
					// branches leave it false, so the altered message is still broadcast.
					boolean isDealtWith = false;
					if(checkForSwear(message) && !sender.hasPermission("nukechat.freeswear")) {
						// Only the first enabled option applies, so the order kick, warn, replace,
						// fine is the priority order.
						if(NukeChat.swear_kick) {
							player.kickPlayer(NukeChat.swear_kick_message);
							isDealtWith = true;
							NukeChat.kicklogger.add("[SwearKick]_"+senderName+"_kicked.");
							NukeChat.kicklogger.save();
							for(Player players : Bukkit.getServer().getOnlinePlayers()) {
								if(players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.YELLOW+" Player "+senderName+" kicked for swearing.");
								}
							}
						} else if(NukeChat.swear_warn) {
							player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.RED+NukeChat.swear_warn_message);
							isDealtWith = true;
						} else if(NukeChat.swear_replace_word) {
							message = replaceSwearWord(message);
						} else if(NukeChat.swear_fine) {
							// The withdrawal uses only the integer part of the cost, so 2.75
							// withdraws 2, while the chat message prints the configured value.
							EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost.intValue());
							if(r.transactionSuccess()) {
								player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]: "+ChatColor.RED+"You have been fined $"+NukeChat.swear_fine_cost+" for swearing.");
							}
							// Set even if the transaction fails, so the broadcast is suppressed
							// whether or not money was taken.
							isDealtWith = true;
						} else {
							// Reached on every match while all four options are off; the unchanged
							// message is still broadcast.
							Logger.getLogger("Minecraft").info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
						}
					}
					// Runs even if the swear step already kicked the player, and sees any text the
					// swear step replaced.
					if(checkForCaps(message) && !player.hasPermission("nukechat.freecaps")) {
						if(NukeChat.caps_kick) {
							player.kickPlayer(NukeChat.caps_kick_message);
							NukeChat.kicklogger.add("[CapsKick]_"+senderName+"_kicked.");
							NukeChat.kicklogger.save();
							for(Player players : Bukkit.getServer().getOnlinePlayers()) {
								if(players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.YELLOW+" Player "+senderName+" kicked for using caps/symbols.");
								}
							}
							isDealtWith = true;
						} else if(NukeChat.caps_warn) {
							player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.RED+NukeChat.caps_warn_message);
							isDealtWith = true;
						} else if(NukeChat.caps_reduce_message) {
							// The reduced text is what the advertisement and URL checks and the
							// final broadcast receive.
							message = reduceCapsMessage(message);
						} else if(NukeChat.caps_fine) {
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
							if(r.transactionSuccess()) {
								player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]: "+ChatColor.RED+"You have been fined $"+NukeChat.caps_fine_cost+" for using caps.");
							}
							isDealtWith = true;
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
						}
					}
					if(checkForAdvertisement(message) && !player.hasPermission("nukechat.freeadvertise")) {
						if(NukeChat.advertise_kick) {
							player.kickPlayer(NukeChat.advertise_kick_message);
							NukeChat.kicklogger.add("[AdvertisementKick]_"+senderName+"_kicked.");
							NukeChat.kicklogger.save();
							for(Player players : Bukkit.getServer().getOnlinePlayers()) {
								if(players.hasPermission("nukechat.notify")) {
									// The staff notice includes the whole message text in red so
									// they can see what was posted.
									players.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.YELLOW+" Player "+senderName+" kicked for advertising. Tried to advertise this: "+ChatColor.RED+message+".");
								}
							}
							isDealtWith = true;
						} else if(NukeChat.advertise_warn) {
							player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]: "+NukeChat.advertise_warn_message);
							for(Player players : Bukkit.getServer().getOnlinePlayers()) {
								if(players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.YELLOW+" Player "+senderName+" warned for advertising. Tried to advertise this: "+ChatColor.RED+message+".");
								}
							}
							isDealtWith = true;
						} else if(NukeChat.advertise_fine) {
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
							if(r.transactionSuccess()) {
								player.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]: "+ChatColor.RED+"You have been fined $"+NukeChat.advertise_fine_cost+" for advertising.");
							}
							for(Player players : Bukkit.getServer().getOnlinePlayers()) {
								if(players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED+"["+ChatColor.AQUA+"NukeChat"+ChatColor.RED+"]:"+ChatColor.YELLOW+" Player "+senderName+" fined for advertising. Tried to advertise this: "+ChatColor.RED+message+".");
								}
							}
							isDealtWith = true;
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
						}
					}
					if(checkForURL(message) && !player.hasPermission("nukechat.freeurl")) {
						// The URL check can only rewrite the message, never block it.
						if(NukeChat.replace_periods_player) {
							message = replacePeriodsMessage(message);
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");
						}
					}
					// A muted player's message is dropped silently, with no feedback to the
					// sender.
					if(!isDealtWith && !NukeChat.mutedlist.contains(player.getName())) {
						if(player.hasPermission("nukechat.color")) {
							List<String> blockedList = NukeChat.blocked_color_codes;
							for(String e : blockedList) {
								if(message.contains(e)) {
									// replaceAll reads each blocked code as a regular expression,
									// while the contains test above matches it literally.
									message = message.replaceAll(e, "");
								}
							}
							String broadcastTitle = NukeChat.custom_broadcast_title;
							// The template is translated before %message% is inserted, so the
							// player's own '&' codes are not yet converted here.
							broadcastTitle = ChatColor.translateAlternateColorCodes('&', broadcastTitle);
							broadcastTitle = broadcastTitle.replace("%message%", message);
							// This second translation covers the inserted message too, which is
							// what lets players with nukechat.color use '&' colour codes.
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', broadcastTitle));
						} else {
							String broadcastTitle = NukeChat.custom_broadcast_title;
							broadcastTitle = ChatColor.translateAlternateColorCodes('&', broadcastTitle);
							broadcastTitle = broadcastTitle.replace("%message%", message);
							// No second translation on this path, so '&' codes typed by the player
							// stay as plain text.
							Bukkit.broadcastMessage(broadcastTitle);
						}
					}
				} else {
					// Console and other non-player senders skip moderation but get the same
					// blocked-code removal and colour translation as permitted players.
					List<String> blockedList = NukeChat.blocked_color_codes;
					for(String e : blockedList) {
						if(message.contains(e)) {
							message = message.replaceAll(e, "");
						}
					}
					String broadcastTitle = NukeChat.custom_broadcast_title;
					broadcastTitle = ChatColor.translateAlternateColorCodes('&', broadcastTitle);
					broadcastTitle = broadcastTitle.replace("%message%", message);
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', broadcastTitle));
				}
			}
		}
		// Always true, so Bukkit adds no usage text to the answers given here.
		return true;
	}
	
}
