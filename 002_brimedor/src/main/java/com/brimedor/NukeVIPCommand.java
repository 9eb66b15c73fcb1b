/*
 * Handles the VIP chat channel command, sending the joined arguments to every online player who is
 * on the VIP list and in a VIP-enabled world. The sender is first added to the persisted VIP list,
 * then a per-sender chat format is built from world, prefix, suffix and nickname. The message
 * passes in turn through swear, caps, advertisement and URL filters inherited from
 * NukePublicMethods; each may rewrite the text or mark it as dealt with, which stops delivery.
 * Undealt messages from unmuted players are broadcast, keeping colour codes only for senders with
 * the colour permission.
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

public class NukeVIPCommand extends NukePublicMethods implements CommandExecutor {
	/**
	 * Every path returns true, so Bukkit never prints the command's usage text; senders without
	 * the VIP permission get no reply at all.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender.hasPermission("nukechat.vip")) {
			
			// Set to true when a filter has already punished or warned the sender, which
			// suppresses the broadcast at the end.
			boolean isDealtWith = false;
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return true;
			}
			Player player = (Player) sender;
			String senderName =  player.getName();
			String senderWorld = player.getWorld().getName();
			// String.replace returns new strings, so the shared formats in NukeChat stay untouched
			// and each call starts from the configured templates.
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			String color = NukeChat.vip_color.toLowerCase();

			// Using the channel joins it: the sender is stored and saved, so the sender also
			// receives their own message in the broadcast loop.
			if (!NukeChat.vip.contains(senderName)) {
				NukeChat.vip.add(senderName);
				NukeChat.vip.save();
			}

			// Arguments are joined with a trailing space each, so ["hi", "all"] becomes "hi all "
			// and no arguments give an empty message.
			String message = "";
			for (int i = 0; i < args.length; i++) {
				message += args[i] + " ";
			}

			// The enabled-world check uses the real world name; the renaming below only changes
			// what %World% shows.
			if (NukeChat.vip_active_worlds.contains(senderWorld)) {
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
				
				// A stored nickname is shown after the configured colour and a "~" marker instead
				// of the account name.
				if(NukeChat.nicknamedata.containsKey(senderName)) {
				    String nickName = NukeChat.nicknamedata.get(senderName);
				    String colorNicknameSymbol = NukeChat.nickname_color_symbol;
				    nickName = NukeChat.colorconverter.get(colorNicknameSymbol) + "~" + ChatColor.WHITE + nickName;
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				} else {
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}

				chatFormat = chatFormat.replace("[]", ""); //If prefix AND suffix are blank, don't include []		
				
				// Filters run in a fixed order and each sees the message as changed by earlier
				// ones, so a swear replacement happens before the caps check.
				if (checkForSwear(message)) {
					if (!player.hasPermission("nukechat.freeswear")) {
						// Only the first enabled option in this chain applies: kick, then warn,
						// then replace, then fine; if none is enabled, just a notice is logged.
						if (NukeChat.swear_kick) {
							player.kickPlayer(NukeChat.swear_kick_message);
							isDealtWith = true;
							NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
							NukeChat.kicklogger.save();
							for (Player players : Bukkit.getServer().getOnlinePlayers()) {
								if (players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for swearing.");
								}
							}
						} else if (NukeChat.swear_warn) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.swear_warn_message);
							isDealtWith = true;
						} else if (NukeChat.swear_replace_word) {
							// Replacing the word does not set isDealtWith, so the cleaned message
							// is still broadcast.
							message = NukePublicMethods.replaceSwearWord(message);
						} else if (NukeChat.swear_fine) {
							// The message counts as dealt with even when the withdrawal fails; the
							// fine notice is sent only on success.
							EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost.intValue());
							if (r.transactionSuccess()) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
							}
							isDealtWith = true;
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
						}
					}
				}

				// Kicking sets isDealtWith here too, while reducing caps leaves the shortened text
				// to go out.
				if (checkForCaps(message)) {
					if (!player.hasPermission("nukechat.freecaps")) {
						if (NukeChat.caps_kick) {
							player.kickPlayer(NukeChat.caps_kick_message);
							NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
							NukeChat.kicklogger.save();
							for (Player players : Bukkit.getServer().getOnlinePlayers()) {
								if (players.hasPermission("nukechat.notify")) {
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
								}
							}
							isDealtWith = true;
						} else if (NukeChat.caps_warn) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
							isDealtWith = true;
						} else if (NukeChat.caps_reduce_message) {
							message = NukePublicMethods.reduceCapsMessage(message);
						} else if (NukeChat.caps_fine) {		
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
							if (r.transactionSuccess()) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");
							}
							isDealtWith = true;
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
						}
					}
				}

				// Kick, warn and fine each tell every player with the notify permission what the
				// sender tried to post, including the text.
				if (checkForAdvertisement(message)) {
					if (!player.hasPermission("nukechat.freeadvertise")) {

						if (NukeChat.advertise_kick) {
							player.kickPlayer(NukeChat.advertise_kick_message);
							NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
							NukeChat.kicklogger.save();
							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if (players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
								}
							}
							isDealtWith = true;
						} else if (NukeChat.advertise_warn) {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + NukeChat.advertise_warn_message);
							for(Player players : Bukkit.getServer().getOnlinePlayers()){
								if (players.hasPermission("nukechat.notify")){
									players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
								}
							}
							isDealtWith = true;
						} else if (NukeChat.advertise_fine) {
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
									if (r.transactionSuccess()) {
										player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.advertise_fine_cost + " for advertising.");
									}
									for(Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
							isDealtWith = true;
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
						}
					}
				}

				// URLs are never blocked; the only enabled action rewrites periods, and the
				// message stays deliverable.
				if (checkForURL(message)) {
					if (!player.hasPermission("nukechat.freeurl")) {
						if (NukeChat.replace_periods_player) {
							message = NukePublicMethods.replacePeriodsMessage(message);
						} else {
							Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");
						}
					}
				}

				if (!isDealtWith) {
					// Muted players reach this point only when no filter dealt with the message,
					// and are told they are still muted.
					if (!NukeChat.mutedlist.contains(player.getName())) {
						if (player.hasPermission("nukechat.color")) {
							// Each blocked entry is passed to replaceAll, so it is read as a
							// regular expression rather than literal text.
							List<String> blockedList = NukeChat.blocked_color_codes;
							for (String e : blockedList) {
								if (message.contains(e)) {
									message = message.replaceAll(e, "");
								}
							}
							// Recipients must be both in a VIP-enabled world and on the VIP list;
							// the sender's own world was checked earlier.
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								String worldName = players.getWorld().getName();
								if (NukeChat.vip_active_worlds.contains(worldName) && NukeChat.vip.contains(playersName)) {
									if (NukeChat.chatFormat) {
										// The placeholders are replaced on the first matching
										// recipient; later iterations find none, so every
										// recipient gets the same header.
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
										channelFormat = channelFormat.replace("%ChannelName%", "VIP");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
									} else {
										// With chat formatting off, the sender's display name
										// replaces %Player% instead of the built
										// prefix/world/suffix format.
										String playerDisplayName = player.getDisplayName();
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
										channelFormat = channelFormat.replace("%ChannelName%", "VIP");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
									}								
								}
							}
							return true;
						} else {
							// Without the colour permission, codes are removed and the text is
							// sent without translating '&' codes.
							message = NukePublicMethods.removeColorCodes(message);
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								String worldName = players.getWorld().getName();
								if (NukeChat.vip_active_worlds.contains(worldName) && NukeChat.vip.contains(playersName)) {
									if (NukeChat.chatFormat) {
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
										channelFormat = channelFormat.replace("%ChannelName%", "VIP");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
									} else {
										String playerDisplayName = player.getDisplayName();
										channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
										channelFormat = channelFormat.replace("%ChannelName%", "VIP");
										players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
									}								
								}
							}
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				}
				return true;
			} else {
				// The channel name is shown in the configured VIP colour looked up from the
				// lowercased setting.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel " + NukeChat.colorconverter.get(color) + "VIP" + ChatColor.RED + " is not enabled in this world!");
				return true;
			}
		}
		return true;
	}
}
