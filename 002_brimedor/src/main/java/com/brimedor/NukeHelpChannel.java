/*
 * Handles the HelpMe chat channel command: a player's arguments are joined into one message, run
 * once through a filter that may kick, warn or fine the sender, and then delivered to each online
 * player listed in NukeChat.helpme. The filter and the delivery both read shared static settings
 * and state on NukeChat. This includes the isDealtWith flag, which filterMessage sets and
 * onCommand reads right after the call, so the two must run in that order. When the filter reports
 * a replace or reduce option instead of a punishment, onCommand rewrites the message itself with
 * checkSwear, checkCaps and checkForURL before sending it.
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

public class NukeHelpChannel implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The configured channel color name is lowercased because it is the key into
		// colorconverter for every channel-colored piece of text below.
		String color = NukeChat.helpme_color.toLowerCase();
		
		// Without nukechat.helpme the sender only gets the refusal at the end, and nothing is
		// filtered or sent.
		if (sender.hasPermission("nukechat.helpme")) {
		// The console and other non-player senders are refused, as they cannot be cast to Player.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
			return false;
		}
		Player player = (Player) sender;
		String playerName = player.getName();
		String channelFormat = NukeChat.channel_format; 
		String chatFormat = NukeChat.chat_format;
		String world = player.getWorld().getName();
		
		boolean swearReplaceWord = NukeChat.swear_replace_word;
		boolean capsReduceMessage = NukeChat.caps_reduce_message;
		
		// Active worlds are matched against the lowercased world name, so list entries must be
		// lowercase for a world to qualify.
		if (NukeChat.helpme_active_worlds.contains(world.toLowerCase())) {
		String message = "";

		// Each argument is followed by a space, so the message keeps a trailing space: arguments
		// "hi" and "all" give "hi all ", and no arguments give an empty string.
		for (int i = 0; i < args.length; i++) {
			message += args[i] + " ";
		}

		// The filter runs once for the message, so the sender is kicked, warned or fined once.
		boolean filtered = filterMessage(player, message);
		// A kick, warning or fine stops the message.
		if (filtered && NukeChat.isDealtWith) {
			return false;
		}
		// Recipients are the online players whose names are in NukeChat.helpme; the sender sees
		// the message only if listed there too.
		for (Player players: Bukkit.getServer().getOnlinePlayers()) {
			String playersName = players.getName();
			if (NukeChat.helpme.contains(playersName)) {

				// The two default dimension folders are shown under shorter names; any other world
				// name is used as it is.
				if (world.equalsIgnoreCase("world_nether")) {
					world = "Nether";
				}

				if (world.equalsIgnoreCase("world_the_end")) {
					world = "TheEnd";
				}

				// Prefix, suffix, world and name placeholders all describe the sender, not the
				// recipient being looped over.
				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);

				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));

				if (NukeChat.nicknamedata.containsKey(playerName)) {
					String nickname = NukeChat.nicknamedata.get(playerName);
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickname));	
				}else{
					chatFormat = chatFormat.replace("%Player%", playerName);
				}
				
				chatFormat = chatFormat.replace("[]", "");
				
				// When no faction plugin is flagged, the faction tag placeholder is cleared rather
				// than left visible.
				if (NukeChat.faction_installed == false) {
				chatFormat = chatFormat.replace("%FactionTag%", "");		
				}
				
				// The mute check uses the sender's name; a muted sender gets the notice instead of
				// the message being delivered.
				if (!NukeChat.mutedlist.contains(player.getName())) {

				// Players with nukechat.color get their & codes translated after blocked codes are
				// removed; in the other branch the message is sent with & codes left as typed.
				if (player.hasPermission("nukechat.color")) {

					List<String> blockedList = NukeChat.blocked_color_codes;
					for (String e: blockedList) {
						if (message.contains(e)) {
							// Each blocked entry is used as a regular expression by replaceAll, so
							// every match is removed, not only the first.
							message = message.replaceAll(e, "");
						}
					}

					// A true result here is a replace or reduce option: the message is rewritten
					// below and sent.
					if (!filtered) {
					channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
					channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
					players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
					}else{

						// Only a configured replace option rewrites swear words; holders of
						// nukechat.freeswear keep them as typed.
						if (checkSwear(message)) {
							if (swearReplaceWord) {

								if (player.hasPermission("nukechat.freeswear")) {

								}else{

									List<String> blacklist = NukeChat.blacklist;
									for (String word : blacklist) {
										if (message.contains(word)) {
											// Each blacklisted word becomes stars of the same
											// length, so a three-letter word becomes "***".
											String replacement = StringUtils.repeat("*", word.length());
											message = message.replaceAll(word, replacement);
										}
									}
								}

							}
						}

						// Caps are judged again on the current text, and reduction lowercases the
						// whole message, so "HELLO world " becomes "hello world ".
						if (checkCaps(message)) {
							if (capsReduceMessage) {

								if (player.hasPermission("nukechat.freecaps")) {
									
								}else{
									message = message.toLowerCase();
								}
							}
						}

						if (checkForURL(message)) {
							if (!player.hasPermission("nukechat.freeurl")) {
								message = message.replace(".", "");
							}
						}

					channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
					channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
					players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));	
					}
				}else{

					// This branch repeats the same rewrites but sends the message without
					// translating & codes.
					if (!filtered) {
					channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
					channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
					players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
					}else{

						if (checkSwear(message)) {
							if (swearReplaceWord) {

								if (player.hasPermission("nukechat.freeswear")) {
									
								}else{

									List<String> blacklist = NukeChat.blacklist;
									for (String word : blacklist) {
										if (message.contains(word)) {
											String replacement = StringUtils.repeat("*", word.length());
											message = message.replaceAll(word, replacement);
										}
									}
								}

							}
						}

						if (checkCaps(message)) {
							if (capsReduceMessage) {

								if (player.hasPermission("nukechat.freecaps")) {
									
								}else{
									message = message.toLowerCase();
								}
							}
						}

						if (checkForURL(message)) {
							if (!player.hasPermission("nukechat.freeurl")) {
								message = message.replace(".", "");
							}
						}

					channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
					channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
					players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
					}
				}
				}else{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
				}
				
			}
		}
		}else{
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel " + NukeChat.colorconverter.get(color) + "HelpMe" + ChatColor.RED + " is not enabled in this world!");
		}

	}else{
		sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You do not have permission to chat in " + NukeChat.colorconverter.get(color) + "HelpMe" + ChatColor.RED + " channel!");
	}
		return false;
	}
	
	/**
	 * Checks the swear, caps and advertisement rules in that order and applies the configured
	 * action for the first category that matches; later categories are not checked once one
	 * matches. Within a category the options rank kick, warn, replace or reduce, then fine, and
	 * the matching free permission returns false with no action. A true result means an action
	 * applies, and NukeChat.isDealtWith then tells whether that action ends the message.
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

				if (player.hasPermission("nukechat.freeswear")) {
					return false;
				}else{
				// After the kick, the event is logged and added to kicklogger, which is saved
				// right away so the entry persists.
				player.kickPlayer(swearKickMessage);

				Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
				NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
				NukeChat.kicklogger.save();
				for (Player players: Bukkit.getServer().getOnlinePlayers()) {

					if (players.hasPermission("nukechat.notify")) {
						players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
					}
				}
				return true;
				}
			}else if (swearWarn) {
				if (player.hasPermission("nukechat.freeswear")) {
					return false;
				}else{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
					return true;
				}
			}else if (swearReplaceWord) {
				if (player.hasPermission("nukechat.freeswear")) {
					return false;
				}else{
					// The flag is cleared because a replace option leaves the message to be
					// rewritten and sent by onCommand.
					NukeChat.isDealtWith = false;
					return true;
				}
			}else if (swearFine) {
				if (player.hasPermission("nukechat.freeswear")) {
					return false;
				}else{
				// intValue() drops any fractional part of the configured cost; true is returned
				// whether or not the withdrawal succeeded, so the message stops even when the
				// player cannot pay.
				EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());

				if (r.transactionSuccess()) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
				}
				return true;
				}
			}else{
				// With every swear option off, the message passes, and this notice is logged each
				// time a swear is detected.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}else if (checkCaps(message)) {
			if (capsKick) {
				if (player.hasPermission("nukechat.freecaps")) {
					return false;
				}else{
				player.kickPlayer(capsKickMessage);

				Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
				NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
				NukeChat.kicklogger.save();
				for (Player players: Bukkit.getServer().getOnlinePlayers()) {
					if (players.hasPermission("nukechat.notify")) {
						players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
					}
				}
				return true;
				}
			}else if (capsWarn) {
				if (player.hasPermission("nukechat.freecaps")) {
					return false;
				} else{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					return true;
				}
			}else if (capsReduceMessage) {
				if (player.hasPermission("nukechat.freecaps")) {
					return false;
				}else{
					NukeChat.isDealtWith = false;
					return true;
				}
			}else if (capsFine) {
				if (player.hasPermission("nukechat.freecaps")) {
					return false;
				}else{
				EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());

				if (r.transactionSuccess()) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
				}
				return true;
				}
			}else{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		}else if (checkAdvertisement(message)) {
			if (advertisementKick) {
				if (player.hasPermission("nukechat.freeadvertise")) {
					return false;
				}else{
				player.kickPlayer(advertisementKickMessage);
				
				NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
				NukeChat.kicklogger.save();
				for (Player players: Bukkit.getServer().getOnlinePlayers()) {
					
					// Advertising alerts go to holders of nukeadvertiser.notify, not
					// nukechat.notify as for the other kicks.
					if (players.hasPermission("nukeadvertiser.notify")) {
						players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " +  ChatColor.RED + message);
					}
				}
				return true;
				}
			}else if (advertisementWarn) {
				if (player.hasPermission("nukechat.freeadvertise")) {
					return false;
				}else{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnMessage);					
					
					for (Player players: Bukkit.getServer().getOnlinePlayers()) {
						
						if (players.hasPermission("nukeadvertiser.notify")) {
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " +  ChatColor.RED + message);
						}
					}
					return true;
				}
			}else if (advertisementFine) {
				if (player.hasPermission("nukechat.freeadvertise")) {
					return false;
				}else{
				EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());

				if (r.transactionSuccess()) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for trying to advertise.");
				}			
				for (Player players: Bukkit.getServer().getOnlinePlayers()) {
					
					if (players.hasPermission("nukeadvertiser.notify")) {
						players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " +  ChatColor.RED + message);
					}
				}
				return true;
				}
			}else{
				// This branch logs and then reaches the final false, so the message passes.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}
		return false;
	}

	/**
	 * Matching is a case-sensitive substring test. Once a blacklisted word is found and the
	 * whitelist has any non-null entry, the whitelisted words are taken out and the blacklisted
	 * word counts only where it still stands. For example, with blacklist "ass" and whitelist
	 * "class", the message "class " returns false.
	 */
	public boolean checkSwear(String message) {
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;


		// Blacklisted words are tried in list order, and the first one still present after
		// whitelisting returns true; a word hidden by the whitelist lets the loop go on to the
		// next one.
		for (String blockedWord : blacklist) {
			if (message.contains(blockedWord)) {
				if (containsNonNull(whitelist)) {

					String unwhitelisted = message;
					for (String unblockedWord : whitelist) {
						if (message.contains(unblockedWord)) {
							// Whitelisted words are removed from a copy, so the message passed in
							// is not changed.
							unwhitelisted = unwhitelisted.replace(unblockedWord, "");
						}
					}
					if (unwhitelisted.contains(blockedWord)) {
						return true;
					}
				}else{
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Returns false both for a null list and for a list holding only nulls, so checkSwear then
	 * treats any blacklisted word as a match.
	 */
	public boolean containsNonNull(List<String> list) {
		if (list != null) {
			for (Object element:list) {
				if (element != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts ASCII capitals A to Z and returns true when they are more than 55 percent of all
	 * characters, spaces included. "HELLO " has 5 of 6, about 0.83, so true; "Hi there " has 1 of
	 * 9, so false. An empty string gives 0/0, which is NaN, and NaN > .55 is false.
	 */
	public boolean checkCaps(String message) {
		int capsCount = 0;
		int symbolCount = 0;
		for (int x = 0; x < message.length(); x++) {
			int value = message.charAt(x);

			if (value >= 0x41 && value <= 0x5a) {
				capsCount++;
			}
			if (value >= 0x21 && value <= 0x40) {
				symbolCount++;
			}
		}
		double percentCaps = ((double) capsCount) / message.length();
		if (percentCaps > .55) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when either an IP-like or a domain-like pattern appears anywhere in the message.
	 */
	public boolean checkAdvertisement(String message) {
		boolean isTrue = false;
		if (checkForIp(message) || checkForDomain(message)) {
			isTrue = true;
		}
		return isTrue;
	}

	public boolean checkForIp(String str) {
		String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern pattern = Pattern.compile(ipPattern);
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}

	/**
	 * Needs a word character before and after a dotted name whose labels are alphanumerics and
	 * hyphens and whose last part has two to four letters. In "example.com " the leading \w takes
	 * "e", the group takes "xample.", the letter run backs off to "co", and the trailing \w takes
	 * "m".
	 */
	public boolean checkForDomain(String str) {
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
