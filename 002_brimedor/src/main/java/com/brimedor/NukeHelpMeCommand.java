/*
 * Handles a command that enrolls a player in the "HelpMe" channel and relays the command's words
 * to every enrolled player in an enabled world. A call checks the permission and that the sender
 * is a player, then enrolls the sender and joins the arguments into one message. If the sender's
 * world is enabled, it fills the shared chat format and runs the message through swear, caps,
 * advertisement and URL checks inherited from NukePublicMethods. It then checks mute and color
 * permission and broadcasts the message. All configuration, the enrolled, muted and kick-log lists
 * and the economy and chat services are static fields of NukeChat shared with the rest of the
 * plugin.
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

public class NukeHelpMeCommand extends NukePublicMethods implements CommandExecutor {
	
	/**
	 * Returns false only when the sender lacks "nukechat.helpme". Every other outcome is reported
	 * by chat messages to the sender, other players or the server log.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(sender.hasPermission("nukechat.helpme")) {

		// Set by any kick, warn or fine below; once true the message is not broadcast, while
		// replacement actions leave it false so the altered text still goes out.
		boolean isDealtWith = false;

		// The console and other non-player senders are refused, as they cannot be cast to Player.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
			return true;
		}
		/* Basic player info */

		Player player = (Player) sender;
		String senderName = player.getName();
		String senderWorld = player.getWorld().getName();
		// Local copies of the shared format strings: since Java strings are immutable, the replace
		// calls below never change the NukeChat settings.
		String chatFormat = NukeChat.chat_format;
		String channelFormat = NukeChat.channel_format;
		// Lower-cased because it is used as the lookup key into colorconverter for the channel
		// color.
		String color = NukeChat.helpme_color.toLowerCase();

		/* Add player to list if not contained */
		if (!NukeChat.helpme.contains(senderName)) {
			// Enrollment is saved before the world check, so a player in a disabled world is still
			// enrolled and will receive later HelpMe messages there.
			NukeChat.helpme.add(senderName);
			NukeChat.helpme.save();
		}

		String message = "";

		/* Builds message */
		for (int i = 0; i < args.length; i++) {
			// Each argument gets a trailing space, so "need help" arrives as "need help " and no
			// arguments give an empty message.
			message = message + args[i] + " ";
		}

		/* Check if world message sent in is an active world */
		if (NukeChat.helpme_active_worlds.contains(senderWorld)) {
			
			/* Start: Fill in chat format placeholders */
			if (senderWorld.equalsIgnoreCase("world_nether")) {
				// The rename comes after the active-world check, so the check uses the raw world
				// name and only the displayed %World% value changes.
				senderWorld = "Nether";
			}
			if (senderWorld.equalsIgnoreCase("world_the_end")) {
				senderWorld = "TheEnd";
			}
			String prefix = NukeChat.chat.getPlayerPrefix(player);
			String suffix = NukeChat.chat.getPlayerSuffix(player);
			
			chatFormat = chatFormat.replace("%World%",
					ChatColor.translateAlternateColorCodes('&', senderWorld));
			chatFormat = chatFormat.replace("%Prefix%",
					ChatColor.translateAlternateColorCodes('&', prefix));
			chatFormat = chatFormat.replace("%Suffix%",
					ChatColor.translateAlternateColorCodes('&', suffix));
			if (NukeChat.nicknamedata.containsKey(senderName)) {
				String nickName = NukeChat.nicknamedata.get(senderName);
				String colorNicknameSymbol = NukeChat.nickname_color_symbol;
				// A nickname shows as the color from nickname_color_symbol, a "~", then the
				// nickname in white.
				nickName = NukeChat.colorconverter.get(colorNicknameSymbol) + "~" + ChatColor.WHITE
						+ nickName;
				chatFormat = chatFormat.replace("%Player%",
						ChatColor.translateAlternateColorCodes('&', nickName));
			} else {
				chatFormat = chatFormat.replace("%Player%",
						player.getName());
			}
			// Drops any empty bracket pair left once a placeholder has been filled with nothing,
			// such as "[%Prefix%]" with an empty prefix.
			chatFormat = chatFormat.replace("[]", "");
			/* End: Fill in chat format placeholders */

			if (checkForSwear(message) == true && !player.hasPermission("nukechat.freeswear")) {
				if (NukeChat.swear_kick == true) {
						player.kickPlayer(NukeChat.swear_kick_message);
						isDealtWith = true;
						NukeChat.kicklogger
								.add("[SwearKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if (players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "["
										+ ChatColor.AQUA + "NukeChat"
										+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player "
										+ senderName + " kicked for swearing.");
						}
					}
				} else if (NukeChat.swear_warn == true) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]:" + ChatColor.RED + NukeChat.swear_warn_message);
						isDealtWith = true;
				} else if (NukeChat.swear_replace_word == true) {
						// The message is rewritten and not flagged as dealt with, so the caps,
						// advertisement and URL checks below see the replaced text.
						message = replaceSwearWord(message);
				} else if (NukeChat.swear_fine == true) {
					EconomyResponse r = NukeChat.econ.withdrawPlayer(
							senderName, NukeChat.swear_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.swear_fine_cost
								+ " for swearing.");
				}
					// Set whether or not the withdrawal succeeds, so the message is dropped in
					// both cases, but the fine notice is sent only on success.
					isDealtWith = true;
				} else {
					// With every action disabled the swear is only logged and the message
					// continues unchanged.
					Logger.getLogger("Minecraft")
					.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
				}
			}
			// Runs even after a swear kick or warning, so one message can trigger several actions
			// and several notices.
			if (checkForCaps(message) == true && !player.hasPermission("nukechat.freecaps")) {
				if (NukeChat.caps_kick == true) {
						player.kickPlayer(NukeChat.caps_kick_message);
						NukeChat.kicklogger
								.add("[CapsKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if (players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "["
										+ ChatColor.AQUA + "NukeChat"
										+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player "
										+ senderName + " kicked for using caps/symbols.");
							}
						}
						isDealtWith = true;
				} else if (NukeChat.caps_warn == true) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
						isDealtWith = true;
				} else if (NukeChat.caps_reduce_message == true) {
						message = reduceCapsMessage(message);
				} else if (NukeChat.caps_fine == true) {
					EconomyResponse r = NukeChat.econ.withdrawPlayer(
							player.getName(), NukeChat.caps_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.caps_fine_cost
								+ " for using caps.");
				}
					isDealtWith = true;
				} else {
					Logger.getLogger("Minecraft")
					.info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
				}
			}
			// The notice to staff includes the advertised text itself, after any swear replacement
			// or caps reduction applied above.
			if (checkForAdvertisement(message) == true && !player.hasPermission("nukechat.freeadvertise")) {
				if (NukeChat.advertise_kick == true) {
						player.kickPlayer(NukeChat.advertise_kick_message);
						NukeChat.kicklogger
								.add("[AdvertisementKick]_" + senderName
										+ "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if (players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "["
										+ ChatColor.AQUA + "NukeChat"
										+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player "
										+ senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
				} else if (NukeChat.advertise_warn == true) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]: " + NukeChat.advertise_warn_message);
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if (players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "["
										+ ChatColor.AQUA + "NukeChat"
										+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player "
										+ senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
				} else if (NukeChat.advertise_fine == true) {
					EconomyResponse r = NukeChat.econ.withdrawPlayer(
							player.getName(), NukeChat.advertise_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat"
								+ ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.advertise_fine_cost
								+ " for advertising.");
				}
						// Staff are told of the fine whether or not the withdrawal succeeded.
						for (Player players : Bukkit.getServer().getOnlinePlayers()) {
							if (players.hasPermission("nukechat.notify")) {
								players.sendMessage(ChatColor.RED + "["
										+ ChatColor.AQUA + "NukeChat"
										+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player "
										+ senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
					isDealtWith = true;
				} else {
					Logger.getLogger("Minecraft")
					.info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
				}
			}
			// URLs have no kick, warn or fine action here; the only handling is the period
			// replacement.
			if (checkForURL(message) == true && !player.hasPermission("nukechat.freeurl")) {
				if (NukeChat.replace_periods_player == true) {
						message = replacePeriodsMessage(message);
				} else {
					Logger.getLogger("Minecraft")
					.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
				}
			}
			if (isDealtWith != true) {
				// The mute check comes after the filters, so a muted player can still be kicked,
				// warned or fined for the content of a blocked message.
				if (!(NukeChat.mutedlist.contains((player).getName()))) {
					if(player.hasPermission("nukechat.color")) {
						List<String> blockedList = NukeChat.blocked_color_codes;
						for(String e : blockedList) {
							if(message.contains(e)) {
								// replaceAll treats each blocked entry as a regular expression
								// while contains tests it literally, so entries with regex
								// metacharacters may not be removed as written.
								message = message.replaceAll(e, "");
							}
						}
						/* Sends message to HelpMe System */
						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							// Recipients must be enrolled and standing in an enabled world, which
							// includes the sender, who was enrolled above.
							if (NukeChat.helpme_active_worlds
									.contains(worldName)
									&& NukeChat.helpme.contains(playersName) == true) {
								if (NukeChat.chatFormat == true) {
									// Reassigning channelFormat inside the loop is harmless: after
									// the first recipient the placeholders are gone, so later
									// replace calls change nothing and every recipient gets the
									// same line.
									channelFormat = channelFormat
											.replace(
													"%Player%",
													ChatColor
															.translateAlternateColorCodes(
																	'&',
																	chatFormat));
									channelFormat = channelFormat
											.replace("%ChannelName%",
													"HelpMe");
									// The channel color is put before the format and again before
									// the message, and & codes in the message are turned into
									// colors because this sender has "nukechat.color".
									players.sendMessage(NukeChat.colorconverter
											.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color)
											+ ChatColor
													.translateAlternateColorCodes(
															'&', message));
							} else {
								// Without chat formatting the sender's display name stands in for
								// %Player%, skipping the prefix, suffix, world and nickname format
								// built above.
								String playerDisplayName = player.getDisplayName();
								channelFormat = channelFormat
										.replace(
												"%Player%",
												ChatColor
														.translateAlternateColorCodes(
																'&', playerDisplayName));
								channelFormat = channelFormat
										.replace("%ChannelName%",
												"HelpMe");
								players.sendMessage(NukeChat.colorconverter
										.get(color) + channelFormat
										+ NukeChat.colorconverter.get(color)
										+ ChatColor
												.translateAlternateColorCodes(
														'&', message));
								}
							}
						}
					} else {
						/* Removes color codes from message */
						message = removeColorCodes(message);
						/* Sends message to HelpMe System */
						for (Player players : Bukkit.getOnlinePlayers()) {
							// This loop mirrors the colored one, but the message has already had
							// its color codes removed.
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.helpme_active_worlds
									.contains(worldName)
									&& NukeChat.helpme.contains(playersName) == true) {
								if (NukeChat.chatFormat == true) {
									channelFormat = channelFormat
											.replace(
													"%Player%",
													ChatColor
															.translateAlternateColorCodes(
																	'&',
																	chatFormat));
									channelFormat = channelFormat
											.replace("%ChannelName%",
													"HelpMe");
									// Unlike the colored branch, the message is appended without
									// translating & codes.
									players.sendMessage(NukeChat.colorconverter
											.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color)
											+ message);
								} else {
									String playerDisplayName = player.getDisplayName();
									channelFormat = channelFormat
											.replace(
													"%Player%",
													ChatColor
															.translateAlternateColorCodes(
																	'&', playerDisplayName));
									channelFormat = channelFormat
											.replace("%ChannelName%",
													"HelpMe");
									players.sendMessage(NukeChat.colorconverter
											.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color)
											+ message);
								}
							}
						}
					}
				} else {
					// A muted player has already been enrolled, so they keep receiving HelpMe
					// messages while unable to send them.
					sender.sendMessage(ChatColor.RED + "["
							+ ChatColor.AQUA + "NukeChat"
							+ ChatColor.RED + "]: "
							+ "You are still muted!");
				}
			}
		} else {
			// Sent when the sender's world is not enabled; nothing is broadcast and no check runs.
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
					+ "NukeChat" + ChatColor.RED + "]: Channel "
					+ NukeChat.colorconverter.get(color) + "HelpMe"
					+ ChatColor.RED + " is not enabled in this world!");
		}
	} else {
		return false;
	}
	// Every path but a missing permission returns true, so Bukkit replies with the command's
	// usage text only then.
	return true;
	}
}
