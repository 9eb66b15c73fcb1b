/*
 * Checks each chat message against NukeChat.blacklist, unless the sender has nukechat.freeswear.
 * Whitelisted words are taken out before that check. On a match, one action is applied: kick if
 * swear_kick, else warn if swear_warn, else replace the word if swear_replace_word. The replace
 * action stars the word out in place, and if all three flags are false the handler only logs.
 */
package com.brimedor;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeSwear implements Listener {
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		String message = event.getMessage();
		final Player player = event.getPlayer();
		final String playerName = player.getName();
		final boolean swearKick = NukeChat.swear_kick;
		final boolean swearWarn = NukeChat.swear_warn;
		final boolean replaceWord = NukeChat.swear_replace_word;
		final String swearKickMessage = NukeChat.swear_kick_message;
		final String swearWarnMessage = NukeChat.swear_warn_message;
		
		// checkSwear runs before the permission check, so the blacklist is scanned even for exempt
		// players.
		if (checkSwear(message) && !player.hasPermission("nukechat.freeswear")) {
			if (swearKick) {
				event.setCancelled(true);
				player.kickPlayer(swearKickMessage);
				Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
				// The kick is logged by add then save, which writes the entry out right away.
				NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
				NukeChat.kicklogger.save();
				for(Player players : Bukkit.getServer().getOnlinePlayers()) {
					if(players.hasPermission("nukechat.notify")) {
						players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
					}
				}
			} else {
				if (swearWarn) {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
				} else {
					if (replaceWord) {
						List blacklist = NukeChat.blacklist;
						for (String e : (List<String>) blacklist) {
							if (message.contains(e)) {
								String replacement = StringUtils.repeat("*", e.length());
								// replaceAll reads e as a regex, and the stars match its length,
								// so "darn" becomes "****".
								message = message.replaceAll(e, replacement);
							}
						}
						// This is set even when no word changed, because checkSwear may have
						// matched only through the whitelist path.
						event.setMessage(message);
					} else {
						Logger.getLogger("Minecraft").info("[NukeChat] swear.kick-player, swear.replace-word-player, and swear.warn-player is false!");
					}
				}
			}
		}
	}

	/**
	 * True when a blacklist word appears and either the whitelist has no non-null entry or the
	 * word still appears once the whitelisted words are taken out.
	 */
	public boolean checkSwear(String message) {
		List blacklist = NukeChat.blacklist;
		for (String e : (List<String>) blacklist) {
			if (message.contains(e)) {
				List whitelist = NukeChat.whitelist;
				// An empty or all-null whitelist skips filtering, so any blacklist hit counts.
				if (containsNonNull(whitelist)) {
					// For example, blacklist "ass" and whitelist "class": "class" loses "class",
					// leaving no "ass", so it is not a swear.
					String unwhitelisted = message;
					for (String element : (List<String>) whitelist)
						if (message.contains(element))
							unwhitelisted = unwhitelisted.replace(element, "");
					if (unwhitelisted.contains(e))
						return true;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This returns false for a null list and for a list holding only nulls, and true as soon as
	 * one element is non-null.
	 */
	public static Boolean containsNonNull(List list) {
		if (list != null) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				if (o != null)
					return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(false);
	}
}
