/*
 * Handles the staff chat command, relaying a message only to players who are both in the shared
 * NukeChat.staff list and in a world listed in staff_active_worlds. The sender needs
 * nukechat.staff and is first registered in that list. The configured chat format is then filled
 * with world, prefix, suffix and name, and the joined arguments pass through the inherited swear,
 * caps, advertisement and URL checks in that order. A kick, warning or fine marks the message as
 * handled and stops delivery, while replacement options only rewrite the text. Muted senders and
 * senders in inactive worlds get an error instead.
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

public class NukeStaffCommand extends NukePublicMethods implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Senders without the permission get no reply; every path returns true, so Bukkit never
		// prints the command's usage text.
		if(sender.hasPermission("nukechat.staff")) {
			boolean isDealtWith = false;
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return true;
			}
			Player player = (Player) sender;
			String senderName = player.getName();
			String senderWorld = player.getWorld().getName();
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			// Lowercased and used below as the colorconverter key that colors both the channel
			// header and the message.
			String color = NukeChat.staff_color.toLowerCase();
			String message = "";
			
			// Using the command is what adds a player to the persistent staff list, so the sender
			// becomes a recipient of this and every later staff message.
			if(!NukeChat.staff.contains(senderName)) {
				NukeChat.staff.add(senderName);
				NukeChat.staff.save();
			}
	
			// Each argument is followed by a space, so the message always ends in a trailing
			// space; no arguments give an empty message.
			for(int i = 0; i < args.length; i++) {
				message = message + args[i] + " ";
			}
			if(NukeChat.staff_active_worlds.contains(senderWorld)) {
				// Only the displayed name changes; the active-world test above already used the
				// real world name.
				if(senderWorld.equalsIgnoreCase("world_nether")) {
					senderWorld = "Nether";
				}
				if(senderWorld.equalsIgnoreCase("world_the_end")) {
					senderWorld = "TheEnd";
				}

				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);

				// Prefix, suffix and world have & color codes translated before insertion, so
				// their colors carry into the header.
				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
				
				if(NukeChat.nicknamedata.containsKey(senderName)) {
					String nickName = NukeChat.nicknamedata.get(senderName);
					String colorNicknameSymbol = NukeChat.nickname_color_symbol;
					// The nickname is shown as the color mapped from nickname_color_symbol, a
					// tilde, then the nickname in white.
					nickName = NukeChat.colorconverter.get(colorNicknameSymbol)+ "~" + ChatColor.WHITE + nickName;
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				} else {
					// Without a nickname the plain account name is inserted with no color
					// translation.
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				
				chatFormat = chatFormat.replace("[]", ""); //Remove null prefix and suffix brackets.
				
				// Only the first enabled option among kick, warn, replace and fine applies;
				// replacing rewrites the message and lets it continue, the others mark it handled.
				// The later checks still run on the message after any of these.
				if((checkForSwear(message)) && (!(player.hasPermission("nukechat.freeswear")))) { //Chat contains swear word, kick/warn/replace/fine.
					if(NukeChat.swear_kick) {
						player.kickPlayer(NukeChat.swear_kick_message);
						isDealtWith = true;
						NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if(players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for swearing.");
							}
						}
					}
					else if(NukeChat.swear_warn) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]:" + ChatColor.RED + NukeChat.swear_warn_message);
						isDealtWith = true;
					}
					else if(NukeChat.swear_replace_word) {
						message = replaceSwearWord(message);
					}
					else if(NukeChat.swear_fine) {
						// The message is marked handled whether or not the withdrawal succeeds;
						// only the fine notice depends on success.
						EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost);
						if(r.transactionSuccess()) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
						}
						isDealtWith = true;
					}
					else {
						Logger.getLogger("Minecraft").info("[NukeChat] "+ "'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
					}
				}
				
				// Runs on the message as possibly rewritten by swear replacement, so replaced
				// words no longer count toward caps.
				if((checkForCaps(message)) && (!(player.hasPermission("nukechat.freecaps")))) {
					if(NukeChat.caps_kick) {
						player.kickPlayer(NukeChat.caps_kick_message);
						NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if(players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
							}
						}
						isDealtWith = true;
					}
					else if(NukeChat.caps_warn) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]:" + ChatColor.RED + NukeChat.caps_warn_message);
						isDealtWith = true;
					}
					else if(NukeChat.caps_reduce_message) {
						// Reduced text continues on to the advertisement and URL checks and, if
						// nothing else handles it, is delivered.
						message = reduceCapsMessage(message);
					}
					else if(NukeChat.caps_fine) { 
						EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost);
						if(r.transactionSuccess()) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
						}	
						isDealtWith = true;
					}
					else {
						Logger.getLogger("Minecraft").info("[NukeChat] "+ "'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
					}
				}
				
				if((checkForAdvertisement(message)) && (!(player.hasPermission("nukechat.freeadvertise")))) { //Advertisement word found.
					if(NukeChat.advertise_kick) {
						player.kickPlayer(NukeChat.advertise_kick_message);
						NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if(players.hasPermission("nukechat.notify")) {
								// The notice quotes the message after any swear or caps rewriting,
								// not necessarily what the player typed.
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW +" Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
					}
					else if(NukeChat.advertise_warn) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + NukeChat.advertise_warn_message);
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if(players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW +" Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
					}
					else if(NukeChat.advertise_fine) {
						EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost);
						if(r.transactionSuccess()) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for advertising.");
						}
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if(players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW +" Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
					}
					else {
						Logger.getLogger("Minecraft").info("[NukeChat] "+ "'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
					}
				}
				
				if((checkForURL(message)) && (!(player.hasPermission("nukechat.freeurl")))){ //URL found.
					// The URL check never blocks delivery; at most it rewrites the periods in the
					// message.
					if(NukeChat.replace_periods_player) {	
						message = replacePeriodsMessage(message);
					}
					else {
						Logger.getLogger("Minecraft").info("[NukeChat] "+ "'URL.replace-periods-player' is set to false!");
					}
				}
				
				if(!(isDealtWith)) {
					if(!(NukeChat.mutedlist.contains(player.getName()))) {
						if(player.hasPermission("nukechat.color")){ //They have permission to use color.
							List<String> blockedList = NukeChat.blocked_color_codes;
							for(String e : blockedList) {
								if(message.contains(e)) {	
									// replaceAll treats each blocked entry as a regular
									// expression, so entries containing regex metacharacters match
									// as patterns rather than literally.
									message = message.replaceAll (e,""); //Removes blocked color codes when sending.
								}
							}
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								String worldName = players.getWorld().getName();
								// The sender passes this test too, since their world was checked
								// and their name was added above, so they receive their own
								// message.
								if((NukeChat.staff_active_worlds.contains(worldName)) && (NukeChat.staff.contains(playersName))) {	
									if(NukeChat.chatFormat) {
										// channelFormat is rewritten in place, so the first
										// recipient fills the placeholders and later recipients
										// find none left, all receiving the same text.
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
										channelFormat = channelFormat.replace("%ChannelName%", "Staff");
										// The staff color leads both the header and the message,
										// and & codes in the message are translated here because
										// the sender may use color.
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&' ,message));
									}
									else {
										String playerDisplayName = player.getDisplayName();
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
										channelFormat = channelFormat.replace("%ChannelName%", "Staff");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&' ,message));
									}
								}
							}
						}
						else { //Removes player color codes, because they do not have permission to use color codes.
							// Codes are stripped by the inherited helper, and the message below is
							// sent without & translation, so no player color reaches recipients.
							message = removeColorCodes(message);
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								String worldName = players.getWorld().getName();
								if((NukeChat.staff_active_worlds.contains(worldName)) && (NukeChat.staff.contains(playersName))) {	
									if(NukeChat.chatFormat) {
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
										channelFormat = channelFormat.replace("%ChannelName%", "Staff");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
									}
									else {
										String playerDisplayName = player.getDisplayName();
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
										channelFormat = channelFormat.replace("%ChannelName%", "Staff");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
									}
								}
							}
						}
					}
					else {
						// Reached only when no check handled the message, so a muted sender who
						// was also kicked, warned or fined does not see this notice.
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + "You are still muted!");
					}
				}
			}
			else {
				// The sender has already been added to the staff list at this point even though
				// nothing is relayed.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + "Channel " + NukeChat.colorconverter.get(color) + "Staff" + ChatColor.RED + " is not enabled in this world!");
				return true;
			}
		}
		return true;
	
	}

}
