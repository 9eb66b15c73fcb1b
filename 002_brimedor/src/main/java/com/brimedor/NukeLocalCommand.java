package com.brimedor;

import java.util.List;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeLocalCommand extends NukePublicMethods implements CommandExecutor
{
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Without this permission nothing is sent and the method falls through to the final return
		// false.
		if (sender.hasPermission("nukechat.local"))
		{
			// We need to establish some Boolean truth values. //
			boolean isDealtWith = false;
			
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return true;
			}
			// Turn CommandSender sender into the Bukkit Player sender
			// World & name of player.
			Player player = (Player) sender;
			// The sender was cast to Player above, so this command relies on being run by a player
			// rather than the console.
			String senderName = player.getName();
			String senderWorld = player.getWorld().getName();
			
			// Establish what the chat format is.
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			// Lower-cased before being used as the colorconverter key for the channel colour
			// below.
			String color = NukeChat.local_color.toLowerCase();
			
			// Add the player to the local channel list if they don't exist already.
			if(!NukeChat.local.contains(senderName))
			{
				// Joining the local list is what makes a player a recipient later; each new name
				// is saved at once.
				NukeChat.local.add(senderName);
				NukeChat.local.save();
			}

			// Format args stored as a String containing just the message to be sent. //
			String message = "";
			for (int i = 0; i < args.length; i++)
			{
				// Each word is followed by a space, so args {"hi","there"} give "hi there " with a
				// trailing space, and no args give "".
				message = message + args[i] + " ";
			}
			///////////////////////////////////////////////////////////////////////////
			
			// Only execute if world is active.
			if (NukeChat.local_active_worlds.contains(senderWorld))
			{
				
				// As the world names are odd, we change them to be more simple. //
				if(senderWorld.equalsIgnoreCase("world_nether")) { senderWorld = "Nether"; }
				// Renaming happens after the active-world check, so local_active_worlds must hold
				// the raw world names.
				if(senderWorld.equalsIgnoreCase("world_the_end")) { senderWorld = "TheEnd"; }
				
				// Get their Prefix and Suffix through Vault.
				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);
				
				// Add prefix and suffix to the chat format by replacing the identifiers.
				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
				// replace works on literal text, so a '$' or '\' in the world, prefix, suffix or
				// nickname is copied as it is.
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
				
				// Next, we check if the player has a nickname. And if they do, replace playername with that nickname.
				if (NukeChat.nicknamedata.containsKey(senderName))
				{
					String nickName = NukeChat.nicknamedata.get(senderName);
					String colorNicknameSymbol = NukeChat.nickname_color_symbol;
					nickName = NukeChat.colorconverter.get(colorNicknameSymbol) + "~" + ChatColor.WHITE + nickName;
					chatFormat= chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				} 
				else
				{
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				// Removes an empty bracket pair, as left when a bracketed placeholder resolved to
				// nothing.
				chatFormat = chatFormat.replace("[]", "");

				// Check for Swearing
				if (NukePublicMethods.checkForSwear(message) && ! player.hasPermission("nukechat.freeswear"))
				{
					// Perform action if the message is dealt with.
					
					// Kick.
					if (NukeChat.swear_kick)
					{
						player.kickPlayer(NukeChat.swear_kick_message);
						// Marking the message dealt with stops it from being broadcast, but the
						// caps, advertisement and URL checks below still run.
						isDealtWith = true;
						NukeChat.kicklogger.add("[SwearKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers())
						{
							if (players.hasPermission("nukechat.notify"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for swearing.");
							}
						}
					}
					// Warn.
					else if (NukeChat.swear_warn)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.swear_warn_message);
						isDealtWith = true;
					}
					// Replace word.
					else if (NukeChat.swear_replace_word)
					{
						// Replacing the word does not set isDealtWith, so the cleaned message is
						// still sent.
						message = NukePublicMethods.replaceSwearWord(message);
					}
					// Fine.
					else if (NukeChat.swear_fine)
					{						
						// intValue drops any fraction of the configured cost before withdrawing.
						EconomyResponse r = NukeChat.econ.withdrawPlayer(senderName, NukeChat.swear_fine_cost.intValue());
				        if (r.transactionSuccess())
				        {
				        	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" 
				        			+ String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
				        }
				        // Set whether or not the withdrawal succeeded, so the message is withheld
				        // either way.
				        isDealtWith = true;
					}
					// Something went wrong.
					else
					{
						// No swear action is enabled: only a bare tag is logged and the message
						// still goes out.
						Logger.getLogger("Minecraft").info("[NukeChat] ");
					}
				}
				
				// Check for Caps.
				if(NukePublicMethods.checkForCaps(message) && ! player.hasPermission("nukechat.freecaps"))
				{
					// Perform action if the message is dealt with.
					
					// Kick.
					if (NukeChat.caps_kick)
					{
						player.kickPlayer(NukeChat.caps_kick_message);
						NukeChat.kicklogger.add("[CapsKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers())
						{
							if (players.hasPermission("nukechat.notify"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for using caps/symbols.");
							}
						}
						isDealtWith = true;
					}
					// Warn.
					else if (NukeChat.caps_warn)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.RED + NukeChat.caps_warn_message);
						isDealtWith = true;
					}
					// Reduce caps.
					else if (NukeChat.caps_reduce_message)
					{
						// Like word replacement, reducing caps leaves the message to be sent in
						// its reduced form.
						message = NukePublicMethods.reduceCapsMessage(message);
					}
					// Fine.
					else if (NukeChat.caps_fine)
					{
						EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
				        if (r.transactionSuccess())
				        {
				        	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" 
				        			+ String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
				        }
				        isDealtWith = true;
					}
					// Something went wrong.
					else
					{
						Logger.getLogger("Minecraft").info("[NukeChat] ");
					}
				}
				
				// Check for Advertisement.
				if(NukePublicMethods.checkForAdvertisement(message) && ! player.hasPermission("nukechat.freeadvertise"))
				{
					// Perform action if the message is dealt with.
					
					// Kick.
					if (NukeChat.advertise_kick)
					{
						player.kickPlayer(NukeChat.advertise_kick_message);
						NukeChat.kicklogger.add("[AdvertisementKick]_" + senderName + "_kicked.");
						NukeChat.kicklogger.save();
						for (Player players : Bukkit.getServer().getOnlinePlayers())
						{
							if (players.hasPermission("nukechat.notify"))
							{
								// Staff with nukechat.notify see the full advertised text.
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " kicked for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
					}
					// Warn.
					else if (NukeChat.advertise_warn)
					{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + NukeChat.advertise_warn_message);
						for (Player players : Bukkit.getServer().getOnlinePlayers())
						{
							if (players.hasPermission("nukechat.notify"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " warned for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
						isDealtWith = true;
					}
					// Fine.
					else if (NukeChat.advertise_fine)
					{
						EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
				        if (r.transactionSuccess())
				        {
				        	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for advertising.");
				        }
				        for (Player players : Bukkit.getServer().getOnlinePlayers())
						{
							if (players.hasPermission("nukechat.notify"))
							{
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + senderName + " fined for advertising. Tried to advertise this: " + ChatColor.RED + message + ".");
							}
						}
				        isDealtWith = true;
					}
				}
				
				// Check for URL & break up its periods.
				if(NukePublicMethods.checkForURL(message) && ! player.hasPermission("nukechat.freeurl"))
				{
					// Runs after the advertisement check, so that check sees the periods before
					// they are broken up.
					message = NukePublicMethods.replacePeriodsMessage(message);
				}
				
				// Finally, if the message is NOT dealt with, we continue here.
				if (isDealtWith == false)
				{
					// The sender is told nobody is near only when no other opted-in player in an
					// active world is within the radius.
					boolean nobodyNear = true;
					for (Player players : Bukkit.getOnlinePlayers())
					{
						if (players != player && NukeChat.local_active_worlds.contains(players.getWorld().getName()) && NukeChat.local.contains(players.getName()) && NukePublicMethods.isInRange(player, players, NukeChat.localradius))
						{
							nobodyNear = false;
						}
					}
					// First for statement is for who the message is going too.
					for (Player players : Bukkit.getOnlinePlayers())
					{
						// Get their name & world.
						String playersName = players.getName();
						// Recipients are matched by their raw world name, not the simplified one
						// used in the format.
						String worldName = players.getWorld().getName();
						
						// Check if they are only in an active world and marked as optedin.
						if (NukeChat.local_active_worlds.contains(worldName))
						{
							// A recipient must be both in an active world and opted in to the
							// local list.
							if (NukeChat.local.contains(playersName))
							{

								// Distance from the sender within which another player receives
								// the message.
								int radius = NukeChat.localradius;
								// The sender themselves (or a lone player) gets the message, and is told when nobody is near. //
								if (player == players || Bukkit.getServer().getOnlinePlayers().length == 1)
								{
									if (nobodyNear)
									{
										player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "There is no one near to recieve your message.");
									}
									
									// Double color codes for permission based messages.
									if(!NukeChat.mutedlist.contains(player.getName()))
									{
										// Permission based color feature.
										if (player.hasPermission("nukechat.color"))
										{
											List<String> blockedList = NukeChat.blocked_color_codes;
											for (String e : blockedList)
											{
												if (message.contains(e))
												{
													// Each blocked entry is used as a regex pattern
													// here, although contains above matches it
													// literally.
													message = message.replaceAll(e, "");
												}
											}
											if(NukeChat.chatFormat)
											{
												// On the first delivery the placeholders are
												// replaced in channelFormat itself, so later
												// recipients get that same header and the later
												// replace calls change nothing.
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												// With the colour permission, '&' codes in the
												// message are turned into colours for recipients.
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
											}
											else
											{
												String playerDisplayName = player.getDisplayName();
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
												channelFormat = channelFormat.replace("%ChannelName%", "Local"); 
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
											}
										}
										// Remove colour codes for non-perms.
										else
										{
											// message is overwritten, so every later recipient
											// also gets the stripped text.
											message = NukePublicMethods.removeColorCodes(message);
											if(NukeChat.chatFormat)
											{
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
											}
											else
											{
												String playerDisplayName = player.getDisplayName();
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
											}
										}
									}
									else
									{
										// The mute check runs once per reached recipient, so a
										// muted sender can see this several times.
										sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
									}
								}
								else if(NukePublicMethods.isInRange(player, players, radius))
								{
									// Same delivery as for the sender, for any opted-in player
									// within the radius.
									if(!NukeChat.mutedlist.contains(player.getName()))
									{
										// Permission based color feature.
										if (player.hasPermission("nukechat.color"))
										{
											List<String> blockedList = NukeChat.blocked_color_codes;
											for (String e : blockedList)
											{
												if (message.contains(e))
												{
													message = message.replaceAll(e, "");
												}
											}
											if(NukeChat.chatFormat)
											{
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
												channelFormat = channelFormat.replace("%ChannelName%", "Local"); 
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
											}
											else
											{
												String playerDisplayName = player.getDisplayName();
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&', message));
											}
										}
										// Remove colour codes for non-perms.
										else
										{
											message = NukePublicMethods.removeColorCodes(message);
											if(NukeChat.chatFormat)
											{
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
											}
											else
											{
												String playerDisplayName = player.getDisplayName();
												channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', playerDisplayName));
												channelFormat = channelFormat.replace("%ChannelName%", "Local");
												players.sendMessage(NukeChat.colorconverter.get(color) + channelFormat + NukeChat.colorconverter.get(color) + message);
											}
										}
									}
									else
									{
										sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
									}
								}
								
							}
						}
					}
					// Returned after sending, the same value as every other path.
					return true;
				}
			}
			else
			{
				// Shown in the channel colour so the player can tell which channel is off.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel " + NukeChat.colorconverter.get(color) + "Local" + ChatColor.RED + " is not enabled in this world!");
				return true;
			}
		}
		// Reached when the permission is missing or when a kick, warning or fine has dealt with
		// the message. True on every path, so Bukkit adds no usage text.
		return true;
	}
}
