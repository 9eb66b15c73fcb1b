package com.brimedor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Routes each chat message to the recipients of the sender's joined channel and rewrites the
 * event's format.
 */
public class NukeChannelListener extends NukePublicMethods implements Listener {

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		/*
		 * Manages all things that a player needs to do when they chat.
		 */
		Player player = event.getPlayer();
		String playerName = player.getName();
		String message = event.getMessage();
		String channelFormat = NukeChat.channel_format;
		String chatFormat = "";
		if (NukeChat.chat_format) {
		chatFormat = setPlayerDisplayName(player);
		chatFormat = ChatColor.translateAlternateColorCodes('&', chatFormat);
		} else {
		chatFormat = player.getDisplayName();
		chatFormat = ChatColor.translateAlternateColorCodes('&', chatFormat);
		}
		// The message ends up inside the format string, which is run through String.format, so a
		// lone % would be read as a specifier; "50%" becomes "50%%" and prints as "50%".
		if (message.contains("%")) {
		message = message.replaceAll("%", "%%");
		}
		if (player.hasPermission("nukechat.color")) {
			// Modify the string to remove color codes if player tries to use one from the blocked_color list in the config file.
			List<String> blockedList = NukeChat.blocked_color_codes;
			for(String e : blockedList) {
				if (message.contains(e)) {
					message = message.replaceAll(e, "");
				}
			}
		} else {
			message = removeColorCodes(message);
		}
		// This is where we do some pre chat modding.
		if (checkForSwear(message)) {
			if (NukeChat.swear_replace_word_player) {

				if (!player.hasPermission("nukechat.freeswear")) {
					message = replaceSwearWithSymbols(message);
				}
			} else {
				if (NukeChat.swear_replace_word_with_word_player) {
					if (!player.hasPermission("nukechat.freeswear")) {
						message = replaceSwearWithWord(message);
					}
				}
			}
		} 
		if (checkForCaps(message)) {
			if (NukeChat.caps_reduce_message_player) {
				if (!player.hasPermission("nukechat.freecaps")) {
				message = reduceCapsMessage(message);
				}
			}
		}
		
		if (checkForURL(message)) {
			if (NukeChat.url_replace_periods_player) {
			if (!player.hasPermission("nukechat.freeurl")) {
			message = removePeriodsMessage(message);
			}
			}
		}

		// Do a check to see if the players name is in the muted List. If he is don't allow the chat event.
		
