/*
 * Runs the local chat command. A player's arguments are joined into one message, which
 * filterMessage screens for swearing, caps and advertising. The message may then be rewritten and
 * is sent only to local-channel members within a radius in the same world. onCommand reads every
 * setting and list from static NukeChat fields and fills a chat format and a channel format
 * through placeholders. filterMessage passes its verdict back through the static
 * NukeChat.isDealtWith flag, so that flag is read only after filterMessage has run. The other
 * check methods test the message by counting characters, searching lists or matching regular
 * expressions.
 */
package com.brimedor;

import java.util.Iterator;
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
 * Executor for the local channel command; it keeps no fields, so each call starts from the current
 * NukeChat statics.
 */
public class NukeLocalChannel implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (sender.hasPermission("nukechat.local")) {
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			Player player = (Player) sender;
			String senderName = player.getName();
			String senderWorld = player.getWorld().getName();
			// Strings are immutable, so the replace calls below change only this local copy and
			// leave NukeChat.chat_format as configured for the next call.
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			boolean swearReplaceWord = NukeChat.swear_replace_word;
			boolean capsReduceMessage = NukeChat.caps_reduce_message;
			boolean replacePeriods = NukeChat.replace_periods_player;
			String color = NukeChat.local_color.toLowerCase();
			// Each argument is followed by one space, so ["hi","all"] gives "hi all " with a
			// trailing space, and no arguments give "".
			String message = "";
			for (int i = 0; i < args.length; i++) {
				message = message + args[i] + " ";
			}
			// The active-world test uses the raw world name, before the display renaming below, so
			// the config must list names such as "world_nether" rather than "Nether".
			if (NukeChat.local_active_worlds.contains(senderWorld)) {
				// Only the displayed %World% text changes here; the world itself and the later
				// lookups are unaffected.
				if (senderWorld.equalsIgnoreCase("world_nether")) {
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
				// A stored nickname replaces the account name and may carry & colour codes; a
				// player without one is shown by plain name.
				if ((NukeChat.nicknamedata.containsKey(senderName))) {
					String nickName = NukeChat.nicknamedata.get(senderName);
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				}
				else {
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				// Removes bracket pairs left empty by the replacements, e.g. "[%Prefix%]" with an
				// empty prefix becomes "[]" and then vanishes.
				chatFormat = chatFormat.replace("[]", "");
				if (!NukeChat.faction_installed) {
					chatFormat = chatFormat.replace("%FactionTag%", "");
				}
				// filterMessage kicks, warns or fines as a side effect, and then sets the shared
				// NukeChat.isDealtWith flag; the rewrites below run only while it is false.
				if (filterMessage(player, message)) {
					if (!NukeChat.isDealtWith) {
						// Only lowercase blacklist entries can match here, since the test compares
						// each entry against the lowercased message.
						if (checkSwear(message) && swearReplaceWord && !player.hasPermission("nukechat.freeswear")) {
							List<String> blacklist = NukeChat.blacklist;
							for (String word : blacklist) {
								if (message.toLowerCase().contains(word)) {
									// Masks with one '*' per character, so a four-letter word
									// becomes "****", in any case.
									String replacement = StringUtils.repeat("*", word.length());
									message = message.replaceAll("(?i)" + word, replacement);
								}
							}
						}
						// Lowercases the whole message, not just the capital runs that triggered
						// the check.
						if (checkCaps(message) && capsReduceMessage && !player.hasPermission("nukechat.freecaps")) {
							message = message.toLowerCase();
						}
						if (checkForURL(message) && replacePeriods && !player.hasPermission("nukechat.freeurl")) {
							message = message.replace(".","");
						}
					}
					// A kicked, warned or fined sender's message is not sent.
					if (NukeChat.isDealtWith) {
						return false;
					}
				}
				if (!NukeChat.mutedlist.contains(player.getName())) {
					// The notice goes out only when no other local member in an active world is
					// within the radius.
					boolean nobodyNear = true;
					// This first pass only decides whether the "no one near" notice is needed;
					// delivery happens in the second pass.
					for (Player players : Bukkit.getOnlinePlayers()) {
						if (players != player && NukeChat.local_active_worlds.contains(players.getWorld().getName()) && NukeChat.local.contains(players.getName()) && isInRange(player, players, NukeChat.localradius)) {
							nobodyNear = false;
						}
					}
					// Each online player is visited once: the sender's own entry takes the first
					// branch, and anyone else must be within localradius in the same world.
					for (Player players : Bukkit.getOnlinePlayers()) {
						String playersName = players.getName();
						String worldName = players.getWorld().getName();
						int radius = NukeChat.localradius;
						// Both the sender's own loop entry and a server with only the sender
						// online land here. The notice goes to the sender when nobody is near, and
						// the message is still delivered to this entry's player when their world
						// is active and they are in the local list.
						if (player == players || Bukkit.getServer().getOnlinePlayers().length == 1) {
							if (nobodyNear) {
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
										+ "]: " + ChatColor.YELLOW + "There is no one near to recieve your message.");
							}
							// With nukechat.color, blocked codes are removed first and the
							// remaining & codes are translated; without it the message is sent as
							// typed, so & codes show literally.
							if (player.hasPermission("nukechat.color")) {
								List<String> blockedList = NukeChat.blocked_color_codes;
								for (String e : blockedList) {
									if (message.contains(e)) {
										message = message.replaceAll(e, "");
									}
								}
								// The receiving entry still has to be in an active world and in
								// the local list, so a sender outside that list sees the notice
								// but not their own line.
								if (NukeChat.local_active_worlds.contains(worldName) && NukeChat.local.contains(playersName)) {
									channelFormat = channelFormat.replace("%Player%",
											ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Local");
									// colorconverter is keyed by the lowercased local_color
									// setting, and its value is put in front of both the format
									// and the message text.
									players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
								}
							}
							else {
								if (NukeChat.local_active_worlds.contains(worldName) && NukeChat.local.contains(playersName)) {
									channelFormat = channelFormat.replace("%Player%",
											ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Local");
									players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color) + message);
								}
							}
						}				
						else if (isInRange(player, players, radius)) {
							if (player.hasPermission("nukechat.color")) {
								List<String> blockedList = NukeChat.blocked_color_codes;
								for (String e : blockedList) {
									if (message.contains(e)) {
										message = message.replaceAll(e, "");
									}
								}
								// Same delivery rule as the sender's branch: the recipient's world
								// must be active and the recipient must be in the local list.
								if (NukeChat.local_active_worlds.contains(worldName) && NukeChat.local.contains(playersName)) {
									channelFormat = channelFormat.replace("%Player%",
											ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Local");
									players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
								}
							}
							else {
								if (NukeChat.local_active_worlds.contains(worldName) && NukeChat.local.contains(playersName)) {
									channelFormat = channelFormat.replace("%Player%",
											ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Local");
									players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat
											+ NukeChat.colorconverter.get(color) + message);
								}
							}
						}
					}
					return false;
				}
				else {
					// Muted players are told so and nothing is delivered, even though the filter
					// has already run and may have warned or fined them.
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
							+ "You are still muted!");
					return false;
				}
			}
			else {
				// Sent when the sender's raw world name is not in local_active_worlds.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel "
						+ NukeChat.colorconverter.get(color)
						+ "Local" + ChatColor.RED + " is not enabled in this world!");
				return false;
			}
		}
		// Reached only without nukechat.local; the sender gets no message.
		return false;
	}

	/**
	 * Handles at most one category, checked in this order: swearing, then caps, then advertising.
	 * Within a category the first enabled option wins: kick, warn, replace or reduce, then fine.
	 * It returns true when an option was applied to a sender without the matching free permission.
	 * It returns false when the sender has that permission, no option is enabled, or nothing was
	 * found.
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
		if (checkSwear(message)) {
			if (swearKick) {
				if (!player.hasPermission("nukechat.freeswear")) {
					// The kick happens before the log and save, so the kick-log entry is written
					// even though the player has already left.
					player.kickPlayer(swearKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else if (swearWarn) {
				if (!player.hasPermission("nukechat.freeswear")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
							+ swearWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
					return true;
				}
				else {
					return false;
				}
			}
			else if (swearReplaceWord) {
				if (!player.hasPermission("nukechat.freeswear")) {
					// Replacing is not an act against the player, so the flag is cleared and
					// onCommand masks the words and still sends the message.
					NukeChat.isDealtWith = false;
					return true;
				}
				else {
					return false;
				}
			}
			else if (swearFine) {
				if (!player.hasPermission("nukechat.freeswear")) {
					// The fine cost is cut to an int, so a cost of 2.9 withdraws 2. The method
					// returns true whether or not the withdrawal succeeds, so the message is held
					// back either way.
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(),
							NukeChat.swear_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
								+ ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
					}
					return true;
				}
				else {
					return false;
				}
			}
			else {
				Logger.getLogger("Minecraft").info(
						"[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else if (checkCaps(message)) {
			if (capsKick) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.kickPlayer(capsKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
					NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukechat.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else if (capsWarn) {
				if (!player.hasPermission("nukechat.freecaps")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
							+ capsWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					return true;
				}
				else {
					return false;
				}
			}
			else if (capsReduceMessage) {
				if (!player.hasPermission("nukechat.freecaps")) {
					// Like the swear replace option, this clears the flag so onCommand lowercases
					// the message and delivers it.
					NukeChat.isDealtWith = false;
					return true;
				}
				else {
					return false;
				}
			}
			else if (capsFine) {
				if (!player.hasPermission("nukechat.freecaps")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(),
							NukeChat.caps_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
								+ ChatColor.RED + "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");
					}
					return true;
				}
				else {
					return false;
				}
			}
			else {
				Logger.getLogger("Minecraft").info(
						"[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else if (checkAdvertisement(message)) {
			// Advertising has no rewrite option, so every true return here leaves isDealtWith set
			// and the message is never sent.
			if (advertisementKick) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					player.kickPlayer(advertisementKickMessage);
					NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
					NukeChat.kicklogger.save();
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						// Advertising notices use the nukeadvertiser.notify permission, not the
						// nukechat.notify used for swearing and caps, and they quote the full
						// message.
						if (players.hasPermission("nukeadvertiser.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else if (advertisementWarn) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: "
							+ advertisementWarnMessage);
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}			
			else if (advertisementFine) {
				if (!player.hasPermission("nukechat.freeadvertise")) {
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(),
							NukeChat.advertise_fine_cost.intValue());
					if (response.transactionSuccess()) {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "
								+ ChatColor.RED + "You have been fined $" + NukeChat.advertise_fine_cost
								+ " for trying to advertise.");
					}
					for (Player players : Bukkit.getServer().getOnlinePlayers()) {
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED
									+ "]: " + ChatColor.YELLOW + "Player " + playerName
									+ " tried to advertise with this message: " + ChatColor.RED + message);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else {
				Logger.getLogger("Minecraft").info(
						"[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Finds a blacklist entry in the lowercased message. If the whitelist has any non-null entry,
	 * whitelisted words are cut out first. For example, with blacklist "bad" and whitelist
	 * "badge", "nice badge " is reduced to "nice  ", which no longer contains "bad". The method
	 * returns false for it.
	 */
	public boolean checkSwear(String message) {
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;
		message = message.toLowerCase();
		for (String blockedWord : blacklist) {
			if (message.contains(blockedWord)) {
				if (containsNonNull(whitelist)) {
					// The whitelisted words are taken out, so the blocked word counts only where
					// it stands outside all of them
					String unwhitelisted = message;
					for (String unblockedWord : whitelist) {
						if (message.contains(unblockedWord)) {
							unwhitelisted = unwhitelisted.replace(unblockedWord, "");
						}
					}
					// The check runs against the text with whitelisted words removed; if this
					// entry fails, the loop goes on to the next blacklist entry.
					if (unwhitelisted.contains(blockedWord)) {
						return true;
					}
				}
				else {
					return true;
				}
			}
		}      
		return false;
	}
	// Returns true if the list holds at least one non-null element
	public boolean containsNonNull(List<String> list) {
		// A null list counts the same as an empty one.
		if (list != null) {
			for (Object element : list) {
				if (element != null) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Counts ASCII capitals A to Z (codes 65 to 90) against the full length, spaces included.
	 * "HELLO " gives 5/6, about 0.83, which is over 0.55, so it returns true. An empty message
	 * gives 0/0, which is NaN, and NaN > 0.55 is false.
	 */
	public boolean checkCaps(String message) {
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
		double percentCaps = (double) capsCount / message.length();
		if (percentCaps > 0.55) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean checkAdvertisement(String message) {
		// Either an IPv4-like number group or a domain-like word is enough to count as
		// advertising.
		if (checkForIp(message) || checkForDomain(message)) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean checkForIp(String message) {
		String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern pattern = Pattern.compile(ipPattern);
		Matcher matcher = pattern.matcher(message);
		return matcher.find();
	}
	public boolean checkForDomain(String message) {
		// Needs a word character on each side of the dotted name. "abc.com" matches as 'a', then
		// "bc." for the repeated label, then "co" for the two-to-four letter ending, then 'm'.
		String domainPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		Pattern pattern = Pattern.compile(domainPattern);
		Matcher matcher = pattern.matcher(message);
		return matcher.find();
	}
	public boolean checkForURL(String message) {
		String domainPattern = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		Pattern pattern = Pattern.compile(domainPattern);
		Matcher matcher = pattern.matcher(message);
		return matcher.find();
	}
	public boolean isInRange(Player sender, Player other, int distance) {
		// The other player is read back through getPlayer before its world and location are
		// compared.
		Player otherPlayer = other.getPlayer();
		if (!sender.getWorld().equals(otherPlayer.getWorld())) {
			return false;
		}
		// Comparing squared values avoids a square root. With a radius of 50 the limit is 2500, so
		// a player 30 and 40 blocks away on two axes (squared distance 2500) is still in range.
		if (sender.getLocation().distanceSquared(otherPlayer.getLocation()) > distance * distance) {
			return false;
		}
		else {
			return true;
		}
	}
}
