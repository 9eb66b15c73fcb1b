/*
 * Handles the /r command, which sends a private message to whoever the sending player last
 * exchanged one with, as recorded in the shared NukeChat.replydata map. The arguments are joined
 * into one message, which then passes through swear, caps, advertisement and URL filters in that
 * fixed order. Each filter may punish the sender by kick, warning or fine, which stops delivery,
 * or rewrite the text, which the later filters then test. If the stored partner is "Console", the
 * message goes to the server log; otherwise the partner name is resolved through the nickname map
 * and the message is delivered only if that player is online. After delivery both reply entries
 * are rewritten and active spies receive a copy.
 */
package com.brimedor;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeReplyMessageCommand extends NukePublicMethods implements CommandExecutor {
	/**
	 * A non-player sender that passes arguments gets no reply at all, because only the
	 * empty-arguments usage branch and the Player branch send anything.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The configured color key is read once, so every line formatted in this call uses the
		// same colorconverter entry.
		String privateMessageColor = NukeChat.private_message_color;
		// Set by any filter outcome that punishes the sender (kick, warn or fine); once true, the
		// message is neither delivered nor logged and replydata is left unchanged. Rewrite
		// outcomes such as word replacement leave it false.
		boolean isDealtWith = false;

		// An empty /r prints usage for any sender, player or not, before the sender type is
		// checked.
		if (args.length == 0) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
					+ "]: Usage /r message");
		} else if (sender instanceof Player) {
			Player player = (Player) sender;
			String senderName = player.getName();
			OfflinePlayer realOrNot = null;
			String message = "";
			// Each argument gets a trailing space, so /r hi there yields "hi there " with a space
			// at the end, and that exact text is what the filters test and the recipients see.
			for (int i = 0; i < args.length; i++) {
				message = message + args[i] + " ";
			}
			// Null when this player has no stored partner; that case ends at the "nobody to reply
			// to" message at the bottom.
			String recieverName = NukeChat.replydata.get(senderName);

			// The constant is compared first, so a null partner falls to the else branch without
			// an exception.
			if ("Console".equals(recieverName)) {
				// Without nukechat.message the command does nothing and sends no feedback, in this
				// branch and in the player branch alike.
				if (sender.hasPermission("nukechat.message")) {

					// Filters run in a fixed order on the current text: swear, caps,
					// advertisement, URL. A replacement made here changes what the later checks
					// see.
					if (NukePublicMethods.checkForSwear(message)) {
						if (!sender.hasPermission("nukechat.freeswear")) {
							// Only the first enabled action applies, in the order kick, warn,
							// replace, fine; with several options set true the earliest one wins.
							if (NukeChat.swear_kick) {
								player.kickPlayer(NukeChat.swear_kick_message);
								isDealtWith = true;
								NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
								NukeChat.kicklogger.save();
								for (Player players : Bukkit.getServer().getOnlinePlayers()) {
									if (players.hasPermission("nukechat.notify")) {
										players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
												+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName
												+ " kicked for swearing.");
									}
								}
							} else if (NukeChat.swear_warn) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
										+ "]:" + ChatColor.RED + NukeChat.swear_warn_message);
								isDealtWith = true;
							} else if (NukeChat.swear_replace_word) {
								message = NukePublicMethods.replaceSwearWord(message);
							} else if (NukeChat.swear_fine) {
								// intValue drops any fraction of the configured cost before the
								// withdrawal. isDealtWith is set below whether or not the
								// transaction succeeds, so a refused withdrawal still blocks the
								// message.
								EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName,
										NukeChat.swear_fine_cost.intValue());
								if (r.transactionSuccess()) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
											+ "]: " + ChatColor.RED + "You have been fined $"
											+ NukeChat.swear_fine_cost + " for swearing.");
								}
								isDealtWith = true;
							} else {
								// With every action disabled the offence is only written to the
								// server log and the message goes on unchanged.
								Logger.getLogger("Minecraft")
										.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
							}
						}
					}

					// Each filter runs regardless of isDealtWith, so a message already warned for
					// swearing can also be warned, fined or kicked for caps here.
					if (NukePublicMethods.checkForCaps(message)) {
						if (!sender.hasPermission("nukechat.freecaps")) {
							if (NukeChat.caps_kick) {
								player.kickPlayer(NukeChat.caps_kick_message);
								NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
								NukeChat.kicklogger.save();
								for (Player players : Bukkit.getServer().getOnlinePlayers()) {
									if (players.hasPermission("nukechat.notify")) {
										players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
												+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName
												+ " kicked for using caps/symbols.");
									}
								}
								isDealtWith = true;
							} else if (NukeChat.caps_warn) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
										+ "]:" + ChatColor.RED + NukeChat.caps_warn_message);
								isDealtWith = true;
							} else if (NukeChat.caps_reduce_message) {
								// Like swear replacement, reducing caps keeps the message
								// deliverable with altered text.
								message = NukePublicMethods.reduceCapsMessage(message);
							} else if (NukeChat.caps_fine) {
								EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(),
										NukeChat.caps_fine_cost.intValue());
								if (r.transactionSuccess()) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
											+ "]: " + ChatColor.RED + "You have been fined $"
											+ NukeChat.caps_fine_cost + " for using caps.");
								}
								isDealtWith = true;
							} else {
								Logger.getLogger("Minecraft")
										.info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
							}
						}
					}

					// Advertisement handling has no rewrite option; its kick, warn and fine
					// actions each alert every online holder of nukechat.notify and quote the
					// offending text.
					if (NukePublicMethods.checkForAdvertisement(message)) {
						if (!sender.hasPermission("nukechat.freeadvertise")) {
							if (NukeChat.advertise_kick) {
								player.kickPlayer(NukeChat.advertise_kick_message);
								NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
								NukeChat.kicklogger.save();
								for (Player players : Bukkit.getServer().getOnlinePlayers()) {
									if (players.hasPermission("nukechat.notify")) {
										players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
												+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName
												+ " kicked for advertising. Tried to advertise this: " + ChatColor.RED
												+ message + ".");
									}
								}
								isDealtWith = true;
							} else if (NukeChat.advertise_warn) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
										+ "]: " + NukeChat.advertise_warn_message);
								for (Player players : Bukkit.getServer().getOnlinePlayers()) {
									if (players.hasPermission("nukechat.notify")) {
										players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
												+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName
												+ " warned for advertising. Tried to advertise this: " + ChatColor.RED
												+ message + ".");
									}
								}
								isDealtWith = true;
							} else if (NukeChat.advertise_fine) {
								EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(),
										NukeChat.advertise_fine_cost.intValue());
								if (r.transactionSuccess()) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
											+ "]: " + ChatColor.RED + "You have been fined $"
											+ NukeChat.advertise_fine_cost + " for advertising.");
								}

								for (Player players : Bukkit.getServer().getOnlinePlayers()) {
									if (players.hasPermission("nukechat.notify")) {
										players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
												+ ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName
												+ " fined for advertising. Tried to advertise this: " + ChatColor.RED
												+ message + ".");
									}
								}

								isDealtWith = true;
							} else {
								Logger.getLogger("Minecraft")
										.info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
							}
						}
					}

					// URL handling never blocks the message: it can only rewrite periods, and when
					// that option is off it just logs.
					if (NukePublicMethods.checkForURL(message)) {
						if (!sender.hasPermission("nukechat.freeurl")) {
							if (NukeChat.replace_periods_player) {
								message = NukePublicMethods.replacePeriodsMessage(message);
							} else {
								Logger.getLogger("Minecraft")
										.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
							}
						}
					}

					if (!isDealtWith) {
						// In the console branch nothing is sent to a recipient; the message is
						// written to the Minecraft logger with the console as the "me" side.
						Logger.getLogger("Minecraft").info(NukeChat.colorconverter.get(privateMessageColor) + "["
								+ senderName + " -> me]: " + message);
						sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> " + recieverName
								+ "]: " + message);
						// Both directions are written, so the console entry points back to this
						// player and this player's next /r targets the console again.
						NukeChat.replydata.put(recieverName, senderName);
						NukeChat.replydata.put(senderName, recieverName);
						// Every online player with nukechat.spychat who is also listed in
						// active_spychatters gets a copy, including the sender when they qualify.
						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							if (players.hasPermission("nukechat.spychat")
									&& NukeChat.active_spychatters.contains(playersName)) {
								players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "["
										+ senderName + " -> " + recieverName + "]: " + message);
							}
						}
					}
				}
			} else {

				// A stored partner may be a player name or a nickname; the nickname map is
				// searched by value to tell them apart.
				if (recieverName != null) {

					// The partner is the stored name, which is resolved when it is a nickname.
					if (NukeChat.nicknamedata.containsValue(recieverName)) {
						// Takes the first entry whose value equals the stored name and uses its
						// key for the player lookup; the get() on the Optional relies on
						// containsValue having just found a match.
						String nicknamedPlayer = NukeChat.nicknamedata.entrySet().stream().filter(e -> e.getValue().equals(recieverName)).findFirst().get().getKey();
						realOrNot = Bukkit.getOfflinePlayer(nicknamedPlayer);
					} else {
						// A name not found among the nickname values is looked up directly as a
						// player name.
						realOrNot = Bukkit.getOfflinePlayer(recieverName);
					}

					if (realOrNot != null) {
						// An offline partner gets the "not online" reply, and replydata keeps its
						// old entry so the same /r can be tried again later.
						if (realOrNot.isOnline()) {
							// pReciever is the resolved player, while recieverName, possibly a
							// nickname, is what the sender and spies see in the formatted lines.
							Player pReciever = realOrNot.getPlayer();
							if (sender.hasPermission("nukechat.message")) {

								// The four filters below repeat the console branch one for one,
								// with the same order and the same first-enabled-action rule; a
								// change to one set of rules has to be made in both places.
								if (NukePublicMethods.checkForSwear(message)) {
									if (!sender.hasPermission("nukechat.freeswear")) {
										if (NukeChat.swear_kick) {
											player.kickPlayer(NukeChat.swear_kick_message);
											isDealtWith = true;
											NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
											NukeChat.kicklogger.save();
											for (Player players : Bukkit.getServer().getOnlinePlayers()) {
												if (players.hasPermission("nukechat.notify")) {
													players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
															+ "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW
															+ " Player " + senderName + " kicked for swearing.");
												}
											}
										} else if (NukeChat.swear_warn) {
											player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
													+ ChatColor.RED + "]:" + ChatColor.RED
													+ NukeChat.swear_warn_message);
											isDealtWith = true;
										} else if (NukeChat.swear_replace_word) {
											message = NukePublicMethods.replaceSwearWord(message);
										} else if (NukeChat.swear_fine) {
											EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName,
													NukeChat.swear_fine_cost.intValue());
											if (r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
														+ ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $"
														+ NukeChat.swear_fine_cost + " for swearing.");
											}
											isDealtWith = true;
										} else {
											Logger.getLogger("Minecraft")
													.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
										}
									}
								}

								if (NukePublicMethods.checkForCaps(message)) {
									if (!sender.hasPermission("nukechat.freecaps")) {
										if (NukeChat.caps_kick) {
											player.kickPlayer(NukeChat.caps_kick_message);
											NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
											NukeChat.kicklogger.save();
											for (Player players : Bukkit.getServer().getOnlinePlayers()) {
												if (players.hasPermission("nukechat.notify")) {
													players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
															+ "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW
															+ " Player " + senderName
															+ " kicked for using caps/symbols.");
												}
											}
											isDealtWith = true;
										} else if (NukeChat.caps_warn) {
											player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
													+ ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
											isDealtWith = true;
										} else if (NukeChat.caps_reduce_message) {
											message = NukePublicMethods.reduceCapsMessage(message);
										} else if (NukeChat.caps_fine) {
											EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(),
													NukeChat.caps_fine_cost.intValue());
											if (r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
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
								}

								if (NukePublicMethods.checkForAdvertisement(message)) {
									if (!sender.hasPermission("nukechat.freeadvertise")) {
										if (NukeChat.advertise_kick) {
											player.kickPlayer(NukeChat.advertise_kick_message);
											NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
											NukeChat.kicklogger.save();
											for (Player players : Bukkit.getServer().getOnlinePlayers()) {
												if (players.hasPermission("nukechat.notify")) {
													players.sendMessage(ChatColor.RED
															+ "["
															+ ChatColor.AQUA
															+ "NukeChat"
															+ ChatColor.RED
															+ "]:"
															+ ChatColor.YELLOW
															+ " Player "
															+ senderName
															+ " kicked for advertising. Tried to advertise this: "
															+ ChatColor.RED + message + ".");
												}
											}
											isDealtWith = true;
										} else if (NukeChat.advertise_warn) {
											player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
													+ ChatColor.RED + "]: " + NukeChat.advertise_warn_message);
											for (Player players : Bukkit.getServer().getOnlinePlayers()) {
												if (players.hasPermission("nukechat.notify")) {
													players.sendMessage(ChatColor.RED
															+ "["
															+ ChatColor.AQUA
															+ "NukeChat"
															+ ChatColor.RED
															+ "]:"
															+ ChatColor.YELLOW
															+ " Player "
															+ senderName
															+ " warned for advertising. Tried to advertise this: "
															+ ChatColor.RED + message + ".");
												}
											}
											isDealtWith = true;
										} else if (NukeChat.advertise_fine) {
											EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(),
													NukeChat.advertise_fine_cost.intValue());
											if (r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat"
														+ ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $"
														+ NukeChat.advertise_fine_cost + " for advertising.");
											}

											for (Player players : Bukkit.getServer().getOnlinePlayers()) {
												if (players.hasPermission("nukechat.notify")) {
													players.sendMessage(ChatColor.RED
															+ "["
															+ ChatColor.AQUA
															+ "NukeChat"
															+ ChatColor.RED
															+ "]:"
															+ ChatColor.YELLOW
															+ " Player "
															+ senderName
															+ " fined for advertising. Tried to advertise this: "
															+ ChatColor.RED + message + ".");
												}
											}

											isDealtWith = true;
										} else {
											Logger.getLogger("Minecraft")
													.info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
										}
									}
								}

								if (NukePublicMethods.checkForURL(message)) {
									if (!sender.hasPermission("nukechat.freeurl")) {
										if (NukeChat.replace_periods_player) {
											message = NukePublicMethods.replacePeriodsMessage(message);
										} else {
											Logger.getLogger("Minecraft")
													.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
										}
									}
								}

								// Delivered lines show the stored partner name, so a nickname
								// appears as that nickname in the sender's echo and in spy copies.
								if (!isDealtWith) {
									pReciever.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "["
											+ senderName + " -> me]: " + message);
									sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> "
											+ recieverName + "]: " + message);
									// Both directions are written so that either side's next /r
									// targets the other.
									NukeChat.replydata.put(recieverName, senderName);
									NukeChat.replydata.put(senderName, recieverName);
									for (Player players : Bukkit.getOnlinePlayers()) {
										String playersName = players.getName();
										if (players.hasPermission("nukechat.spychat")
												&& NukeChat.active_spychatters.contains(playersName)) {
											players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "["
													+ senderName + " -> " + recieverName + "]: " + message);
										}
									}
								}
							}
						} else {
							// The name shown is the stored partner name, which may be a nickname.
							sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]: Player " + recieverName + " is not online!");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
								+ "]: Player " + recieverName + " doesnt exist in our database!");
					}
				} else {
					// Reached when replydata has no entry for this player's name.
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
							+ "]: There is nobody to reply to!");
				}
			}
		}

		// Returning true keeps Bukkit from also sending the command's usage text from the plugin
		// description, on every path.
		return true;
	}
}