		if (!NukeChat.muted_players.contains(playerName)) {
			
			if (NukeChat.joined_channel.containsKey(playerName)) {
			String channelCommand = "";
			String channelName = NukeChat.joined_channel.get(playerName);
			
			// Reverse lookup from channel name to its command; if several commands map to the same
			// name, the last one iterated wins.
			if (NukeChat.channel_command_list.containsValue(channelName)) {
				for(String channelCommands : NukeChat.channel_command_list.keySet()) {
					
					String channelsName = NukeChat.channel_command_list.get(channelCommands);
					
					if (channelName.equals(channelsName)) {
					channelCommand = channelCommands;
					}
				
				}
			
			// Without this permission the method returns with the event's recipients and format
			// untouched.
			if (player.hasPermission("nukechat." + channelName)) {
			String channelColor = NukeChat.channel_color.get(channelCommand);
			// First we want to see if the player has a channel data file that we can load from. To do this, we create a new DataBaseTracker, For the tracker we will create a file object and pass it.
			NukeChat.playerData = new DataBaseTracker(new File(NukeChat.pluginFolderName + File.separator + channelName + ".data"));
			// Next, we load the players in that file to the Tracker.
			NukeChat.playerData.load();
			// Now we check to see if that player is in the file.
			if (!NukeChat.playerData.contains(playerName)) {
			// If the player is not in the file, we run a guaranteed join to add the player to the channel.
			Boolean answer = NukeChat.channel_joinmessage.get(channelName);
			// Comparing with Boolean.TRUE treats a missing map entry (null) as false.
			if (Boolean.TRUE.equals(answer)) {
			notifyJoinedChannel(playerName, channelName);
			}
			// First chat in a channel adds the player to its file, so later lookups find them.
			NukeChat.playerData.add(playerName);
			NukeChat.playerData.save();
			}
			
			List<Player> list = new ArrayList<Player>();
			
			for(String playersName : NukeChat.playerData.getValues()) {
			OfflinePlayer offlineOrNot = Bukkit.getOfflinePlayer(playersName);
			
			// Now, create a player object if the player is online.
			if (offlineOrNot.isOnline()) {
				Player players = offlineOrNot.getPlayer();
				String playersWorld = players.getWorld().getName();
				if (NukeChat.channel_active_worlds.get(channelCommand).contains(playersWorld)) {
					list.add(players);
				}
			}
			}
			// First look, clear the list of recipients, then add our searched list of recipients. After that add the player who chatted also for safetys sake.
			event.getRecipients().clear();
			event.getRecipients().addAll(list);
			event.getRecipients().add(player);
			
			// With chat_format off the event keeps its existing format and gets the filtered
			// message, with the '%' doubled above undone as the message is not part of the format.
			if (NukeChat.chat_format) {
			channelFormat = channelFormat.replace("%Player%", chatFormat);
			channelFormat = channelFormat.replace("%ChannelName%", channelName);
			// The channel color precedes the message so it is not overridden by colors from the
			// player's name.
			channelFormat = channelFormat.replace("%Message%", NukeChat.color_converter.get(channelColor) + ChatColor.translateAlternateColorCodes('&', message));			
			event.setFormat(NukeChat.color_converter.get(channelColor) + channelFormat);
			// Lastly, log this chat to the console.
			chatLogger(channelFormat);
			} else {
			event.setMessage(message.replace("%%", "%"));
			}
			return;
			}
			return;
			} else if (channelName.equalsIgnoreCase("local")) {
				NukeChat.playerData = new DataBaseTracker(new File(NukeChat.pluginFolderName + File.separator + "local" + ".data"));
				
				// Next, We tell it to load the file
				NukeChat.playerData.load();
			
				// If the file does not contain the player, do a guaranteed join.
				if (!NukeChat.playerData.contains(playerName)) {
					Boolean answer = NukeChat.local_joinmessage;
					if (Boolean.TRUE.equals(answer)) {
					notifyJoinedChannel(playerName, "local");
					}
					NukeChat.playerData.add(playerName);
					NukeChat.playerData.save();
					}
					List<Player> list = new ArrayList<Player>();
					
					// Now we iterate through the values in the DataBaseTracker.
					for(String playersName : NukeChat.playerData.getValues()) {
					OfflinePlayer offlineOrNot = Bukkit.getOfflinePlayer(playersName);
					
					if (offlineOrNot.isOnline()) {
						Player players = offlineOrNot.getPlayer();
						String playersWorld = players.getWorld().getName();
						if (NukeChat.local_active_worlds.contains(playersWorld)) {
							if (isInRange(player, players, NukeChat.local_radius)) {
							list.add(players);
							}
						}
					}
					}
					// First look, clear the list of recipients, then add our searched list of recipients. After that add the player who chatted also for safetys sake.
					event.getRecipients().clear();
					event.getRecipients().addAll(list);
					event.getRecipients().add(player);
					// A size of one is taken to mean the sender was the only player found.
					if (list.size() == 1) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "There is no one near to recieve your message!");
					}
					channelFormat = channelFormat.replace("%Player%", chatFormat);
					channelFormat = channelFormat.replace("%ChannelName%", channelName);
					channelFormat = channelFormat.replace("%Message%", NukeChat.color_converter.get(NukeChat.local_color) + ChatColor.translateAlternateColorCodes('&', message));
					event.setFormat(NukeChat.color_converter.get(NukeChat.local_color) + channelFormat);
					chatLogger(channelFormat);
					return;
			} else if (channelName.equalsIgnoreCase("global")) {
				// For the Global chat, rather than making a separate chat format, we alter the event's format string to fit the format we want for global.
				NukeChat.playerData = new DataBaseTracker(new File(NukeChat.pluginFolderName + File.separator + "global" + ".data"));
				
				// Next, We tell it to load the file
				NukeChat.playerData.load();
			
				// If the file does not contain the player, do a guaranteed join.
				if (!NukeChat.playerData.contains(playerName)) {
					Boolean answer = NukeChat.global_joinmessage;
					if (Boolean.TRUE.equals(answer)) {
					notifyJoinedChannel(playerName, "global");
					}
					NukeChat.playerData.add(playerName);
					NukeChat.playerData.save();
					}
					List<Player> list = new ArrayList<Player>();
					
					// Now we iterate through the values in the DataBaseTracker.
					for(String playersName : NukeChat.playerData.getValues()) {
					OfflinePlayer offlineOrNot = Bukkit.getOfflinePlayer(playersName);
					
					if (offlineOrNot.isOnline()) {
						Player players = offlineOrNot.getPlayer();
						String playersWorld = players.getWorld().getName();
						if (NukeChat.global_active_worlds.contains(playersWorld)) {
					
							list.add(players);

						}
					}
					}
					// First look, clear the list of recipients, then add our searched list of recipients. After that add the player who chatted also for safetys sake.
					event.getRecipients().clear();
					event.getRecipients().addAll(list);
					event.getRecipients().add(player);
					// Starts from the event's own format, which holds %1$s for the name and %2$s
					// for the message.
					String format = event.getFormat();
					if (NukeChat.chat_format) {
					format = NukeChat.global_format_string;
					format = format.replace("%Player%", chatFormat);
					format = format.replace("%Message%", NukeChat.color_converter.get(NukeChat.global_color) + ChatColor.translateAlternateColorCodes('&', message));
					} else {
						// Substituting the placeholders directly is why a literal % in the message
						// was doubled earlier.
						format = format.replace("%1$s", chatFormat);
						format = format.replace("%2$s", NukeChat.color_converter.get(NukeChat.global_color) + ChatColor.translateAlternateColorCodes('&', message));
					}
					event.setFormat(format);
					chatLogger(chatFormat);
					return;
			}
			
			// Reached when the joined channel is neither a configured channel nor local or global.
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are not in a channel! Please join one!");
			
			} else {
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are not in a channel! Please join one!");
			}
		
		} else {
		// Muted players' messages are cancelled before any channel handling.
		event.setCancelled(true);
		player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
		}
	}	
}
