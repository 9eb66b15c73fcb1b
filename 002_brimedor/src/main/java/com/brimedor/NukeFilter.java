/*
 * Checks each chat message for blacklisted words, too many capitals, IP addresses or domain names,
 * and URLs, then cancels, kicks, warns, fines, masks or lowercases it according to static settings
 * and lists on NukeChat. onPlayerChat runs the four checks in a fixed order on the local copy s,
 * so masking or lowercasing done by an earlier check changes what the later checks see. Nothing
 * returns early, so a later check can still act after an earlier one cancelled the event or kicked
 * the player. Each category has its own nukechat.free* permission that exempts a player, and every
 * kick is appended to NukeChat.kicklogger and saved at once.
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeFilter implements Listener {

	/**
	 * HIGHEST priority makes this handler run after listeners registered at lower priorities, so
	 * it sees the message as they left it.
	 */
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onPlayerChat(PlayerChatEvent event) {
		Player p = event.getPlayer();
		String playerName = p.getName();
		String s = event.getMessage();

		// Settings are read from NukeChat's static fields on every event, so any change to those
		// fields applies from the next message on.
		boolean swearKick = NukeChat.swear_kick;
		boolean swearWarn = NukeChat.swear_warn;
		boolean swearReplace = NukeChat.swear_replace_word;
		boolean swearFine = NukeChat.swear_fine;
		boolean capsKick = NukeChat.caps_kick;
		boolean capsWarn = NukeChat.caps_warn;
		boolean capsReplace = NukeChat.caps_reduce_message;
		boolean capsFine = NukeChat.caps_fine;
		boolean advertisementKick = NukeChat.advertise_kick;
		boolean advertisementWarn = NukeChat.advertise_warn;
		boolean advertisementFine = NukeChat.advertise_fine;
		boolean replaceURL = NukeChat.replace_periods_player;

		String swearKickString = NukeChat.swear_kick_message;
		String capsKickString = NukeChat.caps_kick_message;
		String advertisementKickString = NukeChat.advertise_kick_message;
		String swearWarnString = NukeChat.swear_warn_message;
		String capsWarnString = NukeChat.caps_warn_message;
		String advertisementWarnString = NukeChat.advertise_warn_message;

		// Within each category only the first enabled action runs, in the order kick, warn,
		// replace, fine. If none is enabled, a line is logged for every flagged message.
		if (checkSwear(s)) {
			if (swearKick) {
				if (!p.hasPermission("nukechat.freeswear")){
					// Cancelling before the kick keeps the flagged text from being broadcast.
					event.setCancelled(true);
					p.kickPlayer(swearKickString);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();

					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (online.hasPermission("nukechat.notify")){
							online.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" +
									ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
						}
					}
				}
			} else if (swearWarn) {
				if (!p.hasPermission("nukechat.freeswear")){
					event.setCancelled(true);
					p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnString);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
				}
			}else if (swearReplace) {
				if (!p.hasPermission("nukechat.freeswear")){
					List<String> tempBlacklist = NukeChat.blacklist;

					// Matched in any case, as checkSwear matches the lowercased text.
					for (String blockedWord : tempBlacklist) {
						// The containment test uses the lowercased text, and the (?i) flag masks
						// every case variant. With blacklist "darn", "DaRn it" becomes "**** it",
						// one star per character.
						if (s.toLowerCase().contains(blockedWord)) {
							String stars = StringUtils.repeat("*", blockedWord.length());
							s = s.replaceAll("(?i)" + blockedWord, stars);
						}
					}

					event.setMessage(s);
				}
				// Players without nukechat.freecaps get the whole sent message lowercased here
				// even when checkCaps would not flag it. s keeps its case, so the caps check below
				// still sees the original capitals.
				if (!p.hasPermission("nukechat.freecaps")){
					event.setMessage(s.toLowerCase());
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + "'s message is reduced to lowercase.");
				}
			} else if (swearFine) {
				if (!p.hasPermission("nukechat.freeswear")){
					event.setCancelled(true);
					// intValue drops any fraction of the configured cost, while the chat line
					// shows the full value. The message is cancelled whether or not the withdrawal
					// succeeds, and a failed withdrawal tells the player nothing.
					EconomyResponse eco = NukeChat.econ.withdrawPlayer(p.getName(), NukeChat.swear_fine_cost.intValue());
					if (eco.transactionSuccess()){
						p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
					}
				}
			} else{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
			}
		}

		// s may already be masked by the swear branch, and stars are not capitals, so masking can
		// lower the caps ratio.
		if (checkCaps(s)) {
			if (capsKick) {
				if (!p.hasPermission("nukechat.freecaps")){
					event.setCancelled(true);
					p.kickPlayer(capsKickString);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
					NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();

					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (online.hasPermission("nukechat.notify")){
							online.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" +
									ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
						}
					}
				}
			} else if (capsWarn) {
				if (!p.hasPermission("nukechat.freecaps")){
					event.setCancelled(true);
					p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnString);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
				}
			} else if (capsReplace) {
				if (!p.hasPermission("nukechat.freecaps")){
					// s is lowercased too, so the masking below keeps the reduction.
					s = s.toLowerCase();
					event.setMessage(s);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + "'s message is reduced to lowercase.");
				}

				// Masking runs again on the lowercased s and sets the message again, so the final
				// text is both reduced and masked.
				if (swearReplace){
					if (!p.hasPermission("nukechat.freeswear")){
						List<String> tempBlacklist = NukeChat.blacklist;
						for (String blockedWord : tempBlacklist) {
							if (s.toLowerCase().contains(blockedWord)) {
								String stars = StringUtils.repeat("*", blockedWord.length());
								s = s.replaceAll("(?i)" + blockedWord, stars);
							}
						}
						event.setMessage(s);
					}
				}
			} else if (capsFine) {
				if (!p.hasPermission("nukechat.freecaps")){
					event.setCancelled(true);
					EconomyResponse eco = NukeChat.econ.withdrawPlayer(p.getName(), NukeChat.caps_fine_cost.intValue());
					if (eco.transactionSuccess()){
						p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");
					}
				}
			} else{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
			}
		}

		// Staff are notified only through nukeadvertiser.notify, not nukechat.notify, and the
		// quoted text is s as rewritten by the earlier checks.
		if (checkAdvertisement(s)) {
			if (advertisementKick) {
				if (!p.hasPermission("nukechat.freeadvertise")){
					event.setCancelled(true);
					p.kickPlayer(advertisementKickString);
					NukeChat.kicklogger.add("[AdvertiseKick]_" + p.getName() + "_kicked.");
					NukeChat.kicklogger.save();

					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (online.hasPermission("nukeadvertiser.notify")){
							online.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + s);
						}
					}
				}
			} else if (advertisementWarn) {
				if (!p.hasPermission("nukechat.freeadvertise")){
					event.setCancelled(true);
					p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnString);

					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (online.hasPermission("nukeadvertiser.notify")){
							online.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + s);
						}
					}
				}
			} else if (advertisementFine) {
				if (!p.hasPermission("nukechat.freeadvertise")){
					event.setCancelled(true);
					// Staff are notified even when the withdrawal fails. The message is cancelled
					// in both cases.
					EconomyResponse eco = NukeChat.econ.withdrawPlayer(p.getName(), NukeChat.advertise_fine_cost.intValue());
					if (eco.transactionSuccess()){
						p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.advertise_fine_cost + " for trying to advertise.");
					}
					for (Player online : Bukkit.getServer().getOnlinePlayers()) {
						if (online.hasPermission("nukeadvertiser.notify")){
							online.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + s);
						}
					}
				}
			} else{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}

		if (checkForURL(s)){
			if (replaceURL){
				if (!p.hasPermission("nukechat.freeurl")){
					event.setMessage(s.replace(".", ""));
				}
			}
		}
	}

	/**
	 * The message is lowercased before matching, so only lower-case blacklist entries can match.
	 * Whitelisted words are taken out first, so a blacklisted word counts only outside them: with
	 * blacklist "ass" and whitelist "class", "class" returns false.
	 */
	public boolean checkSwear(String s) {
		List<String> badWords = NukeChat.blacklist;
		List<String> goodWords = NukeChat.whitelist;
		String newString = s;
		newString = newString.toLowerCase();
		for (String word:badWords) {
			if (newString.contains(word)) {
				// With no non-null whitelist entry, any blacklisted substring counts at once, so
				// "class" with blacklist "ass" returns true.
				if(containsNonNull(goodWords)){
					String unwhitelisted = newString;
					for (String white:goodWords){
						if (white != null && newString.contains(white)){
							// Every occurrence of a whitelisted word is removed from a copy. The
							// copy is rebuilt for each blacklisted word, so earlier removals never
							// carry over between words.
							unwhitelisted = unwhitelisted.replace(white, "");
						}
					}
					if (unwhitelisted.contains(word)){
						return true;
					}
				} else{
					return true;
				}
			}
		}
		return false;
	}

	// True when the list holds at least one non-null entry.
	public static Boolean containsNonNull(List<String> list) {
		// A null list and a list holding only nulls both give false.
		if(list != null) {
			for (Object element : list) {
				if(element != null) {
					return true;
				}
			}

			return false;
		} else{
			return false;
		}
	}

	/**
	 * Returns true when ASCII A-Z letters make up more than 55% of all characters, with spaces and
	 * digits counted in the length. "HELLO world" is 5/11 ≈ 0.45 and gives false, while "HELLO wo"
	 * is 5/8 = 0.625 and gives true. An empty string gives 0/0 = NaN, which fails the comparison,
	 * so it returns false.
	 */
	public boolean checkCaps(String s) {
		double symbolCount = 0;
		int capsCount = 0;
		int index = 0;
		while(index < s.length()) {
			int value = s.charAt(index);
			if((value >= 65) && (value <= 90)) {
				capsCount = capsCount + 1;
			}
			if((value >= 33) && (value <= 64)){
				symbolCount = symbolCount + 1;
			}
			index = index + 1;
		}
		double percentcaps = (double) capsCount / s.length();
		if(percentcaps > 0.55) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The IP pattern is tried first, and a domain match is tried only when no IP is found.
	 */
	public boolean checkAdvertisement(String s){
		if(checkForIp(s)){
			return true;
		} else if (checkForDomain(s)){
			return true;
		} else{
			return false;
		}
	}

	public boolean checkForIp(String str){
		String patternStr = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}

	public boolean checkForDomain(String str){
		// A word character is required before and after the dotted labels, and the last one can be
		// part of the 2–4 letter ending. "play.example.net" matches, and so does plain text such
		// as "ok.sure": 'o' is the first \w, "k." is a label, "sur" is the ending and 'e' is the
		// final \w.
		String patternStr = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}

	public boolean checkForURL(String str){
		String patternStr = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);

		return matcher.find();
	}
}
