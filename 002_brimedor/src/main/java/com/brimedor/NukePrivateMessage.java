/*
 * Decides how a player's private message is delivered. The /msg handler checks the sender,
 * recipient and permission, then hands the joined text to filterMessage. filterMessage applies the
 * swear, caps and advertisement rules and may kick, warn or fine the sender. Its boolean result,
 * together with the static NukeChat.isDealtWith flag it sets, tells onCommand whether to send the
 * text unchanged, send a rewritten copy, or drop it. The check methods at the end are pure string
 * tests shared by both paths. Recipient and sender, plus any active spy-chatters, each get a copy
 * of whatever is delivered.
 */
package com.brimedor;

import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registered as the command executor for the private message command; it keeps no instance state,
 * and every setting and shared map is read from static NukeChat fields.
 */
public class NukePrivateMessage implements CommandExecutor {

	/**
	 * Handles the private message command.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// A recipient name alone is not enough, so zero or one argument only prints the usage
		// line.
		if (args.length == 0) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage /msg username message");
		} else if (args.length == 1) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /msg username message");
		} else {
			// These three settings are read once per command; the rewriting branch below relies on
			// them matching what filterMessage saw.
			final boolean swearReplaceWord = NukeChat.swear_replace_word;
			final boolean capsReduceMessage = NukeChat.caps_reduce_message;
			final String privateMessageColor = NukeChat.private_message_color;

			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			Player player = (Player) sender;
			String senderName = player.getName();
			// The recipient is looked up by the first argument, and delivery needs that player to
			// be online right now.
			OfflinePlayer realOrNot = Bukkit.getOfflinePlayer(args[0]);
			if (realOrNot != null) {
				if (realOrNot.isOnline()) {
					Player pReciever = realOrNot.getPlayer();
					String recieverName = pReciever.getName();
					// A sender without nukechat.message gets no reply at all, and nothing is sent.
					if (player.hasPermission("nukechat.message")) {
						String message = "";

						// Words from the second argument onward are joined with a trailing space
						// each, so "/msg bob hi there" gives "hi there ", and the text is never
						// empty here.
						for (int i = 1; i < args.length; i++) {
							message += args[i] + " ";
						}
						// False means no rule applies or the sender is exempt, so the text goes
						// out exactly as typed.
						if (!filterMessage(player, message)) {
							pReciever.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> me]: " + message);
							sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> " + recieverName + "]: " + message);
							// Both directions are stored so that either player can answer the
							// other through the reply data.
							NukeChat.replydata.put(recieverName, senderName);
							NukeChat.replydata.put(senderName, recieverName);
							// Online players need both the spychat permission and an entry in
							// active_spychatters to receive a copy.
							for (final Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								if (players.hasPermission("nukechat.spychat")) {
									if (NukeChat.active_spychatters.contains(playersName)) {
										players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> "
												+ recieverName + "]: " + message);
									}
								}
							}
						} else {
							// Set by filterMessage when it already kicked, warned or fined the
							// sender; in that case the message is not delivered.
							if (!NukeChat.isDealtWith) {
								if (checkSwear(message)) {
									if (swearReplaceWord) {
										if (!player.hasPermission("nukechat.freeswear")) {
											// Each blacklisted substring is masked with stars of
											// the same length, so a four-letter word becomes
											// "****".
											for (String word : NukeChat.blacklist) {
												if (message.contains(word)) {
													String replacement = StringUtils.repeat("*", word.length());
													message = message.replace(word, replacement);
												}
											}
										}
									}
								}
								if (checkCaps(message)) {
									if (capsReduceMessage) {
										if (!player.hasPermission("nukechat.freecaps")) {
											// The whole message is lowered, not only the capital
											// letters that triggered the check.
											message = message.toLowerCase();
										}
									}
								}
								if (checkForURL(message)) {
									if (!player.hasPermission("nukechat.freeurl")) {
										message = message.replace(".", "");
									}
								}
								pReciever.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> me]: " + message);
								sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> " + recieverName + "]: " + message);
								NukeChat.replydata.put(recieverName, senderName);
								NukeChat.replydata.put(senderName, recieverName);
								for (final Player players : Bukkit.getOnlinePlayers()) {
									String playersName = players.getName();
									if (players.hasPermission("nukechat.spychat")) {
										if (NukeChat.active_spychatters.contains(playersName)) {
											players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> "
													+ recieverName + "]: " + message);
										}
									}
								}
							}
							// The flag is static and shared, so it is cleared here after use;
							// filterMessage also clears it on entry.
							NukeChat.isDealtWith = false;
						}
					}
				} else {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + args[0] + " is not online!");
				}
			} else {
				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + args[0] + " doesn't exist!");
			}
		}

		// Every path returns false, including successful delivery.
		return false;
	}

	/**
	 * Returns true when the message breaks a rule and the sender lacks the matching free
	 * permission; isDealtWith is set only when the penalty itself disposes of the message (kick,
	 * warn or fine), while replace and reduce leave it false so the caller rewrites and sends the
	 * text.
	 */
	public boolean filterMessage(final Player player, String message) {
		NukeChat.isDealtWith = false;
		final String playerName = player.getName();
		final boolean swearKick = NukeChat.swear_kick;
		final boolean swearWarn = NukeChat.swear_warn;
		final boolean swearReplaceWord = NukeChat.swear_replace_word;
		final boolean swearFine = NukeChat.swear_fine;

		final boolean capsKick = NukeChat.caps_kick;
		final boolean capsWarn = NukeChat.caps_warn;
		final boolean capsReduceMessage = NukeChat.caps_reduce_message;
		final boolean capsFine = NukeChat.caps_fine;

		final boolean advertisementKick = NukeChat.advertise_kick;
		final boolean advertisementWarn = NukeChat.advertise_warn;
		final boolean advertisementFine = NukeChat.advertise_fine;

		final String swearKickMessage = NukeChat.swear_kick_message;
		final String capsKickMessage = NukeChat.caps_kick_message;
		final String advertisementKickMessage = NukeChat.advertise_kick_message;
		
		final String swearWarnMessage = NukeChat.swear_warn_message;
		final String capsWarnMessage = NukeChat.caps_warn_message;
		final String advertisementWarnMessage = NukeChat.advertise_warn_message;

		// Categories are tried in order, swearing, then caps, then advertising, and only the first
		// one that matches is acted on.
		if (checkSwear(message)) {// Check for swearing
			// Within a category, kick beats warn, which beats replace or reduce, which beats fine;
			// only the first enabled option runs.
			if (swearKick) {
				if (!player.hasPermission("nukechat.freeswear")) {
					player.kickPlayer(swearKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + playerName + " is kicked for swearing.");
						}
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (swearWarn) {
				if (!player.hasPermission("nukechat.freeswear")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");

					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (swearReplaceWord) {
				// Returning true without setting isDealtWith sends onCommand to its rewriting
				// branch, which masks the words.
				if (!player.hasPermission("nukechat.freeswear")) {
					return true;

				} else {
					return false;
				}
			} else if (swearFine) {
				if (!player.hasPermission("nukechat.freeswear")) {
					// The configured cost is cut to a whole number, so 10.75 withdraws 10.
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
					}
					// The message is withheld whether or not the withdrawal succeeded; only the
					// notice depends on success.
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else {
				// With no swear action enabled, the message passes through unfiltered and the
				// setting state is logged.
				Logger.getLogger("Minecraft").info(
						"[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		} else if (checkCaps(message)) {
			if (capsKick) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.kickPlayer(capsKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
					NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW
									+ " Player " + playerName + " is kicked for using caps.");
						}
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (capsWarn) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (capsReduceMessage) {
				if (!player.hasPermission("nukechat.freecaps")) {
					// As with swear replacement, true without the flag leads onCommand to
					// lower-case the text before sending.
					return true;

				} else {
					return false;
				}
			} else if (capsFine) {
				if (!player.hasPermission("nukechat.freecaps")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else {
				Logger.getLogger("Minecraft").info(
						"[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		} else if (checkAdvertisement(message)) {
			if (advertisementKick) {
				if (!player.hasPermission("nukechat.freeadvertise")) {

					player.kickPlayer(advertisementKickMessage);
					NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
					NukeChat.kicklogger.save();

					for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
						// Advertising notices go to holders of nukeadvertiser.notify, not the
						// nukechat.notify permission used above.
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player "
									+ playerName + " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (advertisementWarn) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnMessage);

					for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player "
									+ playerName + " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else if (advertisementFine) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED
								+ "You have been fined $" + NukeChat.advertise_fine_cost + " for trying to advertise.");
					}
					for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player "
									+ playerName + " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					NukeChat.isDealtWith = true;
					return true;
				} else {
					return false;
				}
			} else {
				// With no advertising action enabled, control falls out of this chain and reaches
				// the URL check below.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}
		// Reached only when no category matched or advertising had no action; a URL from a
		// non-exempt sender returns true so the caller strips its dots.
		if (checkForURL(message)) {
			if (!player.hasPermission("nukechat.freeurl")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Checks the chat message and detects swear words. A blacklisted word
	 * counts unless every whitelisted word is also in the message.
	 * </p>
	 * 
	 * @param message
	 * @return True or false depending on the message.
	 */
	public boolean checkSwear(String message) {
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;

		// A blacklisted word counts on any case-sensitive substring match outside the
		// whitelisted words.
		for (String words : blacklist) {
			if (message.contains(words)) {
				// With whitelist entries present, whitelisted words are cut from a copy before
				// testing again; with blacklist "ass" and whitelist "class", "class act" becomes "
				// act", which has no match, so the loop moves on.
				if (containsNonNull(whitelist)) {
					String unwhitelisted = message;
					for (String white : whitelist) {
						if (message.contains(white)) {
							unwhitelisted = unwhitelisted.replace(white, "");
						}
					}
					if (unwhitelisted.contains(words)) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return True if the list has at least one non-null element.
	 */
	public boolean containsNonNull(List<String> list) {
		// A null or all-null list counts as empty, so swear detection then ignores the whitelist.
		if (list != null) {
			for (String element : list)
				if (element != null) {
					return true;
				}
		}
		return false;
	}

	/**
	 * <p>
	 * Check if the message contains a lot of caps.
	 * </p>
	 * 
	 * @param message
	 * @return True or false value depending on the message.
	 */
	public boolean checkCaps(String message) {
		int caps = 0;
		int symbols = 0;
		double percent_caps = 0;
		// Start the loop to detect the captial letters.
		for (int i = 0; i < message.length(); i++) {
			int value = message.charAt(i);
			// Only ASCII A to Z count as capitals; accented capitals and other characters count
			// toward the length alone.
			if ((value >= 65) && (value <= 90)) {
				caps++;
			}
			if ((value >= 33) && (value <= 64)) {
				symbols++;
			}
		}
		// Spaces count toward the length: "HELLO there " gives 5/12, about 0.42, which passes,
		// while "HELLO THERE " gives 10/12, about 0.83, which is flagged. An empty string gives
		// NaN, which is never above the limit.
		percent_caps = (double) caps / message.length();
		if (percent_caps > .55) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * The advertising detection system.
	 * </p>
	 * <p>
	 * Checks the message to see if it fits the format of an IP/DNS name.
	 * </p>
	 * 
	 * @param message
	 * @return True if advertising, False if not.
	 */
	public boolean checkAdvertisement(String message) {
		// A message counts as advertising if either the IP test or the domain test finds a match
		// anywhere in it.
		if (!(checkForIp(message) || checkForDomain(message))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * <p>
	 * Check if an IP exists in the message.
	 * </p>
	 * 
	 * @param text
	 * @return True = Contains ip, False = Does NOT contain ip
	 */
	public boolean checkForIp(String text) {
		String IPADDRESS_PATTERN = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * <p>
	 * Check if a domain exists in the message.
	 * </p>
	 * 
	 * @param text
	 * @return True = Contains domain, False = Does NOT contain domain
	 */
	public boolean checkForDomain(String text) {
		// A word character is needed on each side of the match, so "example.com" matches but
		// "a.co" does not.
		String FULLDOMAIN_PATTERN = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		Pattern pattern = Pattern.compile(FULLDOMAIN_PATTERN);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Check if a URL exists in the message.
	 * </p>
	 * 
	 * @param text
	 * @return True = Contains url, False = Does NOT contain url
	 */
	public boolean checkForURL(String text) {
		String FULLDOMAIN_PATTERN = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		Pattern pattern = Pattern.compile(FULLDOMAIN_PATTERN);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}
}
