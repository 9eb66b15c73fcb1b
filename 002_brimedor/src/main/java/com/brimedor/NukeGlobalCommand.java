/*
 * Handles the global chat command. It puts the sending player on the saved global list and joins
 * the arguments into one message. It builds a header from the configured chat format, then relays
 * the text to every online player who is both on that list and in a world where global chat is
 * active. Before relaying, the message passes the swear, caps, advertising and URL checks from
 * NukePublicMethods, driven by the static settings in NukeChat. A kick, warning or fine stops the
 * broadcast; word replacement, caps reduction and period replacement only rewrite the text.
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

/**
 * Keeps no instance state; every setting and list it reads or changes is a static field of
 * NukeChat.
 */
public class NukeGlobalCommand extends NukePublicMethods implements CommandExecutor {

	
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// Without nukechat.global the command does nothing. Every path returns true, so Bukkit
		// adds no usage text.
		if (sender.hasPermission("nukechat.global")) {
			// Set once a kick, warning or fine has punished the message, and when true the message
			// is not broadcast. Rewrites such as swear replacement leave it false, so the cleaned
			// text still goes out.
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

			//If the player is not in the global list, add.
			if (!NukeChat.global.contains(senderName)) {
				NukeChat.global.add(senderName);
				NukeChat.global.save();
			}


			// Fixed key looked up in colorconverter for the base color of the header, the message
			// text and the disabled-world notice.
			String color = "white";
			String message = "";

			// Each argument is followed by a space, so the text keeps a trailing space: args
			// {"hi","all"} give "hi all ". With no arguments the message is empty.
			for (int i = 0; i < args.length; ++i) {
				message += args[i] + " ";
			}

			//If global is enabled in that world...
			if (NukeChat.global_active_worlds.contains(senderWorld)) {
				// Only these two world names get short display names, compared case-insensitively;
				// every other world shows its real name in %World%.
				if (senderWorld.equalsIgnoreCase("world_nether")) {
					senderWorld = "Nether";
				}
				if (senderWorld.equalsIgnoreCase("world_the_end")) {
					senderWorld = "TheEnd";
				}
				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);

				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
				//If the player is listed in nicknamedata, then...
				if (NukeChat.nicknamedata.containsKey(senderName)) {
					String nickName = NukeChat.nicknamedata.get(senderName);
					String colorNicknameSymbol = NukeChat.nickname_color_symbol;

					// A nickname is shown as the color mapped from the configured symbol, a tilde,
					// then the nickname in white, after which the & codes in it are translated.
					nickName = NukeChat.colorconverter.get(colorNicknameSymbol) + "~" + ChatColor.WHITE + nickName;
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				} else {
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}

				// Drops empty bracket pairs, such as those that remain when a bracketed
				// placeholder is replaced by an empty string.
				chatFormat = chatFormat.replace("[]", "");

				// The checks run in the order swear, caps, advertising, URL, each on the message
				// as rewritten by the earlier ones. Only the first enabled action in each group is
				// applied, and the matching free permission exempts the player from that group.
				if(NukePublicMethods.checkForSwear(message) == true){
					if(player.hasPermission("nukechat.freeswear") == false){		
						if (NukeChat.swear_kick == true) {
							// The kick does not end the method: the caps, advertising and URL
							// checks below still run on the same message, and isDealtWith then
							// blocks the broadcast.
							player.kickPlayer(NukeChat.swear_kick_message);
							isDealtWith = true;
							NukeChat.kicklogger.add("[SwearKick]_" + senderName.toString() + "_kicked.");
							NukeChat.kicklogger.save();

							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if(players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for swearing.");
								}
							}
						}

						else if(NukeChat.swear_warn == true){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.swear_warn_message);
							isDealtWith = true;
						}

						else if(NukeChat.swear_replace_word == true){
							message = NukePublicMethods.replaceSwearWord(message);
						}

						else if(NukeChat.swear_fine == true){
							// The cost is truncated toward zero by intValue before withdrawal.
							// isDealtWith is set whether or not the withdrawal succeeds, so a
							// failed fine still suppresses the message, only without the fined
							// notice.
							EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost.intValue());

							if(r.transactionSuccess()){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
							}
							isDealtWith = true;
						}

