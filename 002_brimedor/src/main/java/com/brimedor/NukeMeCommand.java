/*
 * Handles a chat command that broadcasts an action-style line built from the command's arguments.
 * For a player sender, the joined text passes through four checks in a fixed order: swear, caps,
 * advertisement and URL. Static NukeChat config flags decide whether each check kicks, warns,
 * fines or rewrites the text, and each check sees any text rewritten by the earlier ones. If no
 * check consumed the message and the player is not in NukeChat.muted_players, the text is put into
 * the shared me format and broadcast. Console senders skip the checks and the mute list entirely.
 */
package com.brimedor;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The detection, rewrite, display-name and kick-logging helpers called below are inherited from
 * NukePublicMethods.
 */
public class NukeMeCommand extends NukePublicMethods implements CommandExecutor
{
	/**
	 * Every path through this method returns false, whether the sender lacks nukechat.me or the
	 * message was handled.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		if(sender.hasPermission("nukechat.me"))
		{
			// Set to true when a check consumes the message by kick, warn or fine, which stops the
			// broadcast at the end; rewrite actions leave it false so the altered text is still
			// sent.
			boolean isDealtWith = false;
			String meFormat = NukeChat.me_format;
			String message = "";
			
			// Each argument is followed by one space, so args {"waves","hi"} give "waves hi " with
			// a trailing space; with no arguments the message stays "".
			for(int i = 0; i < args.length; i++)
			{
				message += args[i] + " ";
			}		
			
			if (sender instanceof Player)
			{
				Player player = (Player)sender;
				String playerName = player.getName();
				String me_format = NukeChat.me_format;
				String chatFormat = setPlayerDisplayName(player);
				
				// chatFormat holds the player's display form from setPlayerDisplayName, with '&'
				// codes turned into colour codes before it is used as the %Player% value.
				chatFormat = ChatColor.translateAlternateColorCodes('&', chatFormat); //Converts the "&" chat to valid color code

				// Within each check only the first enabled flag of the else-if chain acts, so here
				// kick outranks warn, then symbol replacement, word replacement and fine.
				if(checkForSwear(message) && ! player.hasPermission("nukechat.freeswear"))
				{
					if(NukeChat.swear_kick_player)
					{
						// After the kick the method keeps running: it logs the kick, alerts staff,
						// and still runs the later checks on the same message.
						player.kickPlayer(NukeChat.swear_kick_message);

						String kickLoggerUtility = "[Swear-Kick]: " + playerName + " kicked. Message: " + message;

						kickLogger(kickLoggerUtility);

						// Only online players holding nukechat.notifykick receive the alert.
						for(Player players: Bukkit.getOnlinePlayers())
						{
							if(players.hasPermission("nukechat.notifykick"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for swearing!");
							}
						}

						isDealtWith = true;
					}
					else if(NukeChat.swear_warn_player)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.swear_warn_message));
						isDealtWith = true;
					}
					else if(NukeChat.swear_replace_word_player)
					{
						// Replacing the message here means the caps, advertisement and URL checks
						// and the final broadcast all see the censored text.
						message = replaceSwearWithSymbols(message);
					}
					else if(NukeChat.swear_replace_word_with_word_player)
					{		
						message = replaceSwearWithWord(message);
					}
					else if(NukeChat.swear_fine_player)
					{
						//Take the money from the player
						EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.swear_fine_cost);

						// The player is told about the fine only when the withdrawal succeeds, but
						// isDealtWith is set either way, so the message is dropped even if no
						// money was taken.
						if(r.transactionSuccess())
						{
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
						}

						isDealtWith = true;
					}
					else
					{	
						// With every swear action disabled, this only logs to the server and the
						// message continues unchanged.
						NukeChat.log.info("[NukeChat] 'swear.kick-player', 'swear.warn-player', 'swear.replace-word-player', 'swear.replace-word-with-word-player', and 'swear.fine-player' is set to false!");
					}				
				}

				// This runs on the message as the swear check left it, so a symbol or word
				// replacement above can change whether caps are detected.
				if(checkForCaps(message) == true && player.hasPermission("nukechat.freecaps") != true)
				{
					if(NukeChat.caps_kick_player)
					{
						player.kickPlayer(NukeChat.caps_kick_message);

						String kickLoggerUtility = "[Caps-Kick]: " + playerName + " kicked. Message: " + message;

						kickLogger(kickLoggerUtility);

						for(Player players: Bukkit.getOnlinePlayers())
						{
							if(players.hasPermission("nukechat.notifykick"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for using caps!");
							}
						}

						isDealtWith = true;
					}
					else if(NukeChat.caps_warn_player)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.caps_warn_message));
						isDealtWith = true;
					}
					else if(NukeChat.caps_reduce_message_player)
					{
						// The reduced text is kept for broadcast, so the message is still sent
						// with fewer capitals.
						message = reduceCapsMessage(message);
					}
					else if(NukeChat.caps_fine_player)
					{
						//Take the money from the player
						EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.swear_fine_cost);

						if(r.transactionSuccess())
						{
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for using caps.");
						}

						isDealtWith = true;
					}
					else
					{
						NukeChat.log.info("[NukeChat] 'caps.kick-player', 'caps.warn-player', 'caps.reduce-message-player', and 'caps.fine-player' is set to false!");
					}	
				}

				// In this check warn and fine also alert nukechat.notifykick holders and show them
				// the offending text.
				if(checkForAdvertisement(message) && ! player.hasPermission("nukechat.freeadvertisement"))
				{
					if(NukeChat.advertisement_kick_player)
					{
						player.kickPlayer(NukeChat.caps_kick_message);

						String kickLoggerUtility = "[AdvertisementKick] " + playerName + " kicked. Message: " + message;

						kickLogger(kickLoggerUtility);

						for(Player players: Bukkit.getOnlinePlayers())
						{
							if(players.hasPermission("nukechat.notifykick"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.YELLOW + "Player " + playerName + " was kicked for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
							}
						}

						isDealtWith = true;
					}
					else if(NukeChat.advertisement_warn_player)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', NukeChat.advertisement_warn_message));

						isDealtWith = true;

						for(Player players: Bukkit.getOnlinePlayers())
						{
							if(players.hasPermission("nukechat.notifykick"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.YELLOW + "Player " + playerName + " was warned for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
							}
						}
					}
					else if(NukeChat.advertisement_fine_player)
					{
						//Take the money from the player
						EconomyResponse r = NukeChat.econ.withdrawPlayer(playerName, NukeChat.advertisement_fine_cost);

						if(r.transactionSuccess())
						{
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.RED + "You have been fined $" + NukeChat.advertisement_fine_cost + " for advertising.");
						}

						isDealtWith = true;

						for(Player players: Bukkit.getOnlinePlayers())
						{
							if(players.hasPermission("nukechat.notifykick"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED +"]: " + ChatColor.YELLOW + "Player " + playerName + " was fined for advertising. He/she advertised with this: " + ChatColor.RED + message + ChatColor.YELLOW + ".");
							}
						}
					}
					else
					{
						NukeChat.log.info("[NukeChat] 'advertisement.kick-player', 'advertisement.warn-player', and 'advertisement.fine-player' is set to false!");
					}
				}

				// The URL check never sets isDealtWith; it either strips periods from the message
				// or only logs.
				if(checkForURL(message) == true && player.hasPermission("nukechat.freeurl") != true)
				{
					if(NukeChat.url_replace_periods_player)
					{
						message = removePeriodsMessage(message);
					}
					else
					{
						NukeChat.log.info("[NukeChat] 'URL.replace-periods-player' is set to false!");
					}
				}

				// A muted player is told they are muted only when no check has already consumed
				// the message.
				if(isDealtWith != true)
				{
					//If the player isn't muted, send the message
					if(NukeChat.muted_players.contains(playerName) != true)
					{
						// Holders of nukechat.color keep their '&' codes as real colours; for
						// everyone else removeColorCodes runs on the message first.
						if(player.hasPermission("nukechat.color"))
						{
							// The format template is filled by plain placeholder replacement, so
							// %Player% and %Message% are swapped wherever they appear in
							// me_format.
							me_format = me_format.replace("%Player%", chatFormat);
							me_format = me_format.replace("%Message%", NukeChat.color_converter.get(NukeChat.me_color) + ChatColor.translateAlternateColorCodes('&', message));
							// The colour looked up from color_converter for NukeChat.me_color is
							// put in front of both the message and the whole line.
							Bukkit.broadcastMessage(NukeChat.color_converter.get(NukeChat.me_color) + me_format);
						}
						else
						{
							message = removeColorCodes(message);
							me_format = me_format.replace("%Player%", chatFormat);
							me_format = me_format.replace("%Message%", NukeChat.color_converter.get(NukeChat.me_color) + message);
							Bukkit.broadcastMessage(NukeChat.color_converter.get(NukeChat.me_color) + me_format);
						}
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				}
			}
			else
			{
				// For console senders the name is "Console " with a trailing space, given the "&6"
				// colour code before translation.
				String playerName = "Console ";
				meFormat = meFormat.replace("%Player%","&6" + playerName);
				// The console message is not put into %Message%; it is appended after the
				// translated format with the me colour prefix again.
				Bukkit.broadcastMessage(NukeChat.color_converter.get(NukeChat.me_color) + ChatColor.translateAlternateColorCodes('&', meFormat) + NukeChat.color_converter.get(NukeChat.me_color) + ChatColor.translateAlternateColorCodes('&', message));
			}
			return false;
		}
		else
		{
			return false;
		}
	}
}
