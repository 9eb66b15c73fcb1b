/*
 * Runs the staff chat command: a player with the staff permission types a message, which is joined
 * from the command arguments, screened for swearing, caps and advertising, and relayed to staff
 * players in worlds where the staff channel is enabled. onCommand drives the flow. It asks
 * filterMessage whether the message needs handling, and filterMessage uses the check methods to
 * detect each kind of problem. The two methods share the static NukeChat.isDealtWith flag.
 * filterMessage must run before onCommand reads the flag, because the flag decides whether a
 * flagged message is dropped or rewritten and sent. Settings, lists and the chat and economy
 * services are all read from static fields of NukeChat.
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
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Keeps no state of its own; every call reads NukeChat's static fields afresh, so changes to those
 * fields take effect on the next command.
 */
public class NukeStaffChannel implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// A sender without the staff permission gets no reply at all and falls through to the
		// final return.
		if (sender.hasPermission("nukechat.staff")) {
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			Player player = (Player) sender;
			String senderName = player.getName();
			String senderWorld = player.getWorld().getName();
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			boolean swearReplaceWord = NukeChat.swear_replace_word;
			boolean capsReduceMessage = NukeChat.caps_reduce_message;
			boolean replacePeriods = NukeChat.replace_periods_player;
			String color = NukeChat.staff_color.toLowerCase();
			// Each argument is followed by one space, so args {"hi","all"} give "hi all " with a
			// trailing space; with no arguments the message stays empty.
			String message = "";
			for (int i = 0; i < args.length; i++) {
				message += args[i] + " ";
			}
			// The channel check uses the raw world name; the renaming below only changes the text
			// shown for %World%.
			if (NukeChat.staff_active_worlds.contains(senderWorld)) {
				if (senderWorld.equalsIgnoreCase("world_nether")) {
					senderWorld = "Nether";
				}
				if (senderWorld.equalsIgnoreCase("world_the_end")) {
					senderWorld = "TheEnd";
				}
				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);
				// replace copies '$' and '\' in these values as plain text.
				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
				// Nicknames are looked up by player name and have their '&' color codes
				// translated, while the plain name is inserted as is.
				if (NukeChat.nicknamedata.containsKey(senderName)) {
					String nickName = NukeChat.nicknamedata.get(senderName);
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				} else {
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				// Removes every literal "[]" pair, so "[%Prefix%]" with an empty prefix becomes ""
				// because the prefix was already filled in above.
				chatFormat = chatFormat.replace("[]", "");
				if (!NukeChat.faction_installed) {
					chatFormat = chatFormat.replace("%FactionTag%", "");
				}
				// After a kick, warning or fine the message is not sent; after a replace or reduce
				// option it is rewritten below and sent.
				if (filterMessage(player, message)) {
					// isDealtWith is a shared static flag that filterMessage sets for a kick,
					// warning or fine and clears for a replace or reduce option.
					if (!NukeChat.isDealtWith) {
						// Each rewrite has its own check, setting and exemption, so one message
						// can get several rewrites, e.g. a blacklisted word starred and then the
						// whole text lowercased for caps; starring runs first, so it changes the
						// caps ratio that checkCaps sees.
						if (checkSwear(message) && swearReplaceWord && !player.hasPermission("nukechat.freeswear")) {
							List<String> blacklist = NukeChat.blacklist;
							for (String word : blacklist) {
								// The lowercased message is tested, matching how checkSwear
								// compares, before the case-insensitive replace runs.
								if (message.toLowerCase().contains(word)) {
									// One asterisk per character, e.g. a four-letter word becomes
									// "****", in any case.
									String replacement = StringUtils.repeat("*", word.length());
									message = message.replaceAll("(?i)" + word, replacement);
								}
							}
						}
						if (checkCaps(message) && capsReduceMessage && !player.hasPermission("nukechat.freecaps")) {
							// The whole message is lowercased, not just the capitalised words.
							message = message.toLowerCase();
						}
						if (checkForURL(message) && replacePeriods && !player.hasPermission("nukechat.freeurl")) {
							message = message.replace(".", "");
						}
					}
					if (NukeChat.isDealtWith) {
						return false;
					}
				}
				// The mute check comes after filtering, so a muted player can still be warned,
				// kicked or fined for the attempted message before being told they are muted.
				if (!NukeChat.mutedlist.contains(player.getName())) {
					// Only players with the color permission get '&' codes in their message
					// translated, after the blocked codes are stripped.
					if (player.hasPermission("nukechat.color")) {
						List<String> blockedList = NukeChat.blocked_color_codes;
						for (String code : blockedList) {
							if (message.contains(code)) {
								// replaceAll reads each blocked code as a regular expression, not
								// as literal text.
								message = message.replaceAll(code, "");
							}
						}
						// Recipients must be online, be in a world where the staff channel is
						// active, and have their name in the staff list; the sender gets a copy
						// only under the same conditions.
						for (Player players : Bukkit.getOnlinePlayers()) {
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.staff_active_worlds.contains(worldName)) {
								if (NukeChat.staff.contains(playersName)) {
									// After the first recipient the placeholders are already
									// replaced, so later calls change nothing and every recipient
									// gets the same line.
									channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Staff");
									// The channel color is put before the format and again before
									// the message, so the message text starts in the channel
									// color.
									players.sendMessage(NukeChat.colorconverter.get(color)+ channelFormat
											+ NukeChat.colorconverter.get(color)+ ChatColor.translateAlternateColorCodes('&', message));
								}
							}
						}
						return false;
					}
					// Without the color permission the message is sent as typed, with '&' codes
					// left as literal text.
					for (Player players : Bukkit.getOnlinePlayers()) {
						String playersName = players.getName();
						String worldName = players.getWorld().getName();
						if (NukeChat.staff_active_worlds.contains(worldName)) {
							if (NukeChat.staff.contains(playersName)) {
								channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
								channelFormat = channelFormat.replace("%ChannelName%", "Staff");
								players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat
										+ NukeChat.colorconverter.get(color) + message);
							}
						}
					}
					return false;
				} else {
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					return false;
				}
			} else {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel "+ NukeChat.colorconverter.get(color) + "Staff" + ChatColor.RED + " is not enabled in this world!");
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks swearing, then caps, then advertising, and the first category that matches decides
	 * the result, even when the player is exempt from it. Within a category the first enabled
	 * option in the order kick, warn, replace or reduce, fine is applied. Returns true when
	 * onCommand must act, and false for exempt players, when no option is enabled, or when nothing
	 * matches.
	 */
	public boolean filterMessage(Player player, String message) {
		String playerName = player.getName();
		boolean swearKick = NukeChat.swear_kick;
		boolean swearWarn = NukeChat.swear_warn;
		boolean swearReplaceWord = NukeChat.swear_replace_word;
		boolean swearFine = NukeChat.swear_fine;
		boolean capsKick = NukeChat.caps_kick;
		boolean capsWarn = NukeChat.caps_warn;
		boolean capsReduceMessage = NukeChat.caps_reduce_message;
		boolean capsFine = NukeChat.caps_fine;
		boolean advertisementKick = NukeChat.advertise_kick;
		boolean advertisementWarn = NukeChat.advertise_warn;
		boolean advertisementFine = NukeChat.advertise_fine;
		String swearKickMessage = NukeChat.swear_kick_message;
		String capsKickMessage = NukeChat.caps_kick_message;
		String advertisementKickMessage = NukeChat.advertise_kick_message;
		String swearWarnMessage = NukeChat.swear_warn_message;
		String capsWarnMessage = NukeChat.caps_warn_message;
		String advertisementWarnMessage = NukeChat.advertise_warn_message;
		// Taken as dealt with (a kick, warning or fine) unless a replace or reduce option applies;
		// read only when this returns true.
		NukeChat.isDealtWith = true;
		// Every branch of this block returns, so once a swear is found the caps and advertising
		// checks never run for that message.
		if (checkSwear(message)) {
			if (swearKick) {
				if (!player.hasPermission("nukechat.freeswear")) {
					player.kickPlayer(swearKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					// Each kick is appended to the kick log and saved straight away.
					NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName
									+ " is kicked for swearing.");
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (swearWarn) {
				if (!player.hasPermission("nukechat.freeswear")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
					return true;
				} else {
					return false;
				}
			} else if (swearReplaceWord) {
				if (!player.hasPermission("nukechat.freeswear")) {
					// One of only two places that clear the flag, telling onCommand to rewrite the
					// message instead of dropping it.
					NukeChat.isDealtWith = false;
					return true;
				} else {
					return false;
				}
			} else if (swearFine) {
				if (!player.hasPermission("nukechat.freeswear")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $"
								+ NukeChat.swear_fine_cost + " for swearing.");
					}
					// Returns true whether or not the withdrawal succeeded, so the message is
					// blocked even when the player cannot pay; only the fine notice depends on
					// success.
					return true;
				} else {
					return false;
				}
			} else {
				// With no swear option enabled the message is let through, and this line is logged
				// each time a swear is found.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		if (checkCaps(message)) {
			if (capsKick) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.kickPlayer(capsKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
					NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName
									+ " is kicked for using caps.");
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (capsWarn) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					return true;
				} else {
					return false;
				}
			} else if (capsReduceMessage) {
				if (!player.hasPermission("nukechat.freecaps")) {
					// Like the swear replace branch, this clears the flag so onCommand lowercases
					// the message and sends it.
					NukeChat.isDealtWith = false;
					return true;
				} else {
					return false;
				}
			} else if (capsFine) {
				if (!player.hasPermission("nukechat.freecaps")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $"
								+ NukeChat.caps_fine_cost + " for using caps.");
					}
					return true;
				} else {
					return false;
				}
			} else {
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		// Advertising has no rewrite option, so a detected advertisement is either acted on here
		// or let through.
		if (checkAdvertisement(message)) {
			if (advertisementKick) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					player.kickPlayer(advertisementKickMessage);
					NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						// Advertising notices go to holders of the nukeadvertiser.notify
						// permission, not the nukechat.notify permission used for swear and caps
						// kicks.
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (advertisementWarn) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnMessage);
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (advertisementFine) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $"
								+ NukeChat.advertise_fine_cost + " for trying to advertise.");
					}
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				} else {
					return false;
				}
			} else {
				// Unlike the other categories this branch does not return, so it falls through to
				// the final return false.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}
		return false;
	}

	/**
	 * The message is lowercased but the blacklist words are not, so only lowercase entries can
	 * match. Matching is by substring, and a blacklisted word counts only where it stands outside
	 * every whitelisted word.
	 */
	public boolean checkSwear(String message) {
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;
		message = message.toLowerCase();
		for (String blockedWord : blacklist) {
			if (message.contains(blockedWord)) {
				// With a null or all-null whitelist, any blacklisted substring counts at once.
				if (containsNonNull(whitelist)) {
					String unwhitelisted = message;
					for (String unblockedWord : whitelist) {
						if (message.contains(unblockedWord)) {
							// E.g. blacklist "cat" and whitelist "catalog": "my catalog" becomes
							// "my ", no "cat" is left, so the loop moves on to the next
							// blacklisted word.
							unwhitelisted = unwhitelisted.replace(unblockedWord, "");
						}
					}
					if (unwhitelisted.contains(blockedWord)) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	// Returns true when the list holds at least one non-null entry.
	public boolean containsNonNull(List<String> list) {
		if (list != null) {
			for (Object obj : list) {
				if (obj != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Only ASCII 'A' to 'Z' count as caps, but the length includes spaces, digits and symbols;
	 * more than 55 percent caps returns true. "HELLO " from onCommand gives 5/6 = 0.83, which is
	 * true, and "Hi there " gives 1/9, which is false. An empty message gives 0/0 = NaN, which
	 * compares false.
	 */
	public boolean checkCaps(String message) {
		double percentCaps;
		int capsCount = 0;
		int symbolCount = 0;
		for (int x = 0; x < message.length(); x++) {
			int value = message.charAt(x);
			if (value >= 65 && value <= 90) {
				capsCount++;
			}
			if (value >= 33 && value <= 64) {
				symbolCount++;
			}
		}
		percentCaps = (double) capsCount / message.length();
		if (percentCaps > 0.55) {
			return true;
		}
		return false;
	}

	public boolean checkAdvertisement(String message) {
		// True if the message holds either a dotted IP address or a domain-like name.
		if (checkForIp(message) || checkForDomain(message))
			return true;
		else
			return false;
	}

	public boolean checkForIp(String str) {
		String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern pattern = Pattern.compile(ipPattern);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	public boolean checkForDomain(String str) {
		// A match needs a word character, one or more labels each ending in a dot, two to four
		// letters, then one more word character; e.g. "ab.com" matches as 'a', "b.", "co", 'm'.
		String domainPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		Pattern pattern = Pattern.compile(domainPattern);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	public boolean checkForURL(String str) {
		String domainPattern = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		Pattern pattern = Pattern.compile(domainPattern);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
}