						else{
							// Reached when a swear matches but every action flag is off; the
							// message then passes on unchanged and is broadcast.
							Logger.getLogger("Minecraft").info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
						}
					}
				}

				if(NukePublicMethods.checkForCaps(message) == true){
					if(player.hasPermission("nukechat.freecaps") == false){
						if (NukeChat.caps_kick == true) {
							player.kickPlayer(NukeChat.caps_kick_message);
							NukeChat.kicklogger.add("[CapsKick]_" + senderName.toString() + "_kicked.");
							NukeChat.kicklogger.save();

							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if(players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
								}
							}

							isDealtWith = true;
						}

						else if(NukeChat.caps_warn == true){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
							isDealtWith = true;
						}

						else if(NukeChat.caps_reduce_message == true){
							// Only the text changes here, so isDealtWith stays false and the
							// reduced message is broadcast.
							message = NukePublicMethods.reduceCapsMessage(message);
						}

						else if(NukeChat.caps_fine == true){
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());

							if(r.transactionSuccess()){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
							}
							isDealtWith = true;
						}

						else{
							Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
						}
					}
				}

				// Advertising is checked after the swear and caps rewrites, so the notices to
				// nukechat.notify holders quote the rewritten message, trailing space included
				// before the final period.
				if(NukePublicMethods.checkForAdvertisement(message) == true){
					if(player.hasPermission("nukechat.freeadvertise") == false){
						if(NukeChat.advertise_kick == true){
							player.kickPlayer(NukeChat.advertise_kick_message);
							NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName.toString() + "_kicked.");
							NukeChat.kicklogger.save();

							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if(players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
								}
							}
							isDealtWith = true;
						}

						else if(NukeChat.advertise_warn == true){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + NukeChat.advertise_warn_message);

							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if(players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
								}
							}
							isDealtWith = true;
						}

						else if(NukeChat.advertise_fine == true){
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());

							if(r.transactionSuccess()){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for advertising.");
							}

							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if(players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
								}
							}
							isDealtWith = true;
						}

						else{
							Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
						}
					}
				}

				if(NukePublicMethods.checkForURL(message) == true){
					if(player.hasPermission("nukechat.freeurl") == false){
						if(NukeChat.replace_periods_player == true){
							// Period replacement is the only URL action; it rewrites the text
							// without marking it handled.
							message = NukePublicMethods.replacePeriodsMessage(message);
						}

						else{
							Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");
						}
					}
				}

				// Reached only when no kick, warning or fine fired; a muted player then gets the
				// notice below and nothing is sent.
				if(isDealtWith == false){
					//Checks to see if the player is muted.
					if (!NukeChat.mutedlist.contains(player.getName())) {
						if (player.hasPermission("nukechat.color")) {
							List<String> blockedList = NukeChat.blocked_color_codes;

							// Each blocked entry is passed to replaceAll as a regular expression,
							// so an entry holding regex metacharacters matches as a pattern rather
							// than literally.
							for (String e : blockedList) {
								if (message.contains(e)) {
									message = message.replaceAll(e, "");
								}
							}

							// Recipients must be on the global list and standing in an active
							// world; the sender is among them, having been added above.
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								String worldName = players.getWorld().getName();

								if (NukeChat.global_active_worlds.contains(worldName) && NukeChat.global.contains(playersName)) {
									if (NukeChat.chatFormat == true) {
										// channelFormat is reassigned inside the loop, so %Player%
										// is filled for the first recipient and later replacements
										// change nothing, giving every recipient the same header.
										// Removing spaces also strips them from the inserted chat
										// format: "[world] Steve" becomes "[world]Steve".
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
										channelFormat = channelFormat.replace("%ChannelName%", "");
										channelFormat = channelFormat.replaceAll("<", "");
										channelFormat = channelFormat.replaceAll(">", "");
										channelFormat = channelFormat.replaceAll(" ", "");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
									} else {
										// Without the channel format, the sender's display name,
										// not the built chatFormat, leads the line.
										String playerDisplayName = player.getDisplayName();
										players.sendMessage(NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', playerDisplayName) + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
									}
								}
							}
							// Returning here keeps color-permitted players out of the code below,
							// which strips color codes and sends the message untranslated.
							return true;
						}

						// Players without nukechat.color lose their color codes, and their message
						// is sent without translating &.
						message = NukePublicMethods.removeColorCodes(message);

						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							String worldName = players.getWorld().getName();

							if (NukeChat.global_active_worlds.contains(worldName) && NukeChat.global.contains(playersName)) {
								if (NukeChat.chatFormat == true) {
									channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "");
									channelFormat = channelFormat.replaceAll("<", "");
									channelFormat = channelFormat.replaceAll(">", "");
									channelFormat = channelFormat.replaceAll(" ", "");
									players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
								} else {
									String playerDisplayName = player.getDisplayName();
									players.sendMessage(NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', playerDisplayName) + NukeChat.colorconverter.get(color) + message);
								}
							}
						}
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				} 
			}	
			else {
				// Sent when the sender's world is not in global_active_worlds, after the sender
				// has already been put on the global list.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel " + NukeChat.colorconverter.get(color) + "Global" + ChatColor.RED + " is not enabled in this world!");
			}
			return true;
		} 
		return true;
	}

}
