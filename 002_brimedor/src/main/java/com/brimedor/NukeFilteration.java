package com.brimedor;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Listener that filters ordinary chat. The checks run in a fixed order: swear, caps,
 * advertisement, then URL. Within each check only the first enabled action applies, in the order
 * kick, warn, replace or reduce, fine.
 */
public class NukeFilteration implements Listener {

	//Filters every chat message for swearing, caps, advertising and URLs
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event){
		// The message variable is reassigned whenever a filter rewrites the text, so later checks
		// and the advertisement notices see the rewritten text, not what the player typed.
		Player player = event.getPlayer();
		String playerName = player.getName();
		String message = event.getMessage();

		//Gets settings from NukeChat
		boolean swearKick = NukeChat.swear_kick;
		boolean swearWarn = NukeChat.swear_warn;
		boolean swearReplaceWord = NukeChat.swear_replace_word;
		boolean swearFine = NukeChat.swear_fine;
		String swearKickMessage = NukeChat.swear_kick_message;
		String swearWarnMessage = NukeChat.swear_warn_message;

		boolean capsKick = NukeChat.caps_kick;
		boolean capsWarn = NukeChat.caps_warn;
		boolean capsReduceMessage = NukeChat.caps_reduce_message;
		boolean capsFine = NukeChat.caps_fine;
		String capsKickMessage = NukeChat.caps_kick_message;
		String capsWarnMessage = NukeChat.caps_warn_message;

		boolean advertisementKick = NukeChat.advertise_kick;
		boolean advertisementWarn = NukeChat.advertise_warn;
		boolean advertisementFine = NukeChat.advertise_fine;
		String advertisementKickMessage = NukeChat.advertise_kick_message;
		String advertisementWarnMessage = NukeChat.advertise_warn_message;

		// URLs have no kick, warn or fine setting; they can only be rewritten.
		boolean URLReplacePeriods = NukeChat.replace_periods_player;

		//If check for swear is true...
		if(NukePublicMethods.checkForSwear(message) == true){

			//If swear_kick is true...
			if(swearKick == true){
				//If the player does not have the permission node, nukechat.freeswear, then...
				if(player.hasPermission("nukechat.freeswear") == false){
					// Cancelling keeps the line out of chat. Nothing returns after the kick, so
					// the caps, advertisement and URL checks still run on the same event.
					event.setCancelled(true);
					player.kickPlayer(swearKickMessage);
					// Every kick appends an entry and saves the kick log straight away.
					NukeChat.kicklogger.add("[SwearKick]_" + playerName.toString() + "_kicked.");
					NukeChat.kicklogger.save();

					//Notifies everyone with the node, nukechat.notify, that the player was kicked.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " kicked for swearing.");
						}
					}
				}
			}

			//Else if swear_warn is true...
			else if(swearWarn == true){
				//If the player does not have the permission node, nukechat.freeswear, then...
				if(player.hasPermission("nukechat.freeswear") == false){
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);
				}
			}

			//Else if swear_replace_word is true...
			else if(swearReplaceWord == true){
				//If the player does not have the permission node, nukechat.freeswear, then...
				if(player.hasPermission("nukechat.freeswear") == false){
					// Replacing leaves the event uncancelled, so the rewritten text is broadcast
					// and is also what the caps check below examines.
					message = NukePublicMethods.replaceSwearWord(message);
					event.setMessage(message);
				}
			}

			//Else if swear_fine is true...
			else if(swearFine == true){
				//If the player does not have the permission node, nukechat.freeswear, then...
				if(player.hasPermission("nukechat.freeswear") == false){
					// The line is cancelled whether or not the withdrawal succeeds; only the
					// notice to the player depends on transactionSuccess().
					event.setCancelled(true);
					// intValue() drops any fraction, so a cost of 2.5 withdraws 2.
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());

					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
					}
				}
			}
		}

		//If check for caps is true...
		if(NukePublicMethods.checkForCaps(message) == true){

			//If caps_kick is true...
			if(capsKick == true){
				//If the player does not have the permission node, nukechat.freecaps, then...
				if(player.hasPermission("nukechat.freecaps") == false){
					event.setCancelled(true);
					player.kickPlayer(capsKickMessage);
					NukeChat.kicklogger.add("[CapsKick]_" + playerName.toString() + "_kicked.");
					NukeChat.kicklogger.save();

					//Notifies everyone with the node, nukechat.notify, that the player was kicked.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " kicked for using caps.");
						}
					}
				}
			}

			//Else if caps_warn is true...
			else if(capsWarn == true){
				//If the player does not have the permission node, nukechat.freecaps, then...
				if(player.hasPermission("nukechat.freecaps") == false){
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);
				}
			}

			//Else if caps_reduce_message is true...
			else if(capsReduceMessage == true){
				//If the player does not have the permission node, nukechat.freecaps, then...
				if(player.hasPermission("nukechat.freecaps") == false){
					// Reducing leaves the event uncancelled, so the reduced text is broadcast and
					// passed on to the advertisement and URL checks.
					message = NukePublicMethods.reduceCapsMessage(message);
					event.setMessage(message);
				}
			}

			//Else if caps_fine is true...
			else if(capsFine == true){
				//If the player does not have the permission node, nukechat.freecaps, then...
				if(player.hasPermission("nukechat.freecaps") == false){
					event.setCancelled(true);
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());

					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
					}
				}
			}
		}

		//If check for advertisement is true...
		if(NukePublicMethods.checkForAdvertisement(message) == true){

			//If advertise_kick is true...
			if(advertisementKick == true){
				//If the player does not have the permission node, nukechat.freeadvertise, then...
				if(player.hasPermission("nukechat.freeadvertise") == false){
					event.setCancelled(true);
					player.kickPlayer(advertisementKickMessage);
					NukeChat.kicklogger.add("[AdvertisementKick]_" + playerName.toString() + "_kicked.");
					NukeChat.kicklogger.save();

					//Notifies everyone with the node, nukechat.notify, that the player was kicked.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							// The text shown to staff may already carry swear replacement or caps
							// reduction.
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
						}
					}
				}
			}

			//Else if advertise_warn is true...
			else if(advertisementWarn == true){
				//If the player does not have the permission node, nukechat.freeadvertise, then...
				if(player.hasPermission("nukechat.freeadvertise") == false){
					// Advertising warnings and fines also notify staff holding nukechat.notify,
					// which swear and caps warnings and fines do not.
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + advertisementWarnMessage);

					//Notifies everyone with the node, nukechat.notify, that the player was warned.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
						}
					}
				}
			}

			//Else if advertise_fine is true...
			else if(advertisementFine == true){
				//If the player does not have the permission node, nukechat.freeadvertise, then...
				if(player.hasPermission("nukechat.freeadvertise") == false){
					event.setCancelled(true);
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());

					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for advertising.");
					}

					//Notifies everyone with the node, nukechat.notify, that the player was fined.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
						}
					}
				}
			}
		}

		//If check for url is true...
		if(NukePublicMethods.checkForURL(message) == true){
			//If replace_periods_player is true...
			if(URLReplacePeriods == true){
				//If the player does not have the permission node, nukechat.freeURL, then...
				if(player.hasPermission("nukechat.freeURL") == false){
					// The event text is updated so the broadcast line carries the replaced
					// periods.
					message = NukePublicMethods.replacePeriodsMessage(message);
					event.setMessage(message);
				}
			}
		}
	}
}
