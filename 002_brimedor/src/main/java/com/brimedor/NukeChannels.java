/*
 * Routes each player chat event through the channel the sender has joined, as recorded in
 * NukeChat.joinedchannel, and rewrites the event's recipients and format for that channel. For
 * each of the six named channels, onPlayerChat checks the channel permission, checks that the
 * sender's world is active for the channel and checks that the sender is on the channel's member
 * list. It then picks recipients, fills the shared chat_format and channel_format templates,
 * filters the message with checkSwear and checkCaps, and bakes the message into the event format
 * through escapeFormat. Muted senders, senders lacking permission, inactive worlds and unknown
 * channel names end with the event cancelled and a notice sent to the sender. All configuration
 * and membership state is read from static fields of NukeChat, and nothing here assigns to them.
 */
package com.brimedor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Holds no fields of its own, so a single registered instance serves every chat event, and all
 * per-message state lives in locals of onPlayerChat.
 */
public class NukeChannels implements Listener {
	/**
	 * LOW priority runs this before NORMAL and higher handlers, so those later handlers see, and
	 * may still replace, the recipients and format set here.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerChat(PlayerChatEvent event) {
		Player player = event.getPlayer();
		String playerName = player.getName();
		String message = event.getMessage();
		// The templates are copied into locals and every replace returns a new String, so the
		// static templates in NukeChat stay intact for the next message.
		String channelFormat = NukeChat.channel_format;
		String chatFormat = NukeChat.chat_format;
		String worldName = player.getWorld().getName();

		// Each channel's colour name is lowercased before it is used as a key into
		// NukeChat.colorconverter, both for the final format and for the error notices.
		String staffColor = NukeChat.staff_color.toLowerCase();
		String localColor = NukeChat.local_color.toLowerCase();
		String helpmeColor = NukeChat.helpme_color.toLowerCase();
		String vipColor = NukeChat.vip_color.toLowerCase();
		String tradeColor = NukeChat.trade_color.toLowerCase();

		// Both flags only switch the filters on; the matching nukechat.freeswear and
		// nukechat.freecaps permissions still exempt a sender.
		boolean swearReplaceWord = NukeChat.swear_replace_word;
		boolean capsReduceMessage = NukeChat.caps_reduce_message;

		// A sender with no joinedchannel entry skips every branch, and the event goes out with its
		// default recipients and format.
		if (NukeChat.joinedchannel.containsKey(playerName)) {
			String channelName = NukeChat.joinedchannel
					.get(playerName);

			// Channel names match case-insensitively. Every channel branch repeats one sequence:
			// permission, active world, membership, recipients, template fill, mute check,
			// filters, and then setFormat with a return.
			if (channelName.equalsIgnoreCase("staff")) {
				if (player.hasPermission("nukechat.staff")) {
					// The raw world name is checked here, before the Nether and End renaming
					// below, so active-world lists must hold names such as "world_nether".
					if (NukeChat.staff_active_worlds.contains(worldName)) {
						// A sender who has the permission and is in an active world, but is
						// missing from the staff member list, matches no inner branch, so the
						// event passes through untouched.
						if (NukeChat.staff.contains(playerName)) {
							// Recipients are cleared and rebuilt from every online player whose
							// own world is active for Staff and whose name is on the staff list;
							// everyone else stops receiving the message.
							event.getRecipients().clear();
							List<Player> list = new ArrayList<Player>();
							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if (NukeChat.staff_active_worlds
										.contains(playersWorld)
										&& NukeChat.staff.contains(playersName)) {
									list.add(players);
								}
							}
							// getRecipients is a Set and the sender already passed both checks in
							// the loop, so the sender ends up in it exactly once.
							event.getRecipients().add(player);
							event.getRecipients().addAll(
									list);

							// Only these two default world names get short display names for
							// %World%; any other world name is shown as it is.
							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}

							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							// Prefix and suffix come from the chat service held in NukeChat.chat,
							// and their '&' colour codes are translated as they go into the
							// template.
							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							// A stored nickname has its '&' codes turned into colours, while the
							// plain account name is inserted without translation.
							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							// Placeholders filled with empty text leave empty brackets behind. For
							// example, "[%Prefix%]%Player%" with no prefix becomes "[]Steve" and
							// then "Steve". Only the exact pair "[]" is removed.
							chatFormat = chatFormat.replace("[]", "");
							// When the faction flag is set, %FactionTag% stays in the format
							// untouched; otherwise it is removed.
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							// The mute check runs after the recipients and template are built, but
							// a muted sender's event is cancelled below, so none of that work
							// reaches anyone.
							if (!NukeChat.mutedlist
									.contains(player.getName())) {

								// Only senders with nukechat.color get '&' codes in their message
								// turned into colours. First, each blocked code is stripped. For
								// example, with "&k" blocked, "&khi &aok" becomes "hi &aok", and
								// only &a is then rendered. replaceAll reads each entry as a
								// regular expression.
								if (player.hasPermission("nukechat.color")) {
									List blocked_color_codes = NukeChat.blocked_color_codes;
									Iterator entries = blocked_color_codes
											.iterator();

									String entry;
									while (entries.hasNext()) {
										entry = (String) entries
												.next();

										if (message.contains(entry)) {
											message = message.replaceAll(
													entry, "");
										}
									}

									// checkSwear reports whether any blacklisted word survives the
									// whitelist. The loop then replaces every occurrence of each
									// blacklisted word found with stars of the same length, so
									// "darn it" becomes "**** it".
									if ((checkSwear(message)) && (swearReplaceWord)) {
										if (!player.hasPermission("nukechat.freeswear")) {
											entries = NukeChat.blacklist.iterator();
											while (entries.hasNext()) {
												entry = (String) entries.next();
												if (message.contains(entry)) {
													String stars = StringUtils
															.repeat(
																	"*",
																	entry
																	.length());
													message = message.replaceAll(entry, stars);
												}
											}
										}
									}
									// When checkCaps sees more than 55 percent capitals, the whole
									// message is lowercased, not just the capital runs.
									if ((checkCaps(message)) && (capsReduceMessage)) {
										if (!player.hasPermission("nukechat.freecaps")) {
											message = message.toLowerCase();
										}
									}

									// The filled and colour-translated chatFormat replaces
									// %Player% in the channel template, which nests the player
									// line inside the channel line.
									channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));

									channelFormat = channelFormat.replace("%ChannelName%", "Staff");

									// The format is the channel colour, the channel line, the
									// colour again and then the message. The message is translated
									// here, so its '&' codes render. escapeFormat runs before
									// that, so "100%" becomes "100%%" and is shown as "100%".
									event.setFormat(NukeChat.colorconverter.get(staffColor) + channelFormat + ChatColor.translateAlternateColorCodes('&',
											NukeChat.colorconverter.get(staffColor) + escapeFormat(message)));
									return;
								}

								// Senders without nukechat.color take this path: the same swear
								// and caps filters run, but blocked codes are not stripped and the
								// message is never translated, so "&a" shows literally.
								if ((checkSwear(message))
										&& (swearReplaceWord)
										&& (!player
												.hasPermission("nukechat.freeswear"))) {
									List blockedWords = NukeChat.blacklist;
									Iterator words = blockedWords
											.iterator();
									while (words.hasNext()) {
										String blockedWord = (String) words
												.next();
										if (message.contains(blockedWord)) {
											String stars = StringUtils.repeat("*",
													blockedWord.length());
											message = message.replaceAll(
													blockedWord, stars);
										}
									}
								}
								if ((checkCaps(message))
										&& (capsReduceMessage)
										&& (!player
												.hasPermission("nukechat.freecaps"))) {
									message = message.toLowerCase();
								}

								channelFormat = channelFormat.replace(
										"%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', chatFormat));

								channelFormat = channelFormat.replace(
										"%ChannelName%", "Staff");

								// Same layout as the colour path, except that the message is
								// appended untranslated after the channel colour.
								event.setFormat(NukeChat.colorconverter
										.get(staffColor)
										+ channelFormat
										+ NukeChat.colorconverter
										.get(staffColor) + escapeFormat(message));
								return;
							}
							// Reached only when the sender is on mutedlist. Cancelling the event
							// stops delivery to every recipient chosen above.
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						// The sender's raw world name is not in staff_active_worlds, so the
						// message is dropped with a notice that names the channel in its colour.
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "["
								+ ChatColor.AQUA
								+ "NukeChat"
								+ ChatColor.RED
								+ "]: "
								+ "Channel "
								+ NukeChat.colorconverter
								.get(staffColor)
								+ "Staff"
								+ ChatColor.RED
								+ " is not enabled in this world!");
					}
				} else {
					// Without nukechat.staff, the message is dropped, even though joinedchannel
					// still points the sender at Staff.
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "["
							+ ChatColor.AQUA
							+ "NukeChat"
							+ ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in "
							+ NukeChat.colorconverter.get(staffColor)
							+ "Staff"
							+ ChatColor.RED + " channel!");
				}
			} else if (channelName.equalsIgnoreCase("local")) {
				// Local follows the Staff sequence, except that recipients are also limited to
				// players within localradius blocks of the sender.
				if (player.hasPermission("nukechat.local")) {
					if (NukeChat.local_active_worlds.contains(worldName)) {
						if (NukeChat.local.contains(playerName)) {
							// Renaming here, before the recipient loop, is harmless because the
							// loop reads each player's own world name, not worldName.
							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}
							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata
										.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							chatFormat = chatFormat.replace("[]", "");
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							// The template is finished before the recipients are replaced; nothing
							// below reads chatFormat until after recipients are set.
							event.getRecipients().clear();
							// localradius is read once per message, so a changed value applies
							// from the next chat event onward.
							int radius = NukeChat.localradius;

							List<Player> list = new ArrayList<Player>();

							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if ((NukeChat.local_active_worlds
										.contains(playersWorld))
										&& (NukeChat.local
												.contains(playersName))) {
									// isInRange fails for players in other worlds. For example,
									// with radius 50, a member 30 blocks away receives the message
									// and one 60 blocks away does not.
									if (isInRange(player, players, radius)) {
										list.add(players);
									}

								}
							}

							event.getRecipients().addAll(list);

							// The sender is in their own range at distance 0 and so is always
							// counted. A size of 1 therefore means that nobody else will get the
							// message, though it is still sent.
							if (list.size() == 1) {
								player.sendMessage(ChatColor.RED
										+ "["
										+ ChatColor.AQUA
										+ "NukeChat"
										+ ChatColor.RED
										+ "]: "
										+ ChatColor.YELLOW
										+ "There is no one near to recieve your message.");
							}

							// The notice above is sent even when the sender is muted, because the
							// mute check comes after it.
							if (!NukeChat.mutedlist.contains(player.getName())) {
								if (player.hasPermission("nukechat.color")) {
									List colorcodes = NukeChat.blocked_color_codes;
									Iterator entries = colorcodes
											.iterator();

									String entry;
									while (entries.hasNext()) {
										entry = (String) entries
												.next();
										if (message.contains(entry)) {
											message = message.replaceAll(
													entry, "");
										}
									}
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										entries = NukeChat.blacklist
												.iterator();
										while (entries.hasNext()) {
											entry = (String) entries
													.next();
											if (message
													.contains(entry)) {
												String stars = StringUtils.repeat(
														"*",
														entry
																.length());
												message = message.replaceAll(
														entry, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									channelFormat = channelFormat.replace(
											"%Player%",
											ChatColor
													.translateAlternateColorCodes(
															'&', chatFormat));

									channelFormat = channelFormat.replace(
											"%ChannelName%", "Local");

									// The layout matches the Staff colour path, with localColor
									// and the channel name "Local".
									event.setFormat(NukeChat.colorconverter
											.get(localColor)
											+ channelFormat
											+ ChatColor
													.translateAlternateColorCodes(
															'&',
															NukeChat.colorconverter
																	.get(localColor)
																	+ escapeFormat(message)));
									return;
								}
								if ((checkSwear(message))
										&& (swearReplaceWord)
										&& (!player
												.hasPermission("nukechat.freeswear"))) {
									List blockedWords = NukeChat.blacklist;
									Iterator words = blockedWords
											.iterator();
									while (words.hasNext()) {
										String blockedWord = (String) words
												.next();
										if (message.contains(blockedWord)) {
											String stars = StringUtils.repeat("*",
													blockedWord.length());
											message = message.replaceAll(
													blockedWord, stars);
										}
									}
								}
								if ((checkCaps(message))
										&& (capsReduceMessage)
										&& (!player
												.hasPermission("nukechat.freecaps"))) {
									message = message.toLowerCase();
								}

								channelFormat = channelFormat.replace(
										"%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', chatFormat));

								channelFormat = channelFormat.replace(
										"%ChannelName%", "Local");

								// For senders without colour permission, the message is appended
								// untranslated, the same as in the Staff branch.
								event.setFormat(NukeChat.colorconverter
										.get(localColor)
										+ channelFormat
										+ NukeChat.colorconverter
												.get(localColor) + escapeFormat(message));
								return;
							}
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "["
								+ ChatColor.AQUA
								+ "NukeChat"
								+ ChatColor.RED
								+ "]: "
								+ "Channel "
								+ NukeChat.colorconverter
								.get(localColor)
								+ "Local"
								+ ChatColor.RED
								+ " is not enabled in this world!");
					}
				} else {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "["
							+ ChatColor.AQUA
							+ "NukeChat"
							+ ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in "
							+ NukeChat.colorconverter.get(localColor)
							+ "Local"
							+ ChatColor.RED + " channel!");
				}
			} else if (channelName.equalsIgnoreCase("trade")) {
				if (player.hasPermission("nukechat.trade")) {
					if (NukeChat.trade_active_worlds.contains(worldName)) {
						if (NukeChat.trade.contains(playerName)) {
							// Trade uses the Staff pattern: all online trade members in
							// trade-active worlds, whatever their distance, with the sender added
							// first.
							event.getRecipients().clear();
							List<Player> list = new ArrayList<Player>();
							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if (NukeChat.trade_active_worlds
										.contains(playersWorld)
										&& NukeChat.trade.contains(playersName)) {
									list.add(players);
								}
							}
							event.getRecipients().add(player);
							event.getRecipients().addAll(
									list);

							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}

							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata
										.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							chatFormat = chatFormat.replace("[]", "");
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							if (!NukeChat.mutedlist
									.contains(player.getName())) {

								if (player.hasPermission("nukechat.color")) {
									List blockedColors = NukeChat.blocked_color_codes;
									Iterator entries = blockedColors
											.iterator();
									String entry;
									while (entries.hasNext()) {
										entry = (String) entries
												.next();
										if (message.contains(entry)) {
											message = message.replaceAll(
													entry, "");
										}
									}
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										entries = NukeChat.blacklist
												.iterator();
										while (entries.hasNext()) {
											entry = (String) entries
													.next();
											if (message.contains(entry)) {
												String stars = StringUtils.repeat(
														"*",
														entry.length());
												message = message.replaceAll(
														entry, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									channelFormat = channelFormat.replace(
											"%Player%",
											ChatColor
													.translateAlternateColorCodes(
															'&', chatFormat));

									channelFormat = channelFormat.replace(
											"%ChannelName%", "Trade");

									// The layout matches the Staff colour path, with tradeColor
									// and the channel name "Trade".
									event.setFormat(NukeChat.colorconverter
											.get(tradeColor)
											+ channelFormat
											+ ChatColor
													.translateAlternateColorCodes(
															'&',
															NukeChat.colorconverter
																	.get(tradeColor)
																	+ escapeFormat(message)));
									return;
								}
								if ((checkSwear(message))
										&& (swearReplaceWord)
										&& (!player
												.hasPermission("nukechat.freeswear"))) {
									List blockedWords = NukeChat.blacklist;
									Iterator words = blockedWords
											.iterator();
									while (words.hasNext()) {
										String blockedWord = (String) words
												.next();
										if (message.contains(blockedWord)) {
											String stars = StringUtils.repeat("*",
													blockedWord.length());
											message = message.replaceAll(
													blockedWord, stars);
										}
									}
								}
								if ((checkCaps(message))
										&& (capsReduceMessage)
										&& (!player
												.hasPermission("nukechat.freecaps"))) {
									message = message.toLowerCase();
								}

								channelFormat = channelFormat.replace(
										"%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', chatFormat));

								channelFormat = channelFormat.replace(
										"%ChannelName%", "Trade");

								event.setFormat(NukeChat.colorconverter
										.get(tradeColor)
										+ channelFormat
										+ NukeChat.colorconverter
												.get(tradeColor) + escapeFormat(message));
								return;
							}
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "["
								+ ChatColor.AQUA
								+ "NukeChat"
								+ ChatColor.RED
								+ "]: "
								+ "Channel "
								+ NukeChat.colorconverter
								.get(tradeColor)
								+ "Trade"
								+ ChatColor.RED
								+ " is not enabled in this world!");
					}
				} else {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "["
							+ ChatColor.AQUA
							+ "NukeChat"
							+ ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in "
							+ NukeChat.colorconverter.get(tradeColor)
							+ "Trade"
							+ ChatColor.RED + " channel!");
				}
			} else if (channelName.equalsIgnoreCase("helpme")) {
				if (player.hasPermission("nukechat.helpme")) {
					if (NukeChat.helpme_active_worlds.contains(worldName)) {
						if (NukeChat.helpme.contains(playerName)) {
							// HelpMe uses the Staff pattern with helpme_active_worlds and the
							// helpme member list.
							event.getRecipients().clear();
							List<Player> list = new ArrayList<Player>();
							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if (NukeChat.helpme_active_worlds
										.contains(playersWorld)
										&& NukeChat.helpme
												.contains(playersName)) {
									list.add(players);
								}
							}
							event.getRecipients().add(player);
							event.getRecipients().addAll(
									list);

							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}

							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata
										.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							chatFormat = chatFormat.replace("[]", "");
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							if (!NukeChat.mutedlist
									.contains(player.getName())) {

								if (player.hasPermission("nukechat.color")) {
									List blockedColors = NukeChat.blocked_color_codes;
									Iterator entries = blockedColors
											.iterator();
									String entry;
									while (entries.hasNext()) {
										entry = (String) entries
												.next();
										if (message.contains(entry)) {
											message = message.replaceAll(
													entry, "");
										}
									}
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										entries = NukeChat.blacklist
												.iterator();
										while (entries.hasNext()) {
											entry = (String) entries
													.next();
											if (message.contains(entry)) {
												String stars = StringUtils.repeat(
														"*",
														entry.length());
												message = message.replaceAll(
														entry, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									channelFormat = channelFormat.replace(
											"%Player%",
											ChatColor
													.translateAlternateColorCodes(
															'&', chatFormat));

									channelFormat = channelFormat.replace(
											"%ChannelName%", "HelpMe");

									// The layout matches the Staff colour path, with helpmeColor
									// and the channel name "HelpMe".
									event.setFormat(NukeChat.colorconverter
											.get(helpmeColor)
											+ channelFormat
											+ ChatColor
													.translateAlternateColorCodes(
															'&',
															NukeChat.colorconverter
																	.get(helpmeColor)
																	+ escapeFormat(message)));
									return;
								}
								if ((checkSwear(message))
										&& (swearReplaceWord)
										&& (!player
												.hasPermission("nukechat.freeswear"))) {
									List blockedWords = NukeChat.blacklist;
									Iterator words = blockedWords
											.iterator();
									while (words.hasNext()) {
										String blockedWord = (String) words
												.next();
										if (message.contains(blockedWord)) {
											String stars = StringUtils.repeat("*",
													blockedWord.length());
											message = message.replaceAll(
													blockedWord, stars);
										}
									}
								}
								if ((checkCaps(message))
										&& (capsReduceMessage)
										&& (!player
												.hasPermission("nukechat.freecaps"))) {
									message = message.toLowerCase();
								}

								channelFormat = channelFormat.replace(
										"%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', chatFormat));

								channelFormat = channelFormat.replace(
										"%ChannelName%", "HelpMe");

								event.setFormat(NukeChat.colorconverter
										.get(helpmeColor)
										+ channelFormat
										+ NukeChat.colorconverter
												.get(helpmeColor) + escapeFormat(message));
								return;
							}
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "["
								+ ChatColor.AQUA
								+ "NukeChat"
								+ ChatColor.RED
								+ "]: "
								+ "Channel "
								+ NukeChat.colorconverter
								.get(helpmeColor)
								+ "HelpMe"
								+ ChatColor.RED
								+ " is not enabled in this world!");
					}
				} else {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "["
							+ ChatColor.AQUA
							+ "NukeChat"
							+ ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in "
							+ NukeChat.colorconverter.get(helpmeColor)
							+ "HelpMe"
							+ ChatColor.RED + " channel!");
				}
			} else if (channelName.equalsIgnoreCase("vip")) {
				if (player.hasPermission("nukechat.vip")) {
					if (NukeChat.vip_active_worlds.contains(worldName)) {
						if (NukeChat.vip.contains(playerName)) {
							// VIP uses the Staff pattern with vip_active_worlds and the vip member
							// list.
							event.getRecipients().clear();
							List<Player> list = new ArrayList<Player>();
							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if (NukeChat.vip_active_worlds
										.contains(playersWorld)
										&& NukeChat.vip.contains(playersName)) {
									list.add(players);
								}
							}
							event.getRecipients().add(player);
							event.getRecipients().addAll(
									list);

							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}

							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata
										.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							chatFormat = chatFormat.replace("[]", "");
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							if (!NukeChat.mutedlist
									.contains(player.getName())) {

								if (player.hasPermission("nukechat.color")) {
									List blockedColors = NukeChat.blocked_color_codes;
									Iterator entries = blockedColors
											.iterator();
									String entry;
									while (entries.hasNext()) {
										entry = (String) entries
												.next();
										if (message.contains(entry)) {
											message = message.replaceAll(
													entry, "");
										}
									}
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										entries = NukeChat.blacklist
												.iterator();
										while (entries.hasNext()) {
											entry = (String) entries
													.next();
											if (message.contains(entry)) {
												String stars = StringUtils.repeat(
														"*",
														entry.length());
												message = message.replaceAll(
														entry, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									channelFormat = channelFormat.replace(
											"%Player%",
											ChatColor
													.translateAlternateColorCodes(
															'&', chatFormat));

									channelFormat = channelFormat.replace(
											"%ChannelName%", "VIP");

									// The layout matches the Staff colour path, with vipColor and
									// the channel name "VIP".
									event.setFormat(NukeChat.colorconverter
											.get(vipColor)
											+ channelFormat
											+ ChatColor
													.translateAlternateColorCodes(
															'&',
															NukeChat.colorconverter
																	.get(vipColor)
																	+ escapeFormat(message)));
									return;
								}
								if ((checkSwear(message))
										&& (swearReplaceWord)
										&& (!player
												.hasPermission("nukechat.freeswear"))) {
									List blockedWords = NukeChat.blacklist;
									Iterator words = blockedWords
											.iterator();
									while (words.hasNext()) {
										String blockedWord = (String) words
												.next();
										if (message.contains(blockedWord)) {
											String stars = StringUtils.repeat("*",
													blockedWord.length());
											message = message.replaceAll(
													blockedWord, stars);
										}
									}
								}
								if ((checkCaps(message))
										&& (capsReduceMessage)
										&& (!player
												.hasPermission("nukechat.freecaps"))) {
									message = message.toLowerCase();
								}

								channelFormat = channelFormat.replace(
										"%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', chatFormat));

								channelFormat = channelFormat.replace(
										"%ChannelName%", "VIP");

								event.setFormat(NukeChat.colorconverter
										.get(vipColor)
										+ channelFormat
										+ NukeChat.colorconverter.get(vipColor)
										+ escapeFormat(message));
								return;
							}
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "["
								+ ChatColor.AQUA
								+ "NukeChat"
								+ ChatColor.RED
								+ "]: "
								+ "Channel "
								+ NukeChat.colorconverter.get(vipColor)
								+ "VIP"
								+ ChatColor.RED
								+ " is not enabled in this world!");
					}
				} else {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "["
							+ ChatColor.AQUA
							+ "NukeChat"
							+ ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in "
							+ NukeChat.colorconverter.get(vipColor)
							+ "VIP"
							+ ChatColor.RED + " channel!");
				}
			} else if (channelName.equalsIgnoreCase("global")) {
				if (player.hasPermission("nukechat.global")) {
					if (NukeChat.global_active_worlds.contains(worldName)) {
						if (NukeChat.global.contains(playerName)) {
							// Unlike the other channels, the sender is not added on their own;
							// they still end up as a recipient because they passed the same world
							// and membership checks the loop applies.
							event.getRecipients().clear();
							List<Player> list = new ArrayList<Player>();
							for (Player players : Bukkit.getServer()
									.getOnlinePlayers()) {
								String playersName = players.getName();
								String playersWorld = players.getWorld()
										.getName();
								if (NukeChat.global_active_worlds
										.contains(playersWorld)
										&& NukeChat.global
												.contains(playersName)) {
									list.add(players);
								}
							}
							event.getRecipients().addAll(
									list);

							if (worldName.equalsIgnoreCase("world_nether")) {
								worldName = "Nether";
							}

							if (worldName.equalsIgnoreCase("world_the_end")) {
								worldName = "TheEnd";
							}

							String prefix = NukeChat.chat.getPlayerPrefix(player);
							String suffix = NukeChat.chat.getPlayerSuffix(player);

							chatFormat = chatFormat.replace("%World%",
									ChatColor.translateAlternateColorCodes('&',
											worldName));

							chatFormat = chatFormat.replace("%Prefix%",
									ChatColor.translateAlternateColorCodes('&',
											prefix));
							chatFormat = chatFormat.replace("%Suffix%",
									ChatColor.translateAlternateColorCodes('&',
											suffix));

							if (NukeChat.nicknamedata.containsKey(playerName)) {
								String nickname = NukeChat.nicknamedata
										.get(playerName);
								chatFormat = chatFormat.replace("%Player%",
										ChatColor.translateAlternateColorCodes(
												'&', nickname));
							} else {
								chatFormat = chatFormat.replace("%Player%",
										playerName);
							}

							chatFormat = chatFormat.replace("[]", "");
							if (!NukeChat.faction_installed) {
								chatFormat = chatFormat.replace(
										"%FactionTag%", "");
							}
							// A '%' from the prefix, suffix or nickname is escaped like the message, as the
							// event format goes through String.format.
							chatFormat = escapeFormat(chatFormat);

							if (!NukeChat.mutedlist
									.contains(player.getName())) {
								if (player.hasPermission("nukechat.color")) {
									// Global ignores channel_format entirely. The
									// NukeChat.chatFormat flag only decides whether the filled
									// chatFormat is placed before the message.
									if (NukeChat.chatFormat) {
										if ((checkSwear(message))
												&& (swearReplaceWord)
												&& (!player
														.hasPermission("nukechat.freeswear"))) {
											List blockedWords = NukeChat.blacklist;
											Iterator words = blockedWords
													.iterator();
											while (words.hasNext()) {
												String blockedWord = (String) words
														.next();
												if (message
														.contains(blockedWord)) {
													String stars = StringUtils
															.repeat(
																	"*",
																	blockedWord
																			.length());
													message = message
															.replaceAll(
																	blockedWord,
																	stars);
												}
											}
										}
										if ((checkCaps(message))
												&& (capsReduceMessage)
												&& (!player
														.hasPermission("nukechat.freecaps"))) {
											message = message.toLowerCase();
										}

										// With the flag on and colour permission, both the player
										// line and the escaped message are colour-translated. No
										// channel colour is added.
										event.setFormat(ChatColor
												.translateAlternateColorCodes(
														'&', chatFormat)
														+ ChatColor
																.translateAlternateColorCodes(
																		'&',
																		escapeFormat(message)));
									} else {
										if ((checkSwear(message))
												&& (swearReplaceWord)
												&& (!player
														.hasPermission("nukechat.freeswear"))) {
											List blockedWords = NukeChat.blacklist;
											Iterator words = blockedWords
													.iterator();
											while (words.hasNext()) {
												String blockedWord = (String) words
														.next();
												if (message
														.contains(blockedWord)) {
													String stars = StringUtils
															.repeat(
																	"*",
																	blockedWord
																			.length());
													message = message
															.replaceAll(
																	blockedWord,
																	stars);
												}
											}
										}
										if ((checkCaps(message))
												&& (capsReduceMessage)
												&& (!player
														.hasPermission("nukechat.freecaps"))) {
											message = message.toLowerCase();
										}

										// With the flag off, the format is the escaped, translated
										// message alone, so recipients see the text with no name
										// or prefix.
										event.setFormat(ChatColor
												.translateAlternateColorCodes(
														'&', escapeFormat(message)));
									}
									return;
								}
								// Without colour permission, the message is escaped but not
								// translated, so '&' codes stay visible.
								if (NukeChat.chatFormat) {
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										List blockedWords = NukeChat.blacklist;
										Iterator words = blockedWords
												.iterator();
										while (words.hasNext()) {
											String blockedWord = (String) words
													.next();
											if (message
													.contains(blockedWord)) {
												String stars = StringUtils.repeat(
														"*",
														blockedWord.length());
												message = message.replaceAll(
														blockedWord, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									event.setFormat(ChatColor
											.translateAlternateColorCodes('&',
													chatFormat) + escapeFormat(message));
								} else {
									if ((checkSwear(message))
											&& (swearReplaceWord)
											&& (!player
													.hasPermission("nukechat.freeswear"))) {
										List blockedWords = NukeChat.blacklist;
										Iterator words = blockedWords
												.iterator();
										while (words.hasNext()) {
											String blockedWord = (String) words
													.next();
											if (message
													.contains(blockedWord)) {
												String stars = StringUtils.repeat(
														"*",
														blockedWord.length());
												message = message.replaceAll(
														blockedWord, stars);
											}
										}
									}
									if ((checkCaps(message))
											&& (capsReduceMessage)
											&& (!player
													.hasPermission("nukechat.freecaps"))) {
										message = message.toLowerCase();
									}

									// This matches the flag-on format above, so senders without
									// colour permission get the player line whatever the flag
									// says.
									event.setFormat(ChatColor
											.translateAlternateColorCodes('&',
													chatFormat) + escapeFormat(message));
								}
								return;
							}
							event.setCancelled(true);
							player.sendMessage(ChatColor.RED + "["
									+ ChatColor.AQUA + "NukeChat"
									+ ChatColor.RED + "]: "
									+ "You are still muted!");
							return;
						}
					} else {
						// Global has no colour lookup, so this notice and the one below are plain
						// red and aqua text.
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED + "["
								+ ChatColor.AQUA + "NukeChat" + ChatColor.RED
								+ "]: "
								+ "Channel Global is not enabled in this world!");
					}
				} else {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "["
							+ ChatColor.AQUA + "NukeChat" + ChatColor.RED
							+ "]: "
							+ "You do not have permission to chat"
							+ " in Global channel!");
				}
			} else {
				// A joinedchannel value that matches none of the six names blocks all chat for
				// that sender until the value changes.
				event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA
						+ "NukeChat" + ChatColor.RED
						+ "]: You are not in a channel! Please join a channel!");
			}
		}
	}

	/**
	 * Bukkit expands the event format with String.format, and the message is baked into the format
	 * here rather than passed as an argument. Doubling each '%' makes "%d" show literally instead
	 * of being read as a conversion.
	 */
	private static String escapeFormat(String text) {
		return text.replace("%", "%%");
	}

