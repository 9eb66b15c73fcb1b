/*
 * Handles the trade chat command: a player with the trade permission, standing in a world where
 * the channel is enabled, is added to the saved trade roster, and the command arguments are joined
 * into one message. The message then goes through the swear, caps, advertisement and URL checks of
 * the helper class, and each check may kick, warn, fine or rewrite it. If no check stopped the
 * message and the sender is not muted, it is sent to every online player who is on the roster and
 * in an enabled world. The line is built from the plugin's static chat and channel formats.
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
 * Extends the helper class but calls its checks through the class name, so they are static
 * methods.
 */
public class NukeTradeCommand extends NukePublicMethods implements
		CommandExecutor {

	/**
	 * Every path ends in return true, so Bukkit never prints the command's usage text, and each
	 * refusal is reported by its own message or not at all.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// Senders without this permission get no reply and fall through to the final return true.
		if (sender.hasPermission("nukechat.trade")) {
			// Set by any branch that kicks, warns or fines. Branches that only rewrite the text
			// leave it false, so the rewritten message is still sent.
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
			String color = NukeChat.trade_color.toLowerCase();

			// Sending on the channel also joins it. The sender is added to the stored roster once
			// and the list is saved, so they receive this message and later trade messages.
			if (!NukeChat.trade.contains(senderName)) {
				NukeChat.trade.add(senderName);
				NukeChat.trade.save();
			}

			// Each argument is followed by one space, so the arguments "buy" and "iron" give "buy
			// iron " with a trailing space, and no arguments give an empty string.
			String message = "";
			for (int i = 0; i < args.length; i++) {
				message += args[i] + " ";
			}

			// This check uses the real world name, before the display renaming below, so the
			// configured list must hold names such as world_nether.
			if (!NukeChat.trade_active_worlds.contains(senderWorld)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
						+ "NukeChat" + ChatColor.RED + "]: " + "Channel "
						+ NukeChat.colorconverter.get(color) + "Trade"
						+ ChatColor.RED + " is not enabled in this world!");
				return true;
			}

			// Only these two dimension names are shortened for the %World% placeholder. Other
			// worlds keep their real names.
			if (senderWorld.equalsIgnoreCase("world_nether")) {
				senderWorld = "Nether";
			}
			if (senderWorld.equalsIgnoreCase("world_the_end")) {
				senderWorld = "TheEnd";
			}
			// The prefix and suffix have their '&' codes turned into color codes before they
			// replace their placeholders.
			String prefix = NukeChat.chat.getPlayerPrefix(player);
			String suffix = NukeChat.chat.getPlayerSuffix(player);
			// replace works on literal text, so '$' or '\' in a world name, prefix, suffix or
			// nickname is copied as it is.
			chatFormat = chatFormat
					.replace("%World%", ChatColor.translateAlternateColorCodes('&',
							senderWorld));
			chatFormat = chatFormat
					.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
			chatFormat = chatFormat
					.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
			// A nicknamed player is shown as the configured color, then '~', then the nickname in
			// white. Other players appear under their plain account name.
			if (NukeChat.nicknamedata.containsKey(senderName)) {
				String nickName = NukeChat.nicknamedata.get(senderName);
				String colorNicknameSymbol = NukeChat.nickname_color_symbol;
				nickName = NukeChat.colorconverter.get(colorNicknameSymbol)
						+ "~" + ChatColor.WHITE + nickName;
				chatFormat = chatFormat
						.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
			} else {
				chatFormat = chatFormat.replace("%Player%",
						player.getName());
			}
			// Removes every literal "[]", which clears brackets left empty by a blank placeholder.
			// With no prefix, "[%Prefix%]%Player%" becomes "[]Name" and then "Name".
			chatFormat = chatFormat.replace("[]", "");

			// The four checks run in sequence on the same message and none of them returns. A
			// message that both swears and shouts can therefore draw two penalties, and a player
			// who was just kicked still has their text checked. Within each check only the first
			// enabled option applies, in the order the branches are written.
			if (NukePublicMethods.checkForSwear(message)
					&& !player.hasPermission("nukechat.freeswear")) {
				if (NukeChat.swear_kick) {
					player.kickPlayer(NukeChat.swear_kick_message);
					isDealtWith = true;
					// Inserts player's name into the kick list.
					NukeChat.kicklogger.add("[SwearKick]_" + senderName
							+ "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + senderName
									+ " kicked for swearing.");
						}
					}
				} else if (NukeChat.swear_warn) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
							+ "NukeChat" + ChatColor.RED + "]:"
							+ ChatColor.RED + NukeChat.swear_warn_message);
					isDealtWith = true;
				} else if (NukeChat.swear_replace_word) {
					message = NukePublicMethods.replaceSwearWord(message);
				} else if (NukeChat.swear_fine) {
					// The fine marks the message as dealt with whether or not the withdrawal
					// succeeds. Only the notice to the player depends on success.
					final EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName,
							NukeChat.swear_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat" + ChatColor.RED
								+ "]: " + ChatColor.RED
								+ "You have been fined $"
								+ String.valueOf(NukeChat.swear_fine_cost)
								+ " for swearing.");
					}
					isDealtWith = true;
				} else {
					// With every option off, the message passes unchanged and only the server log
					// records it.
					Logger.getLogger("Minecraft")
							.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
				}
			}
			// Caps options are tried in this order: kick, warn, reduce, fine. Only reducing lets
			// the altered message through.
			if (NukePublicMethods.checkForCaps(message)
					&& !player.hasPermission("nukechat.freecaps")) {
				if (NukeChat.caps_kick) {
					player.kickPlayer(NukeChat.caps_kick_message);
					NukeChat.kicklogger.add("[CapsKick]_" + senderName
							+ "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + senderName
									+ " kicked for using caps/symbols.");
						}
					}
					isDealtWith = true;
				} else if (NukeChat.caps_warn) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
							+ "NukeChat" + ChatColor.RED + "]:"
							+ ChatColor.RED + NukeChat.caps_warn_message);
					isDealtWith = true;
				} else if (NukeChat.caps_reduce_message) {
					message = NukePublicMethods.reduceCapsMessage(message);
				} else if (NukeChat.caps_fine) {
					final EconomyResponse r = NukeChat.econ.withdrawPlayer(
							player.getName(), NukeChat.caps_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat" + ChatColor.RED
								+ "]: " + ChatColor.RED
								+ "You have been fined $"
								+ String.valueOf(NukeChat.caps_fine_cost)
								+ " for using caps.");
					}
					isDealtWith = true;
				} else {
					Logger.getLogger("Minecraft")
							.info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
				}
			}
			// Advertising has no rewrite option, so every enabled choice stops the message. The
			// kick, warn and fine branches each show the offending text to players holding the
			// notify permission.
			if (NukePublicMethods.checkForAdvertisement(message)
					&& !player.hasPermission("nukechat.freeadvertise")) {
				// Advertisement checker!
				if (NukeChat.advertise_kick) {
					player.kickPlayer(NukeChat.advertise_kick_message);
					// Inserts player's name into the kick list.
					NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName
							+ "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + senderName
									+ " kicked for advertising."
									+ " Tried to advertise this: "
									+ ChatColor.RED + message + ".");
						}
					}
					isDealtWith = true;
				} else if (NukeChat.advertise_warn) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
							+ "NukeChat" + ChatColor.RED + "]: "
							+ NukeChat.advertise_warn_message);
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + senderName
									+ " warned for advertising."
									+ " Tried to advertise this: "
									+ ChatColor.RED + message + ".");
						}
					}
					isDealtWith = true;
				} else if (NukeChat.advertise_fine) {
					final EconomyResponse r = NukeChat.econ.withdrawPlayer(
							player.getName(), NukeChat.advertise_fine_cost.intValue());
					if (r.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat" + ChatColor.RED
								+ "]: " + ChatColor.RED
								+ "You have been fined $"
								+ String.valueOf(NukeChat.advertise_fine_cost)
								+ " for advertising.");
					}
					// Staff are told of the fine whether or not the withdrawal succeeded.
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + senderName
									+ " fined for advertising."
									+ " Tried to advertise this: "
									+ ChatColor.RED + message + ".");
						}
					}
					isDealtWith = true;
				} else {
					Logger.getLogger("Minecraft")
							.info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
				}
			}
			// URL handling only rewrites periods and never stops the message.
			if (NukePublicMethods.checkForURL(message)
					&& !player.hasPermission("nukechat.freeurl")) {
				if (NukeChat.replace_periods_player) {
					message = NukePublicMethods.replacePeriodsMessage(message);
				} else {
					Logger.getLogger("Minecraft")
							.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
				}
			}
			// The mute list is checked only here, after the filters, so a muted player can still
			// be kicked, warned or fined for the text.
			if (isDealtWith == false) {

				if (!NukeChat.mutedlist.contains(player.getName())) {
					if (player.hasPermission("nukechat.color")) {
						// replaceAll reads each blocked entry as a regular expression, so entries
						// holding regex symbols match as patterns.
						List<String> blockedList = NukeChat.blocked_color_codes;
						for (String e : blockedList) {
							if (message.contains(e)) {
								message = message.replaceAll(e, "");
							}
						}
						// The sender is among the recipients, having joined the roster above and
						// passed the same world check.
						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.trade_active_worlds.contains(worldName)
									&& NukeChat.trade.contains(playersName)) {
								if (NukeChat.chatFormat) {
									// channelFormat is overwritten inside the loop, so the first
									// recipient uses up its placeholders and every later recipient
									// gets the same text. %Player% is filled with the whole chat
									// format built above.
									channelFormat = channelFormat.replace(
											"%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace(
											"%ChannelName%", "Trade");

									// The channel color is set before the header and again before
									// the body, so the body starts in the channel color whatever
									// the header ended with. Players with color permission have
									// their '&' codes translated here.
									players.sendMessage(NukeChat.colorconverter
											.get(color)
											+ channelFormat
											+ NukeChat.colorconverter.get(color)
											+ ChatColor.translateAlternateColorCodes('&',
													message));

								} else {
									// With chat formatting off, only the display name fills
									// %Player%, so the world, prefix and suffix are not shown.
									String playerDisplayName = player
											.getDisplayName();
									channelFormat = channelFormat.replace(
											"%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
									channelFormat = channelFormat.replace(
											"%ChannelName%", "Trade");
									players.sendMessage(NukeChat.colorconverter
											.get(color)
											+ channelFormat
											+ NukeChat.colorconverter.get(color)
											+ ChatColor.translateAlternateColorCodes('&',
													message));
								}
							}
						}
						// True, so Bukkit shows no usage text after a successful send.
						return true;
					} else {
						// Removes all color codes because the player is unable
						// to use them.
						message = NukePublicMethods.removeColorCodes(message);
						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.trade_active_worlds.contains(worldName)
									&& NukeChat.trade.contains(playersName)) {
								if (NukeChat.chatFormat) {
									channelFormat = channelFormat.replace(
											"%Player%",
											ChatColor.translateAlternateColorCodes('&',
													chatFormat));
									channelFormat = channelFormat.replace(
											"%ChannelName%", "Trade");
									// The message is sent without '&' translation, since its color
									// codes were removed above.
									players.sendMessage(NukeChat.colorconverter
											.get(color)
											+ channelFormat
											+ NukeChat.colorconverter.get(color)
											+ message);
								} else {
									String playerDisplayName = player
											.getDisplayName();
									channelFormat = channelFormat
											.replace("%Player%",
													ChatColor.translateAlternateColorCodes('&',
															playerDisplayName));
									channelFormat = channelFormat.replace(
											"%ChannelName%", "Trade");
									players.sendMessage(NukeChat.colorconverter
											.get(color)
											+ channelFormat
											+ NukeChat.colorconverter.get(color)
											+ message);
								}
							}
						}
						return true;
					}
				} else {
					// A muted sender is told so, and nothing is broadcast.
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
							+ "NukeChat" + ChatColor.RED + "]: "
							+ "You are still muted!");
				}
			}
		}

		// Reached when the sender lacks the permission, when a check dealt with the message, or
		// after the muted reply.
		return true;
	}
}
