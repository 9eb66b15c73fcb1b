package com.brimedor;

import java.io.File;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Turns a slash command whose first word names a chat channel into a message in that channel,
 * running the same filters as ordinary chat.
 */
public class NukeCustomCommands extends NukePublicMethods implements Listener {
	
	@EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		
		// Set by a kick, warn or fine below so the message is dropped after every filter has run.
		// Replace options leave it false.
		boolean isDealtWith = false;
		//player
		Player player = event.getPlayer();
		// The name is the key for the channel's data file, the mute list and the economy
		// withdrawals below.
		String playerName = player.getName();
		
		//world
		String worldName = player.getWorld().getName();
		
		//message
		String input = event.getMessage().substring(1); //removes the "/"
		//splits the command into words
		String[] args = input.split(" ");
		
		//channel name without the slash
		//does not allow multi word channel commands yet
		String channelName = getChannel(args[0].toLowerCase());
		
		//set channel world format
		String channelFormat = NukeChat.channel_format;
		
		//not a channel command
		if (channelName.equalsIgnoreCase("")) return;
		
		//set the channel color from NukeChat
		String channelColor = NukeChat.channel_color.get(args[0].toLowerCase());
		
		//get the permission string from the argument
		String permission = "nukechat." + channelName;
		
		//permission check if they can talk in that channel
		if (!player.hasPermission(permission)) {
			// Cancelled before replying so the server never treats the channel name as a command
			// of its own.
			event.setCancelled(true);
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You do not have permission to speak in " + NukeChat.color_converter.get(channelColor)
					+ channelName + ChatColor.RED + " channel!");
			