	/**
	 * Used only for the Local channel. It returns true when both players share a world and their
	 * straight-line distance is at most distance blocks.
	 */
	public boolean isInRange(Player sender, Player other, int distance) {
		Player otherPlayer = other.getPlayer();

		// Location.distanceSquared throws IllegalArgumentException for locations in different
		// worlds, so the world check must come first.
		if (!sender.getWorld().equals(otherPlayer.getWorld())) {
			return false;
		}

		// Comparing squared values avoids a square root. For example, an offset of (3, 4, 0) gives
		// 25, which is within 10 blocks because 25 <= 100. The int product overflows for distances
		// above 46340.
		if (sender.getLocation().distanceSquared(otherPlayer.getLocation()) <= distance * distance) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true as soon as any blacklisted word appears in the message outside every
	 * whitelisted word. The match is a case-sensitive substring test, so "Darn" does not match
	 * "darn".
	 */
	public boolean checkSwear(String message) {
		List blacklist = NukeChat.blacklist;
		List whitelist = NukeChat.whitelist;
		Iterator blacklistIterator = blacklist.iterator();
		while (blacklistIterator.hasNext()) {
			String blockedWord = (String) blacklistIterator.next();
			if (message.contains(blockedWord)) {
				// The whitelist step runs only if at least one whitelist entry is non-null; an
				// empty or all-null whitelist makes any blacklist hit count at once.
				if (containsNonNull(whitelist).booleanValue() == true) {
					// The whitelisted words are taken out, and the blocked word counts only where
					// it still stands
					String unwhitelisted = message;
					Iterator iterator = whitelist.iterator();
					while (iterator.hasNext()) {
						String unblockedWord = (String) iterator.next();
						if (message.contains(unblockedWord)) {
							unwhitelisted = unwhitelisted.replace(unblockedWord, "");
						}
					}
					// For example, with blacklist "ass" and whitelist "class", "class" strips to
					// "" and does not count, while "class ass" strips to " ass" and returns true.
					// A hit removed this way moves on to the next blacklisted word.
					if (unwhitelisted.contains(blockedWord)) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	// Returns true when the list holds at least one non-null entry
	public static Boolean containsNonNull(List<String> list) {
		// A null list, an empty list and a list holding only nulls all give false. A single
		// non-null entry gives true without checking the rest.
		if (list != null) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (object != null) {
					return Boolean.valueOf(true);
				}
			}
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Decides whether the message is shouting, by the share of capital letters in the whole
	 * message.
	 */
	public boolean checkCaps(String message) {
		int capsCount = 0;
		int symbolCount = 0;
		for (int x = 0; x < message.length(); x++) {
			// Only ASCII 'A' to 'Z' (65 to 90) count as capitals. Accented capitals, digits,
			// spaces and punctuation count toward the length but not the capitals.
			int value = message.charAt(x);
			if ((value >= 65) && (value <= 90)) {
				capsCount++;
			}
			if ((value >= 33) && (value <= 64)) {
				symbolCount++;
			}
		}
		// The capitals are divided by the full length, spaces included. An empty message gives 0.0
		// / 0, which is NaN, and NaN fails the comparison below, so it returns false.
		double percentCaps = (double) capsCount / message.length();
		// The ratio must exceed 0.55. For example, "HELLO there" gives 5/11 ≈ 0.45, which returns
		// false, while "HELLO you" gives 5/9 ≈ 0.56, which returns true.
		if (percentCaps > 0.55D) {
			return true;
		}
		return false;
	}
}
