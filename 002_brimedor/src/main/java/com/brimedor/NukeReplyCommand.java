/*
 * Implements the reply command, which sends a private message to whoever the sender last exchanged
 * messages with, looked up by name in the shared NukeChat.reply_data map. A player's message first
 * passes four filters in a fixed order: swearing, caps, advertising and URLs. Each filter may
 * kick, warn or fine the sender, which stops delivery, or rewrite the text, which lets it through.
 * A delivered message is echoed to the sender and copied to players with active spy chat, and both
 * names are stored as each other's reply partner. Console messages skip the filters, and the
 * method returns false on every path.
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
 * Calls the filter and rewrite helpers of NukePublicMethods, such as checkForSwear and
 * replaceSwearWithSymbols, both unqualified and through the class name.
 */
public class NukeReplyCommand extends NukePublicMethods implements CommandExecutor{
	
	/**
	 * Senders without nukechat.message get no response at all, not even the usage text, because
	 * this check has no else branch.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {	
		if (sender.hasPermission("nukechat.message")){
			// Set by any outcome that punishes the sender (kick, warn or fine). Once true, the
			// message is not delivered, though the later filters still run.
			boolean isDealtWith = false;
			// An empty argument list shows the usage line at the end instead.
			if (args.length != 0){	
				if (sender instanceof Player){
					Player player = (Player) sender;
					String senderName = player.getName();
					OfflinePlayer realOrNot = null;
					
					String message = "";
					// Rejoins the words with a space after each one, so the arguments "hi" and
					// "all" give "hi all " with a trailing space. This string is what the filters
					// inspect.
					for (int i = 0; i < args.length; i++){
						message += args[i] + " ";
					}
					
					// The partner name saved by the last delivered message: a player name, a
					// nickname or "Console". It is null when this player has no partner yet.
					String recieverName = NukeChat.reply_data.get(senderName);
					
					// A "Console" partner is handled apart. The filtered message goes to the
					// server log instead of to a player, and the method returns before the player
					// lookup.
					if ("Console".equals(recieverName)){
						if (sender.hasPermission("nukechat.message") ){
							//CHECK FOR SWEAR
							if (checkForSwear(message) && !sender.hasPermission("nukechat.freeswear")){
								//Player Kick Check
								if (NukeChat.swear_kick_player){
									
									player.kickPlayer(NukeChat.swear_kick_message);
									isDealtWith = true;
									// kickLogger is the inherited helper, whereas the player
									// branch below adds to NukeChat.kick_logger and saves it
									// directly.
									kickLogger("[SwearKick]_" + senderName + "_kicked.");
									
									for (Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED +"[" + ChatColor.AQUA + "NukeChat" +ChatColor.RED+"]:"+ChatColor.YELLOW+" Player " + senderName + " kicked for swearing.");
										}
									}
								//WARN PLAYER CHECK
								}else if (NukeChat.swear_warn_player) {
									// The configured warning has its & color codes translated
									// here, unlike the warnings in the player branch below.
									player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]:" + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&',NukeChat.swear_warn_message));
									isDealtWith = true;
								//REPLACE WORD CHECK
								}else if (NukeChat.swear_replace_word_player){
									// Replacing words leaves isDealtWith false, so the cleaned
									// text moves on to the caps check and can still be delivered.
									message = replaceSwearWithSymbols(message);
								
								}else if (NukeChat.swear_replace_word_with_word_player) {
									message = replaceSwearWithWord(message);
								  //FINE VERIFY	
								}else if (NukeChat.swear_fine_player) {
									// Withdraws the configured cost by player name through the
									// economy held in NukeChat.econ.
									EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost);
									if(r.transactionSuccess()) {
										player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost)+" for swearing.");
									}
										// Delivery is blocked even when the withdrawal fails, and
										// in that case the sender is told nothing about a fine.
										isDealtWith = true;
								//LOG CONFIG ERROR
								}else{
									// With every swear action disabled, the event is only logged
									// and the message goes on unchanged.
									Logger.getLogger("Minecraft").info( "[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', and 'swear.fine-player' are set to false!");
								}
							}//END IF SWEAR
								
							//CHECK FOR CAPS	
							//PERM VERIFY
							if (checkForCaps(message) && !sender.hasPermission("nukechat.freecaps")){
								//Player Kick Check
								if (NukeChat.caps_kick_player){
									player.kickPlayer(NukeChat.caps_kick_message);
									kickLogger("[CapsKick]_" + senderName + "_kicked.");
									
									for (Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
										}
									}
									isDealtWith = true;
								//WARN PLAYER CHECK	
								}else if (NukeChat.caps_warn_player) {
									player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]:" + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&',NukeChat.caps_warn_message));
									isDealtWith = true;
								//REDUCE MESSAGE CHECK	
								}else if (NukeChat.caps_reduce_message_player){
									// Like the swear replacements, reducing caps rewrites the text
									// and lets it through.
									message = reduceCapsMessage(message);
									
								//FINE PLAYER CHECK	
								}else if (NukeChat.caps_fine_player){
									EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost);
									if(r.transactionSuccess()) {
										player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED+"You have been fined $" + String.valueOf(NukeChat.caps_fine_cost)+" for using caps.");
									}
									isDealtWith = true;						
								}else{
									Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
								}
							}//END CHECK FOR CAPS
						
							//CHECK FOR ADVERTISMENT
							if (NukePublicMethods.checkForAdvertisement(message) && !sender.hasPermission("nukechat.freeadvertise")){
								
								if (NukeChat.advertisement_kick_player){
									
									player.kickPlayer(NukeChat.advertisement_kick_message);
									// Unlike the other kick log entries, this one also records the
									// message.
									kickLogger("[AdvertisementKick] " + senderName + " kicked. Message: " + message);
										
									for (Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
									isDealtWith = true;
								
								}else if (NukeChat.advertisement_warn_player) {
									player.sendMessage(ChatColor.RED + "["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.advertisement_warn_message));
									
									for (Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
									isDealtWith = true;
								
								}else if (NukeChat.advertisement_fine_player){
									EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertisement_fine_cost);
									if(r.transactionSuccess()) {
										player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertisement_fine_cost)+" for advertising.");
									}
									
									for (Player players : Bukkit.getServer().getOnlinePlayers()){
										if (players.hasPermission("nukechat.notify")){
											players.sendMessage(ChatColor.RED +"[" + ChatColor.AQUA + "NukeChat" +ChatColor.RED+"]:"+ChatColor.YELLOW+" Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
										}
									}
									isDealtWith = true;	
								//LOG CONFIG ERROR	
								}else{
									Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");	
								}
							}//END CHECK FOR ADVERTISMENT
						
							// URLs never block delivery. Their periods are either removed, or the
							// event is logged and the text passes unchanged.
							if (NukePublicMethods.checkForURL(message) && !sender.hasPermission("nukechat.freeurl")){
								
								if (NukeChat.url_replace_periods_player){
									message = removePeriodsMessage(message);
									
								}else{
									Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");	
								}
							}
							// Only an unpunished message reaches the server log, written as if
							// addressed to the console itself.
							if (!isDealtWith){
								Logger.getLogger("Minecraft").info(NukeChat.color_converter.get(NukeChat.private_message_color)+"["+senderName+" -> me]: " + message);
								sender.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"[me -> " + recieverName + "]: " + message);
								
								// Storing both directions lets either side answer the other with
								// /r next.
								NukeChat.reply_data.put(recieverName, senderName);
								NukeChat.reply_data.put(senderName, recieverName);
								
								// A spy copy requires both the nukechat.spychat permission and the
								// player's name in active_spychat_players. The sender is not
								// excluded if both hold.
								for (Player players : Bukkit.getOnlinePlayers()){
									String playersName = players.getName();
									if (players.hasPermission("nukechat.spychat") && NukeChat.active_spychat_players.contains(playersName)){
										players.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"["+senderName+" -> " + recieverName +"]: " + message);	
									}
								}
							}
						}
						// Returns straight after the console case so it never reaches the player
						// lookup below. The value does not depend on isDealtWith.
						return false;
					}
					
					
					// Without a saved partner, the sender is told there is nobody to reply to.
					if (recieverName != null){
						// The target is the stored partner, resolved to its player when it is a
						// nickname.
						if (NukeChat.nickname_data.containsValue(recieverName)){
							// Finds the real name whose stored nickname equals the partner. get()
							// cannot fail because containsValue already found a match, and with
							// duplicate nicknames the first entry in the map's iteration order
							// wins.
							String nicknamedPlayer = NukeChat.nickname_data.entrySet().stream().filter(e -> e.getValue().equals(recieverName)).findFirst().get().getKey();
							realOrNot = Bukkit.getOfflinePlayer(nicknamedPlayer);
						}else{
							realOrNot = Bukkit.getOfflinePlayer(recieverName);
						}
						
						if (realOrNot != null){
							// An offline partner receives nothing, the sender is told so, and
							// reply_data is left unchanged.
							if (realOrNot.isOnline()){
								Player pReciever = realOrNot.getPlayer();
								
								// Repeats the permission check already passed at the start of the
								// method, so it always holds here.
								if (sender.hasPermission("nukechat.message") ){
									//CHECK FOR SWEAR
									if (checkForSwear(message) && !sender.hasPermission("nukechat.freeswear")){
										//Player Kick Check
										if (NukeChat.swear_kick_player){
											player.kickPlayer(NukeChat.swear_kick_message);
											isDealtWith = true;
											NukeChat.kick_logger.add("[SwearKick]_"+senderName+"_kicked.");
											NukeChat.kick_logger.save();
											
											for (Player players : Bukkit.getServer().getOnlinePlayers()){
												if (players.hasPermission("nukechat.notify")){
													players.sendMessage(ChatColor.RED +"[" + ChatColor.AQUA + "NukeChat" +ChatColor.RED+"]:"+ChatColor.YELLOW+" Player " + senderName + " kicked for swearing.");
												}
											}
										//WARN PLAYER CHECK
										}else if (NukeChat.swear_warn_player) {
											// The warning text is appended raw here, with no &
											// color translation.
											player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]:"+ChatColor.RED + NukeChat.swear_warn_message);
											isDealtWith = true;
										//REPLACE WORD CHECK
										}else if (NukeChat.swear_replace_word_player){
											message = replaceSwearWithSymbols(message);
										
										}else if (NukeChat.swear_replace_word_with_word_player) {
											message = replaceSwearWithWord(message);
										  //FINE VERIFY	
										}else if (NukeChat.swear_fine_player) {
											EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost);
											if(r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost)+" for swearing.");
											}
												isDealtWith = true;
										//LOG CONFIG ERROR
										}else{
											// This log line also lists the word-with-word option,
											// unlike the console case's version.
											Logger.getLogger("Minecraft").info( "[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', 'swear.replace-word-with-word-player', and 'swear.fine-player' are set to false!");
										}
									}//END IF SWEAR
										
									//CHECK FOR CAPS	
									//PERM VERIFY
									if (checkForCaps(message) && !sender.hasPermission("nukechat.freecaps")){
										//Player Kick Check
										if (NukeChat.caps_kick_player){
											player.kickPlayer(NukeChat.caps_kick_message);
											NukeChat.kick_logger.add("[CapsKick]_"+senderName+"_kicked.");
											NukeChat.kick_logger.save();
											for (Player players : Bukkit.getServer().getOnlinePlayers()){
												if (players.hasPermission("nukechat.notify")){
													players.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
												}
											}
											isDealtWith = true;
										//WARN PLAYER CHECK	
										}else if (NukeChat.caps_warn_player) {
											player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]:"+ChatColor.RED+NukeChat.caps_warn_message);
											isDealtWith = true;
										//REDUCE MESSAGE CHECK	
										}else if (NukeChat.caps_reduce_message_player){
											// The rewritten text then feeds the advertising and
											// URL checks, exactly as in the console case.
											message = reduceCapsMessage(message);
											
										//FINE PLAYER CHECK	
										}else if (NukeChat.caps_fine_player){
											EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost);
											if(r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED+"You have been fined $" + String.valueOf(NukeChat.caps_fine_cost)+" for using caps.");
											}
											isDealtWith = true;						
										}else{
											Logger.getLogger("Minecraft").info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' are set to false!");
										}
									}//END CHECK FOR CAPS
								
									//CHECK FOR ADVERTISMENT
									if (NukePublicMethods.checkForAdvertisement(message) && !sender.hasPermission("nukechat.freeadvertise")){
										
										if (NukeChat.advertisement_kick_player){
											player.kickPlayer(NukeChat.advertisement_kick_message);
											// This advertising kick entry omits the message text
											// that the console case records.
											NukeChat.kick_logger.add("[AdvertisementKick]_"+senderName+"_kicked.");
											NukeChat.kick_logger.save();
											
											for (Player players : Bukkit.getServer().getOnlinePlayers()){
												if (players.hasPermission("nukechat.notify")){
													players.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
												}
											}
											isDealtWith = true;
										
										}else if (NukeChat.advertisement_warn_player) {
											player.sendMessage(ChatColor.RED + "["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: "+NukeChat.advertisement_warn_message);
											
											for (Player players : Bukkit.getServer().getOnlinePlayers()){
												if (players.hasPermission("nukechat.notify")){
													players.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
												}
											}
											isDealtWith = true;
										
										}else if (NukeChat.advertisement_fine_player){
											EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertisement_fine_cost);
											if(r.transactionSuccess()) {
												player.sendMessage(ChatColor.RED + "["+ ChatColor.AQUA +  "NukeChat" + ChatColor.RED + "]: "+ChatColor.RED+"You have been fined $" + String.valueOf(NukeChat.advertisement_fine_cost)+" for advertising.");
											}
											
											for (Player players : Bukkit.getServer().getOnlinePlayers()){
												if (players.hasPermission("nukechat.notify")){
													players.sendMessage(ChatColor.RED +"[" + ChatColor.AQUA + "NukeChat" +ChatColor.RED+"]:"+ChatColor.YELLOW+" Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
												}
											}
											isDealtWith = true;
										//LOG CONFIG ERROR	
										}else{
											Logger.getLogger("Minecraft").info("[NukeChat] 'advertise.kick-player', 'advertise.warn-player', and 'advertise.fine-player' are set to false!");	
										}
									}//END CHECK FOR ADVERTISMENT
								
									if (checkForURL(message) && !sender.hasPermission("nukechat.freeurl")){
										
										if (NukeChat.url_replace_periods_player){
											message = NukePublicMethods.removePeriodsMessage(message);
											
										}else{
											Logger.getLogger("Minecraft").info("[NukeChat] 'URL.replace-periods-player' is set to false!");	
										}
									}
									if (!isDealtWith){
										// The recipient sees the sender's real name, while the
										// sender's echo shows the partner as stored, which may be
										// a nickname.
										pReciever.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"["+senderName+" -> me]: " + message);
										sender.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"[me -> " + recieverName + "]: " + message);
										
										NukeChat.reply_data.put(recieverName, senderName);
										NukeChat.reply_data.put(senderName, recieverName);
										
										for (Player players : Bukkit.getOnlinePlayers()){
											String playersName = players.getName();
											if (players.hasPermission("nukechat.spychat") && NukeChat.active_spychat_players.contains(playersName)){
												players.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"["+senderName+" -> " + recieverName +"]: " + message);	
											}
										}
									}
								}
							}else{
								sender.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat"+ChatColor.RED+"]: Player " + recieverName + " is not online!");
							}
						}else{
							sender.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED+"]: Player " + recieverName + " doesnt exist in our database!");
						}
					}else{
						sender.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED+"]: There is nobody to reply to!");
					}
				}else{
					// The console uses the fixed name "Console" as its reply_data key, which
					// matches the partner value that a player's reply checks for.
					String senderName = "Console";
					// Null when no player has messaged the console yet; the message is then shown
					// with "null" as the partner and reaches nobody.
					String recieverName = NukeChat.reply_data.get(senderName);
					String message = "";
					for (int i = 0; i < args.length; i++){
						message += args[i] + " ";
					}
					// The partner gets the reply when online.
					if (recieverName != null && Bukkit.getOfflinePlayer(recieverName).isOnline()){
						Bukkit.getOfflinePlayer(recieverName).getPlayer().sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color) + "[" + senderName + " -> me]: "+ message);
					}
			    	// The echo, the reply_data update and the spy copies happen even when the
			    	// partner is offline.
			    	sender.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color) + "[me -> " + recieverName + "]: "+message);
			    		NukeChat.reply_data.put(recieverName, senderName);
						NukeChat.reply_data.put(senderName, recieverName);
			    		
			    		// Spy copies follow the same permission-and-toggle rule as player
			    		// messages.
			    		for (Player players : Bukkit.getOnlinePlayers()){
			    			String playersName = players.getName();
			    			if (players.hasPermission("nukechat.spychat") && NukeChat.active_spychat_players.contains(playersName)){
			    				players.sendMessage(NukeChat.color_converter.get(NukeChat.private_message_color)+"["+senderName+" -> " + recieverName +"]: " + message);	
			    			}
			    		}
				}
			}else{
				// Shown only when no words follow the command.
				sender.sendMessage(ChatColor.RED+"["+ ChatColor.AQUA + "NukeChat" + ChatColor.RED+"]: Usage /r message");
			}
		}
		// Every path ends here except the console-partner case, and both return false.
		return false;
	}
}
