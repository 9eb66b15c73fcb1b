/*
 * Handles a private-message command. It joins every argument after the first into the message
 * text, resolves the first argument as a nickname or a player name, and delivers the text to an
 * online recipient. The text is echoed to the sender and to active spy-chatters. Player senders
 * with the message permission pass through the inherited swear, caps, advertisement and URL checks
 * in that order; each check may kick, warn, fine or rewrite the message. Console senders skip the
 * filters. Both paths store each party as the other's entry in NukeChat.replydata.
 */
package com.brimedor;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Extending NukePublicMethods lets the inherited static filter helpers be called unqualified.
 */
public class NukeMessageCommand extends NukePublicMethods implements CommandExecutor {
	
public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		String privateMessageColor = NukeChat.private_message_color;
		// Kicks, warnings and fines set this flag, which blocks delivery. Rewrite-only outcomes
		// (starring swears, lowering caps, removing periods) leave it false, so the rewritten text
		// is still delivered.
		boolean isDealtWith = false;
		OfflinePlayer realOrNot = null;
		// A message needs a target and at least one word, so zero or one argument only prints
		// usage.
		if(args.length == 0) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage /msg username message");
		} else if(args.length == 1) {
			sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /msg username message");
		} else {
			if(sender instanceof Player) {
				Player player = (Player) sender;
				String message = "";
				String senderName = player.getName();
				
				//Code to get the message
				for(int i=1; i<args.length; i++) {
					// Each word gets a trailing space, so "/msg bob hi there" yields "hi there "
					// with that space included. This padded text is what the filters measure and
					// what is sent.
					message += args[i] + " ";
				}
					
				// nicknamedata maps player names to nicknames. A value equal to args[0]
				// (case-sensitive) resolves to its key. The containsValue test guarantees the
				// stream finds a match, so get() succeeds. If several players share the nickname,
				// the stream's first entry wins.
				if(NukeChat.nicknamedata.containsValue(args[0])) {
					String nicknamedPlayer = NukeChat.nicknamedata.entrySet().stream().filter(e -> e.getValue().equals(args[0])).findFirst().get().getKey();
					realOrNot = Bukkit.getOfflinePlayer(nicknamedPlayer);
				}else {		
					realOrNot = Bukkit.getOfflinePlayer(args[0]);
				}
				
				if(realOrNot != null){
					if(realOrNot.isOnline()) {
						Player pReciever = realOrNot.getPlayer();
						String recieverName = pReciever.getName();
						// There is no else branch, so without nukechat.message the command sends
						// nothing at all.
						if(sender.hasPermission("nukechat.message")) {
							// Only the first enabled action is taken, checked in the order kick,
							// warn, replace, fine. The log line fires only when all four are
							// disabled.
							if(checkForSwear(message) && !sender.hasPermission("nukechat.freeswear")) {
								if(NukeChat.swear_kick) {
									player.kickPlayer(NukeChat.swear_kick_message);
									isDealtWith = true;
									
									//Code for log
									NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
									NukeChat.kicklogger.save();
									
									//notify users with nukechat.notify
									for(Player players : Bukkit.getServer().getOnlinePlayers()) {
										if(players.hasPermission("nukechat.notify")) {
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for swearing.");
										}
									}
									
								} else if(NukeChat.swear_warn) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.swear_warn_message);
									isDealtWith = true;
									
								} else if(NukeChat.swear_replace_word) {
									message = replaceSwearWord(message);
									
								} else if(NukeChat.swear_fine) {
									// intValue() drops any fractional part of the configured cost,
									// so a cost of 2.5 withdraws 2. The chat text prints the full
									// value.
									EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost.intValue());
								    if(r.transactionSuccess()) {
								        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
								    }
								    // The flag is set whether or not the withdrawal succeeded, so
								    // a failed fine still blocks delivery.
								    isDealtWith = true;
								    
									
								} else {
									Logger.getLogger("Minecraft").info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
									
								}
								
							}
							// This check runs on the message as already rewritten by the swear
							// step. It runs even if that step kicked the sender. checkForCaps
							// returns true when more than 55% of characters are A–Z, or more than
							// 55% are ASCII 33–64. For example, "HELLO " gives 5/6 ≈ 0.83, which
							// returns true; the trailing space counts toward the length.
							if(checkForCaps(message) && !sender.hasPermission("nukechat.freecaps")) {
								if(NukeChat.caps_kick) {
									player.kickPlayer(NukeChat.caps_kick_message);
									
									//Code for log
									NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
									NukeChat.kicklogger.save();
									
									//notify users with nukechat.notify
									for(Player players : Bukkit.getServer().getOnlinePlayers()) {
										if(players.hasPermission("nukechat.notify")) {
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
										}
									}
									isDealtWith = true;
									
								} else if(NukeChat.caps_warn) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
									isDealtWith = true;
									
								} else if(NukeChat.caps_reduce_message) {
									// From here on the advertisement and URL checks, and the
									// delivered text, see the lowercased message.
									message = reduceCapsMessage(message);
									
								} else if(NukeChat.caps_fine) {
									EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
								    if(r.transactionSuccess()) {
								        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
								    }
								    isDealtWith = true;
								    
									
								} else {
									Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
									
								}
							}
							// Advertising means an IPv4-style dotted quad or a domain-shaped token
							// found anywhere in the text. This branch has no replace option,
							// unlike the swear and caps branches.
							if(checkForAdvertisement(message) && !sender.hasPermission("nukechat.freeadvertise")) {
								if(NukeChat.advertise_kick) {
									player.kickPlayer(NukeChat.advertise_kick_message);
									
									//Code for log
									NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
									NukeChat.kicklogger.save();
									
									//notify users with nukechat.notify
									for(Player players : Bukkit.getServer().getOnlinePlayers()) {
										if(players.hasPermission("nukechat.notify")) {
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
									isDealtWith = true;
									
								} else if(NukeChat.advertise_warn) {
									// A warning here also notifies staff. The swear and caps
									// warnings do not.
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + NukeChat.advertise_warn_message);
									for(Player players : Bukkit.getServer().getOnlinePlayers()) {
										if(players.hasPermission("nukechat.notify")) {
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
									isDealtWith = true;
									
								} else if(NukeChat.advertise_fine) {
									EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
								    if(r.transactionSuccess()) {
								        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for advertising.");
								    }
									//notify users with nukechat.notify
									for(Player players : Bukkit.getServer().getOnlinePlayers()) {
										if(players.hasPermission("nukechat.notify")) {
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
								    isDealtWith = true;

									
								} else {
									Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");
									
								}
							}
							if(checkForURL(message) && !sender.hasPermission("nukechat.freeurl")) {
								if(NukeChat.replace_periods_player) {
									message = replacePeriodsMessage(message);
								} else {
									Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");
									
								}
								
							}
							// Delivery happens only when no kick, warning or fine occurred above.
							// The recipient, the sender and spies all get the same final text.
							if(!isDealtWith) {
								//send player message
								pReciever.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> me]: " + message);
								sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> " + recieverName + "]: " + message);
								// Storing both directions lets either party reply to the other.
								NukeChat.replydata.put(recieverName, senderName);
								NukeChat.replydata.put(senderName, recieverName);
								
								//spychatter stuff
								for (Player players : Bukkit.getOnlinePlayers()) {
									String playersName = players.getName();
									// A spy needs the permission and also membership in
									// active_spychatters. Either one alone is not enough.
									if(players.hasPermission("nukechat.spychat") && (NukeChat.active_spychatters.contains(playersName))) {
										players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> " + recieverName + "]: " + message);
									}
								}
							}
						}
						
					} else {
						// This shows the resolved player's name, not the typed nickname.
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + realOrNot.getName() + " is not online!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + args[0] + " doesnt exist in our database!");
				}
			} else {
				// The console branch applies no filters and has no isDealtWith flag.
				String message = "";
				// "Console" is also the key written into replydata, so a player replying to the
				// console looks up this name.
				String senderName = "Console";
				
				//Code to get the message
				for(int i=1; i<args.length; i++) {
					message += args[i] + " ";
				}
				
				if(NukeChat.nicknamedata.containsValue(args[0])) {
					String nicknamedPlayer = NukeChat.nicknamedata.entrySet().stream().filter(e -> e.getValue().equals(args[0])).findFirst().get().getKey();
					realOrNot = Bukkit.getOfflinePlayer(nicknamedPlayer);
				}else {		
					realOrNot = Bukkit.getOfflinePlayer(args[0]);
				}
				
				if(realOrNot != null){
					if(realOrNot.isOnline()) {
						Player pReciever = realOrNot.getPlayer();
						String recieverName = pReciever.getName();
						// The console sender is held to the same permission check as players.
						// Without it, nothing is sent.
						if(sender.hasPermission("nukechat.message")) {
							//send player message
							pReciever.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> me]: " + message);
							sender.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[me -> " + recieverName + "]: " + message);
							NukeChat.replydata.put(recieverName, senderName);
							NukeChat.replydata.put(senderName, recieverName);
							
							for (Player players : Bukkit.getOnlinePlayers()) {
								String playersName = players.getName();
								if(players.hasPermission("nukechat.spychat") && (NukeChat.active_spychatters.contains(playersName))) {
									players.sendMessage(NukeChat.colorconverter.get(privateMessageColor) + "[" + senderName + " -> " + recieverName + "]: " + message);
								}
							}
						}
						
					} else {
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + realOrNot.getName() + " is not online!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + args[0] + " doesnt exist in our database!");
				}
			}
		}
		// Returning true keeps Bukkit from also showing the command's configured usage text after
		// any message sent here.
		return true;
	
	}

}
