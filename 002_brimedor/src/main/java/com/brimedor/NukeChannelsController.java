/*
 * Turns each chat message into a channel message. It cleans the text, fills the sender's world,
 * prefix, suffix and name or nickname into the configured chat line, and then branches on the
 * channel stored for the sender. Staff, trade, vip, helpme and local rebuild the recipient set
 * from online players who are in that channel's member list and active worlds, and local also
 * needs them in range. These channels set the event format to the channel colour, then the channel
 * line wrapping the chat line, then the message; global uses the chat line and message alone.
 * Settings, member lists, mutes and nicknames are all read from static fields of NukeChat on each
 * message, and nothing here writes to them.
 */
package com.brimedor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Routes each chat message into the sender's joined channel by rebuilding the recipient set and
 * putting the whole line into the event format. Senders without a joined channel get a notice, and
 * their event is cancelled only when they are muted.
 */
public class NukeChannelsController extends NukePublicMethods implements Listener {

	/**
	 * The message and both format strings are reworked as locals and reach players only through
	 * setFormat, so the event's own message text is never changed here.
	 */
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event){

		Player player = event.getPlayer();
		String playerName = player.getName();
		String playerWorld = player.getWorld().getName();
		String message = event.getMessage();

		String chat_format = NukeChat.chat_format;
		String channel_format = NukeChat.channel_format;
		// Colour names are lower-cased because they serve as keys into NukeChat.colorconverter
		// when the formats are built.
		String staff_color = NukeChat.staff_color.toLowerCase();
		String local_color = NukeChat.local_color.toLowerCase();
		String helpme_color = NukeChat.helpme_color.toLowerCase();
		String vip_color = NukeChat.vip_color.toLowerCase();
		String trade_color = NukeChat.trade_color.toLowerCase();
		// The radius is used only by the local channel's distance test.
		int radius = NukeChat.localradius;
		boolean swearword = NukeChat.swear_replace_word;
		boolean capsmessage = NukeChat.caps_reduce_message;
		boolean periodsmessage = NukeChat.replace_periods_player;

		// Swear replacement runs only when the message is flagged, the setting is on and the
		// sender lacks nukechat.freeswear; caps reduction below follows the same pattern with
		// nukechat.freecaps.
		if(checkForSwear(message))
			if(swearword && (!player.hasPermission("nukechat.freeswear")))
				message = replaceSwearWord(message);

		if(checkForCaps(message))
			if(capsmessage && (!player.hasPermission("nukechat.freecaps")))
				message = reduceCapsMessage(message);

		// Periods in a message with a URL are replaced for every sender when the setting is on; no
		// permission exempts this step.
		if(checkForURL(message))
			if(periodsmessage)
				message = replacePeriodsMessage(message);

		// Each '%' is removed because the message is later concatenated into the event format,
		// where String.format would read it as a specifier; '%' has no regex meaning, so
		// replaceAll matches it literally.
		if (message.contains("%"))
			message = message.replaceAll("%", "");

		// The renamed value is only shown; the sender's active-world checks below, like the
		// recipients', use the raw world name.
		if(playerWorld.equalsIgnoreCase("world_nether"))
			playerWorld = "Nether";

		if(playerWorld.equalsIgnoreCase("world_the_end"))
			playerWorld = "TheEnd";

		// Prefix and suffix come from NukeChat.chat for this player and may carry '&' codes, which
		// are turned into colours as they are inserted.
		String pre = NukeChat.chat.getPlayerPrefix(player);
		String suf = NukeChat.chat.getPlayerSuffix(player);

		// replace works on literal text, so a '$' or '\' in the world, prefix, suffix or nickname
		// is copied as it is.
		chat_format = chat_format.replace("%World%", ChatColor.translateAlternateColorCodes('&', playerWorld));
		chat_format = chat_format.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', pre));
		chat_format = chat_format.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suf));

		// A nicknamed player is shown as a red '~' followed by the nickname in white, with the
		// nickname's '&' codes translated; a plain name is inserted untranslated.
		if(NukeChat.nicknamedata.containsKey(playerName)){

			String nickname = NukeChat.nicknamedata.get(playerName);
			nickname = ChatColor.RED + "~" + ChatColor.WHITE + nickname;
			chat_format = chat_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickname));
		}
		else{

			chat_format = chat_format.replace("%Player%", playerName);
		}

		// Drops brackets left empty by a blank placeholder: a format of "[%Prefix%] " with an
		// empty prefix becomes "[] " and then " ".
		chat_format = chat_format.replace("[]", "");
		// A '%' from the prefix, suffix or nickname is doubled, as String.format reads the format.
		chat_format = chat_format.replace("%", "%%");

		// Routing depends on the channel name stored for the sender; matching ignores case, so
		// "Staff" and "staff" take the same branch.
		if(NukeChat.joinedchannel.containsKey(playerName)){

			String channel = NukeChat.joinedchannel.get(playerName);

			if(channel.equalsIgnoreCase("staff")){

				// All three checks use the sender's raw world name. If any of them fails, nothing
				// below runs, so the event keeps its original recipients and format and is not
				// cancelled.
				if(player.hasPermission("nukechat.staff") && NukeChat.staff_active_worlds.contains(player.getWorld().getName()) && NukeChat.staff.contains(playerName)){

					// The recipient set is emptied and refilled; because it is a Set, the sender
					// added directly and again through groupChat appears only once.
					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					// A recipient must be both in the staff member list and in a staff-active
					// world; the permission is checked only for the sender.
					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.staff_active_worlds.contains(world) && NukeChat.staff.contains(name)){

							groupChat.add(players);
						}
					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					// Recipients are rebuilt before the mute check, so a muted sender's event is
					// cancelled after the set has already been replaced.
					if(!NukeChat.mutedlist.contains(player.getName())){

						if(player.hasPermission("nukechat.color")){

							// replaceAll reads each blocked code as a regular expression, and
							// stripping happens before '&' translation, so a code removed here
							// never becomes a colour.
							for(String blockedCode: NukeChat.blocked_color_codes){

								if(message.contains(blockedCode))
									message = message.replaceAll(blockedCode, "");
							}

							// %Player% in the channel line receives the whole chat line, not just
							// the name: a channel line "[%ChannelName%] %Player%: " with chat line
							// "<W> Nick" gives "[Staff] <W> Nick: ".
							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "Staff");
							// The channel colour is placed both before the channel line and again
							// before the message, so colours used inside the chat line do not run
							// on into the message text.
							event.setFormat(NukeChat.colorconverter.get(staff_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(staff_color) + message));	
						}
						else{

							// Without nukechat.color the message goes through removeColorCodes and
							// is appended untranslated, so '&' sequences stay plain text.
							message = removeColorCodes(message);
							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "Staff");
							event.setFormat(NukeChat.colorconverter.get(staff_color) + channel_format + NukeChat.colorconverter.get(staff_color) + message);
						}

					}
					else{

						event.setCancelled(true);

						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				}
			}
			else if(channel.equalsIgnoreCase("trade")){

				// Trade, vip and helpme repeat the staff branch with their own permission, member
				// list, active worlds, colour key and channel label.
				if(player.hasPermission("nukechat.trade") && NukeChat.trade_active_worlds.contains(player.getWorld().getName()) && NukeChat.trade.contains(playerName)){

					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.trade_active_worlds.contains(world) && NukeChat.trade.contains(name))
							groupChat.add(players);

					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					if(!NukeChat.mutedlist.contains(player.getName())){

						if(player.hasPermission("nukechat.color")){

							for(String blockedCode: NukeChat.blocked_color_codes){

								if(message.contains(blockedCode))
									message = message.replaceAll(blockedCode, "");
							}

							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "Trade");
							event.setFormat(NukeChat.colorconverter.get(trade_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(trade_color) + message));
						}
						else{

							message = removeColorCodes(message);
							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "Trade");
							event.setFormat(NukeChat.colorconverter.get(trade_color) + channel_format + NukeChat.colorconverter.get(trade_color) + message);
						}
					}
					else{

						event.setCancelled(true);

						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				}
			}
			else if(channel.equalsIgnoreCase("vip")){

				if(player.hasPermission("nukechat.vip") && NukeChat.vip_active_worlds.contains(player.getWorld().getName()) && NukeChat.vip.contains(playerName)){

					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.vip_active_worlds.contains(world) && NukeChat.vip.contains(name))
							groupChat.add(players);
					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					if(!NukeChat.mutedlist.contains(player.getName())){

						if(player.hasPermission("nukechat.color")){

							for(String blockedCode: NukeChat.blocked_color_codes){

								if(message.contains(blockedCode))
									message = message.replaceAll(blockedCode, "");
							}

							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "VIP");
							event.setFormat(NukeChat.colorconverter.get(vip_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(vip_color) + message));
						}
						else{

							message = removeColorCodes(message);
							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "VIP");
							event.setFormat(NukeChat.colorconverter.get(vip_color) + channel_format + NukeChat.colorconverter.get(vip_color) + message);
						}
					}
					else{

						event.setCancelled(true);

						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}

				}
			}
			else if(channel.equalsIgnoreCase("helpme")){

				if(player.hasPermission("nukechat.helpme") && NukeChat.helpme_active_worlds.contains(player.getWorld().getName()) && NukeChat.helpme.contains(playerName)){

					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.helpme_active_worlds.contains(world) && NukeChat.helpme.contains(name))
							groupChat.add(players);
					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					if(!NukeChat.mutedlist.contains(player.getName())){

						if(player.hasPermission("nukechat.color")){

							for(String blockedCode: NukeChat.blocked_color_codes){

								if(message.contains(blockedCode))
									message = message.replaceAll(blockedCode, "");
							}

							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "HelpMe");
							event.setFormat(NukeChat.colorconverter.get(helpme_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(helpme_color) + message));	
						}
						else{

							message = removeColorCodes(message);
							channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
							channel_format = channel_format.replace("%ChannelName%", "HelpMe");
							event.setFormat(NukeChat.colorconverter.get(helpme_color) + channel_format + NukeChat.colorconverter.get(helpme_color) + message);	
						}
					}
					else{

						event.setCancelled(true);

						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}

				}
			}
			else if(channel.equalsIgnoreCase("local")){

				// Local adds a distance test: each candidate must also pass isInRange against the
				// sender with the configured radius.
				if(player.hasPermission("nukechat.local") && NukeChat.local_active_worlds.contains(player.getWorld().getName()) && NukeChat.local.contains(playerName)){

					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.local_active_worlds.contains(world) && NukeChat.local.contains(name) && isInRange(player, players, radius))
							groupChat.add(players);
					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					// Only the sender is within the radius
					if(groupChat.size() == 1){

						if(!NukeChat.mutedlist.contains(player.getName())){

							// After the notice the message is still formatted below and goes to
							// the recipient set built above.
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "There is no one near to recieve your message.");

							// The format is set once for each in-range member, but after the first
							// pass channel_format has no %Player% or %ChannelName% left, so later
							// passes rebuild the same value; with three members in range it is set
							// three times to one result.
							for(Player players : Bukkit.getOnlinePlayers()){

								String name = players.getName();
								String world = players.getWorld().getName();

								if(NukeChat.local_active_worlds.contains(world) && NukeChat.local.contains(name)){

									if(isInRange(player, players, radius)){

										if(!NukeChat.mutedlist.contains(player.getName())){

											if(player.hasPermission("nukechat.color")){

												for(String blockedCode: NukeChat.blocked_color_codes){

													if(message.contains(blockedCode))
														message = message.replaceAll(blockedCode, "");
												}

												channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
												channel_format = channel_format.replace("%ChannelName%", "Local");
												event.setFormat(NukeChat.colorconverter.get(local_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(local_color) + message));	
											}
											else{

												message = removeColorCodes(message);
												channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
												channel_format = channel_format.replace("%ChannelName%", "Local");
												event.setFormat(NukeChat.colorconverter.get(local_color) + channel_format + NukeChat.colorconverter.get(local_color) + message);	
											}
										}
										else{

											event.setCancelled(true);

											player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
										}
									}
								}

							}

						}
						else{

							event.setCancelled(true);

							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
						}

					}
					else{

						if(!NukeChat.mutedlist.contains(player.getName())){

							// Same per-member formatting as the branch above, without the notice
							// that no one is near.
							for(Player players : Bukkit.getOnlinePlayers()){

								String name = players.getName();
								String world = players.getWorld().getName();

								if(NukeChat.local_active_worlds.contains(world) && NukeChat.local.contains(name)){

									if(isInRange(player, players, radius)){

										if(!NukeChat.mutedlist.contains(player.getName())){

											if(player.hasPermission("nukechat.color")){

												for(String blockedCode: NukeChat.blocked_color_codes){

													if(message.contains(blockedCode))
														message = message.replaceAll(blockedCode, "");
												}

												channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
												channel_format = channel_format.replace("%ChannelName%", "Local");
												event.setFormat(NukeChat.colorconverter.get(local_color) + channel_format + ChatColor.translateAlternateColorCodes('&', NukeChat.colorconverter.get(local_color) + message));	
											}
											else{

												message = removeColorCodes(message);
												channel_format = channel_format.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chat_format));
												channel_format = channel_format.replace("%ChannelName%", "Local");
												event.setFormat(NukeChat.colorconverter.get(local_color) + channel_format + NukeChat.colorconverter.get(local_color) + message);	
											}
										}
										else{

											event.setCancelled(true);

											player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
										}
									}
								}
							}
						}
						else{

							event.setCancelled(true);

							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
						}
					}
				}
			}
			else if(channel.equalsIgnoreCase("global")){

				// Global makes the same three checks but uses neither channel_format nor a channel
				// colour; the event format is just the translated chat line followed by the
				// message.
				if(player.hasPermission("nukechat.global") && NukeChat.global_active_worlds.contains(player.getWorld().getName()) && NukeChat.global.contains(playerName)){

					event.getRecipients().clear();		

					List<Player> groupChat = new ArrayList<Player>();

					for(Player players : Bukkit.getServer().getOnlinePlayers()){

						String name = players.getName();
						String world = players.getWorld().getName();

						if(NukeChat.global_active_worlds.contains(world) && NukeChat.global.contains(name))
							groupChat.add(players);
					}

					event.getRecipients().add(player);
					event.getRecipients().addAll(groupChat);

					if(playerWorld.equalsIgnoreCase("world_nether"))
						playerWorld = "Nether";

					if(playerWorld.equalsIgnoreCase("world_the_end"))
						playerWorld = "TheEnd";

					if(!NukeChat.mutedlist.contains(player.getName())){

						if(player.hasPermission("nukechat.color")){

							for(String blockedCode: NukeChat.blocked_color_codes){

								if(message.contains(blockedCode))
									message = message.replaceAll(blockedCode, "");
							}

							// The chat line's '&' codes are translated here; the other channels
							// translate it when placing it inside channel_format.
							event.setFormat(ChatColor.translateAlternateColorCodes('&', chat_format) + ChatColor.translateAlternateColorCodes('&', message));
						}
						else{

							message = removeColorCodes(message);
							event.setFormat(ChatColor.translateAlternateColorCodes('&', chat_format) + message);
						}
					}
					else{

						event.setCancelled(true);

						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					}
				}

			}
			else{

				// For an unknown channel name only the notice is sent, and the event is cancelled
				// only for a muted sender.
				if(NukeChat.mutedlist.contains(playerName))
					event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are not in a joined channel! Please join one to chat!");
			}

		}
		else{

			// When the sender is not muted the event is left as it came, so the message still goes
			// out with its default recipients and format.
			if(NukeChat.mutedlist.contains(playerName))
				event.setCancelled(true);
			player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are not in a joined channel! Please join one to chat!");
		}

	}
}
