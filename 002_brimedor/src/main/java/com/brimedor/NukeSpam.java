/*
 * Throttles chat for players without the nukechat.freespam permission by pairing two shared maps
 * in NukeChat: spamlist holds the time of the first message in a window and countlist holds a
 * warning level. Each chat event does one of three things. It opens a window at level 1, or it
 * raises the level and sends a warning. On the fourth message inside one window it cancels that
 * message, kicks and logs the player, and clears both entries.
 */
package com.brimedor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeSpam implements Listener {

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		
		Player player = event.getPlayer();
		int elapsed = 0;
		int warnPoint = 0;
		String kickMessage;
		String playerName = player.getName();
		if(!player.hasPermission("nukechat.freespam")){
			if (NukeChat.spamlist.containsKey(playerName)) {
				long time = NukeChat.spamlist.get(playerName);
				Integer seconds = NukeChat.seconds_between_message;
				// Elapsed time is measured from the stored first-message time, which later
				// messages never refresh, so the window does not slide. With
				// seconds_between_message at 3, messages at 0, 1, 2 and 2.5 seconds give a
				// warning, then a kick warning, then a kick.
				elapsed = (int) (System.currentTimeMillis() - time);
				Integer warned = 0;
				int milliseconds = seconds * 1000;
				if (elapsed > (milliseconds)) {
					// Only the timestamp is dropped and this message is not counted; the next
					// message takes the else branch below, reopening the window at level 1.
					NukeChat.spamlist.remove(playerName);
				} else {
					warned = NukeChat.countlist.get(playerName);
					if(warned == 1) {
						warnPoint = 2;
						NukeChat.countlist.put(playerName, warnPoint);
						player.sendMessage(ChatColor.RED + "["+ ChatColor.AQUA +"NukeChat"+ ChatColor.RED +"]: " + ChatColor.YELLOW + ">" + ChatColor.RED + ">" + ChatColor.YELLOW + ">");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED + "]: " + ChatColor.YELLOW + "Do not " + ChatColor.RED + "spam" + ChatColor.YELLOW + ". You have been " + ChatColor.RED + "warned!");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED + "]: " + ChatColor.YELLOW + ">" + ChatColor.RED + ">" + ChatColor.YELLOW + ">");
					}
					else if(warned == 2) {
						warnPoint = 3;
						NukeChat.countlist.put(playerName, warnPoint);
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED + "]: " + ChatColor.YELLOW + ">" + ChatColor.RED + ">" + ChatColor.YELLOW + ">");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED + "]: " + ChatColor.YELLOW + "Do not " + ChatColor.RED + "spam" + ChatColor.YELLOW + ". You will be " + ChatColor.RED + "kicked" + ChatColor.YELLOW + " for spamming!");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +"NukeChat"+ ChatColor.RED + "]: " + ChatColor.YELLOW + ">" + ChatColor.RED + ">" + ChatColor.YELLOW + ">");
					}
					else if(warned == 3) {
						event.setCancelled(true);
						kickMessage = NukeChat.spam_kick_message;
						player.kickPlayer(kickMessage); //Player kicked.
						DateFormat ft = new SimpleDateFormat ("MM/dd/yyyy '-' HH:mm:ss");
						Date date = new Date();
						NukeChat.kicklogger.add("["+ft.format(date) + "]-" + "[SpamKick]_" + playerName + "_kicked.");
						Logger.getLogger("Minecraft").info("[NukeChat] Player" + playerName + " was kicked for spamming.");
						NukeChat.kicklogger.save();
						// Both entries are cleared so a player who rejoins starts with a fresh
						// window and level.
						NukeChat.countlist.remove(playerName);
						NukeChat.spamlist.remove(playerName);
					}
				}
			} else {
				NukeChat.spamlist.put(playerName, System.currentTimeMillis());
				warnPoint = 1;
				NukeChat.countlist.put(playerName, warnPoint);
			}
		}
	}
}