    		return;
    	}
		
		// From here on the command is always consumed, even when the message is filtered, muted or
		// the channel is inactive in this world.
		event.setCancelled(true);
		
		//get the actual message
		String message = "";
		//get the message 
		for (int i = 1; i < args.length; i++) {
				// Every word gets a trailing space, so "/g hi there" gives "hi there ". A bare
				// "/g" gives an empty message, which still goes through the filters and is sent.
				message += args[i] + " ";
		}
		
		//checks if the channel is active in the players world
		if (NukeChat.channel_active_worlds.get(args[0].toLowerCase()).contains(worldName)) {
			
			// Reloads the channel's member file on every message and replaces the shared
			// NukeChat.playerData. The delivery loop below reads from this object.
			NukeChat.playerData = new DataBaseTracker(new File(NukeChat.pluginFolderName + File.separator + channelName + ".data"));
			NukeChat.playerData.load();
			
			//check if player joined
			if (!NukeChat.playerData.contains(playerName)) {
				// The flag can be null for a channel with no entry. Boolean.TRUE.equals treats
				// that as off.
				Boolean answer = NukeChat.channel_joinmessage.get(channelName);
				//notify joined channel configuration
				if (Boolean.TRUE.equals(answer)) {
					//call JoinMessageCustomCommand
					notifyJoinedChannel(playerName, channelName);
				}
				
				//add the player to playerData tracker
				NukeChat.playerData.add(playerName);
				// Saved only when a new name is added, so repeat senders cause no write.
				NukeChat.playerData.save();
			}
			
			//gets the players display name format
			String chatFormat = setPlayerDisplayName(player);
			
			//custom color settings and translate
			chatFormat = ChatColor.translateAlternateColorCodes('&', chatFormat);
			
			//Check for swearing
    		if (checkForSwear(message) && !player.hasPermission("nukechat.freeswear")) {
    			// Only the first enabled option runs. Kick, warn and fine drop the message. The
    			// two replace options rewrite it and let it go on to the next checks.
    			if (NukeChat.swear_kick_player) {
    				player.kickPlayer(NukeChat.swear_kick_message);
    				NukePublicMethods.kickLogger("[Swear-Kick]: " + playerName + " kicked. Message: " + message);
    				
    				// This path notifies holders of nukechat.notifykick. The chat listener uses
    				// nukechat.notify.
    				for (Player players : Bukkit.getServer().getOnlinePlayers()) {
    		            if (!players.hasPermission("nukechat.notifykick")) {
    		            	continue;
    		            }
    		            else {
    		            	players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for swearing!");
    		            }
    		        }
    				
    				//stops the message from being sent
    				isDealtWith = true;
    			} else if (NukeChat.swear_warn_player) {
    				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.swear_warn_message));
    				//stops the message from being sent
    				isDealtWith = true;
    			} else if (NukeChat.swear_replace_word_player) {
    				message = replaceSwearWithSymbols(message);   				
    			} else if (NukeChat.swear_replace_word_with_word_player) {
    				message = replaceSwearWithWord(message);
    			} else if (NukeChat.swear_fine_player) {
    				// The message is dropped whether or not the withdrawal succeeds. The player is
    				// told only when it does.
    				EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.swear_fine_cost);
    				if (r.transactionSuccess()) {
    					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
    				}
    				//stops the message from being sent
    				isDealtWith = true;
    			} else {
    				// With no option enabled, this logs on every match and the message is still
    				// delivered.
    				NukeChat.log.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', 'swear.replace-word-with-word-player', and 'swear.fine-player' is set to false!");
    			}
    		}
    		
    		//Check for caps
    		if (checkForCaps(message) && !player.hasPermission("nukechat.freecaps")) {
    			// Runs on the message as the swear step left it, and runs even after a kick or
    			// warn above.
    			if (NukeChat.caps_kick_player) {
    				player.kickPlayer(NukeChat.caps_kick_message);
    				NukePublicMethods.kickLogger("[Caps-Kick]: " + playerName + " kicked. Message: " + message);
    				
    				for (Player players : Bukkit.getServer().getOnlinePlayers()) {
    		            if (!players.hasPermission("nukechat.notifykick")) {
    		            	continue;
    		            }
    		            else {
    		            	players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for using caps!");
    		            }
    		        }
    				
    				//stops the message from being sent
    				isDealtWith = true;
    			} else if (NukeChat.caps_warn_player) {
    				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.caps_warn_message));
    				//stops the message from being sent
    				isDealtWith = true;
    			} else if (NukeChat.caps_reduce_message_player) {
    				message = reduceCapsMessage(message);
    			} else if (NukeChat.caps_fine_player) {
    				EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.caps_fine_cost);
    				if (r.transactionSuccess()) {
    					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
    				} 
    				//stops the message from being sent
    				isDealtWith = true;
    			} else {
    				NukeChat.log.info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' is set to false!");
    			}
    		}
    		
    		//Check for advertisement
    		if (checkForAdvertisement(message) && !player.hasPermission("nukechat.freeadvertisement")) {
    			if (NukeChat.advertisement_kick_player) {
    				player.kickPlayer(NukeChat.advertisement_kick_message);
    				NukePublicMethods.kickLogger("[AdvertisementKick] " + playerName + " kicked. Message: " + message);
    				
    				for (Player players : Bukkit.getServer().getOnlinePlayers()) {
    		            if (!players.hasPermission("nukechat.notifykick")) {
    		            	continue;
    		            }
    		            else {
    		            	players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
    		            }
    		        }
    				
    				//stops the message from being sent
    				isDealtWith = true;
    			} else if (NukeChat.advertisement_warn_player) {
    				// Unlike swear and caps, an advertising warning is also broadcast to
    				// notifykick holders along with the offending text.
    				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.advertisement_warn_message));
    				//stops the message from being sent
    				isDealtWith = true;
    				
    				for (Player players : Bukkit.getServer().getOnlinePlayers()) {
    		            if (!players.hasPermission("nukechat.notifykick")) {
    		            	continue;
    		            }
    		            else {
    		            	players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " was warned for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
    		            }
    		        }
    			} else if (NukeChat.advertisement_fine_player) {
    				EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.advertisement_fine_cost);
    				if (r.transactionSuccess()) {
    					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertisement_fine_cost) + " for advertising.");
    				} 
    				//stops the message from being sent
    				isDealtWith = true;
    				
    				for (Player players : Bukkit.getServer().getOnlinePlayers()) {
    		            if (!players.hasPermission("nukechat.notifykick")) {
    		            	continue;
    		            }
    		            else {
    		            	players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " was fined for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
    		            }
    		        }
    			} else {
    				NukeChat.log.info("[NukeChat] 'advertisement.kick-player', 'advertisement.warn-player', and 'advertisement.fine-player' is set to false!");
    			}
    		}
    		
    		//Check for URL
    		if (checkForURL(message) && !player.hasPermission("nukechat.freeurl")) {
    			// URLs are never blocked here, only rewritten.
    			if (NukeChat.url_replace_periods_player) {
    				message = removePeriodsMessage(message);
    			} else {
    				NukeChat.log.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
    			}
    		}
    		
    		
			//message was already handled by a filter
    		if (isDealtWith) {
    			// The event is already cancelled, so returning here means nobody receives the
    			// message.
    			return;
    		}
    		
			//checks if the player is muted!
			if (!NukeChat.muted_players.contains(playerName)) {
			
				// Walks every name ever recorded for this channel. Offline names are skipped, and
				// so are receivers in worlds where the channel is inactive.
				for (String playersName : NukeChat.playerData.getValues()) {
					//looks up the player by name
					OfflinePlayer offlineOrOnline = Bukkit.getOfflinePlayer(playersName);
					if (offlineOrOnline.isOnline()) {
						//gets the online player
						Player reciever = offlineOrOnline.getPlayer();
						
						//-----------------------------------------------------------------------------------//
						
						//gets reciever world
						String recieverWorld = reciever.getWorld().getName();
						//if reciever world has the channel name in the config then send a message
						
						
						if (NukeChat.channel_active_worlds.get(args[0].toLowerCase()).contains(recieverWorld)) {
							
							//ChatColor and custom message color
							//permission to send a color message
							if (player.hasPermission("nukechat.color")) {
								//remove blocked color codes
								List<String> blockedList = NukeChat.blocked_color_codes;
								// Each blocked entry is passed to replaceAll, so it is read as a
								// regular expression pattern. The message is stripped once and
								// stays stripped for later receivers.
								for (String e : blockedList) {
									if (message.contains(e)) {
										message = message.replaceAll(e, "");
									}
								}
								
								//chat format with a message with permissions to color messages
								//fills in the player, channel name and message
								channelFormat = channelFormat.replace("%Player%", chatFormat);
								channelFormat = channelFormat.replace("%ChannelName%", channelName);
								channelFormat = channelFormat.replace("%Message%", NukeChat.color_converter.get(channelColor) + ChatColor.translateAlternateColorCodes('&', message));
								
								// The channel colour goes in front of the whole line as well as in
								// front of the message text.
								reciever.sendMessage(NukeChat.color_converter.get(channelColor) + channelFormat);
								NukePublicMethods.chatLogger(channelFormat);
								// Both logs run once per receiver, not once per message.
								NukeChat.log.info(channelFormat);
								
							} else {
								//removes the color codes
								message = removeColorCodes(message);
							
								//fills in the player and channel name
								channelFormat = channelFormat.replace("%Player%", chatFormat);
								channelFormat = channelFormat.replace("%ChannelName%", channelName);
								//replaces the markers from the config
								// %Message% -> (message * ChannelColor in the firstWord)
								channelFormat = channelFormat.replace("%Message%", NukeChat.color_converter.get(channelColor) + message);
								
								reciever.sendMessage(NukeChat.color_converter.get(channelColor) + channelFormat);
								NukePublicMethods.chatLogger(channelFormat);
								NukeChat.log.info(channelFormat);
							}
						}	
					}
				}
			} else {
				// The filters have already run, so a muted player can still be kicked or fined for
				// what they typed.
				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!");
			}
			isDealtWith = false;
	    	return;
			
		//the channel world isnt active
		} else {
			// An inactive channel skips the filters and the join record entirely.
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "Channel " + NukeChat.color_converter.get(channelColor) + channelName + ChatColor.RED + " is not active in this world!");
			
			return;
		}
    }
}
