/*
 * Handles the trade-channel chat command. It joins the command arguments into one message and
 * builds a header from the configured chat format, filling in world, prefix, suffix and nickname.
 * The message then goes through moderation in filterMessage and is broadcast to online players who
 * are in trade-active worlds and on the trade list. filterMessage tests for swearing, then caps,
 * then advertising, and acts only on the first category that matches. It writes the shared static
 * NukeChat.isDealtWith, which onCommand reads straight after the call. All settings, lists and
 * that flag are static fields of NukeChat shared between calls.
 */
package com.brimedor;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeTradeChannel implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		
		// Senders without nukechat.trade get no reply and fall through to the final return; each
		// path through onCommand returns false.
		if(sender.hasPermission("nukechat.trade")){
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			Player player = (Player)sender;
			String playersName = player.getName();
			String convertedWorldName = player.getWorld().getName();
			// String.replace returns new strings, so the placeholder substitutions below change
			// only these local copies, never the static formats.
			String chatFormat = NukeChat.chat_format;
			String channelFormat = NukeChat.channel_format;
			boolean swear_replace_word = NukeChat.swear_replace_word;
			boolean caps_reduce = NukeChat.caps_reduce_message;
			boolean player_replace_dot = NukeChat.replace_periods_player;
			String tradeColor = NukeChat.trade_color.toLowerCase();
		
			// Each argument is followed by a space, so args ["hi","there"] give "hi there " with a
			// trailing space, and no arguments give "".
			String message = "";
			for (int i = 0; i < args.length; i++){
				message = message + args[i] + " ";

			}
		
			// The membership test uses the raw world name; the renaming to Nether or TheEnd below
			// only changes what %World% shows.
			if(NukeChat.trade_active_worlds.contains(convertedWorldName)){
				if(convertedWorldName.equalsIgnoreCase("world_nether")){
					convertedWorldName = "Nether";
				}
				if(convertedWorldName.equalsIgnoreCase("world_the_end")){
					convertedWorldName = "TheEnd";
				}
				String playerPrefix = NukeChat.chat.getPlayerPrefix(player);
				String playerSuffix = NukeChat.chat.getPlayerSuffix(player);
				// Ampersand colour codes in the world name, prefix, suffix and nickname are
				// translated into real colour codes as each is substituted.
				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', convertedWorldName));
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', playerPrefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', playerSuffix));
				// Nicknames are keyed by the account name; without one, the plain name is used
				// with no colour translation.
				if(NukeChat.nicknamedata.containsKey(playersName)){
					String nickname = NukeChat.nicknamedata.get(playersName);
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickname));
				}
				else{
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				
				// This removes bracket pairs left empty by substitution, so "[%Prefix%]" with an
				// empty prefix disappears entirely.
				chatFormat = chatFormat.replace("[]", "");
			
				// When faction_installed is true, %FactionTag% is left in the format untouched
				// here.
				if(!NukeChat.faction_installed){
					chatFormat = chatFormat.replace("%FactionTag%", "");
				}
				
				// The rewriting below runs only while isDealtWith is false, which filterMessage
				// leaves for a replace or reduce option; after a kick, warning or fine it is true
				// and the message is not sent.
				if(this.filterMessage(player, message)){
					if(!NukeChat.isDealtWith){
						// The masking loop ignores the whitelist, so every blacklist substring in
						// the message is starred once a swear is detected.
						if(this.checkSwear(message) && swear_replace_word && (!player.hasPermission("nukechat.freeswear"))){
							List<String> blocked = NukeChat.blacklist;
							for(String s : blocked){
								if(message.toLowerCase().contains(s)){
									// The mask has the same length as the blacklist entry, so a
									// four-letter entry becomes "****", in any case.
									String text = StringUtils.repeat("*", s.length());
									// The entry is used as a regular expression with the
									// case-insensitive flag, so "Bad" and "BAD" are both masked
									// for the entry "bad".
									message = message.replaceAll("(?i)" + s, text);
								}
							}
						}
						if(this.checkCaps(message) && caps_reduce && (!player.hasPermission("nukechat.freecaps"))){
							message = message.toLowerCase();
						}
						if(this.checkForURL(message) && player_replace_dot && (!player.hasPermission("nukechat.freeurl"))){
							message = message.replace(".", "");
						}
					}
					if(NukeChat.isDealtWith){
						return false;
					}
				}
				// The mute check runs after filtering, so a muted player can still be kicked,
				// warned or fined before being told they are muted.
				if(!NukeChat.mutedlist.contains(player.getName())){
					// Only holders of nukechat.color have ampersand codes translated, after the
					// blocked codes are stripped; other messages are sent with the ampersands as
					// typed.
					if(player.hasPermission("nukechat.color")){
						List<String> blocked = NukeChat.blocked_color_codes;
						for(String s : blocked){
							if(message.contains(s)){
								// Blocked colour codes are also applied with replaceAll, so each
								// entry acts as a regular expression.
								message = message.replaceAll(s, "");
							}
						}
						// channelFormat is rewritten for the first recipient; after that its
						// placeholders are gone, so every later recipient gets the same header.
						for(Player players : Bukkit.getOnlinePlayers()){
							String recipientName = players.getName();
							String worldName = players.getWorld().getName();
							// Recipients must be in a trade-active world and on the trade list;
							// the sender is not required to be on that list.
							if(NukeChat.trade_active_worlds.contains(worldName)){
								if(NukeChat.trade.contains(recipientName)){
									channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Trade");
									players.sendMessage(NukeChat.colorconverter.get(tradeColor) + channelFormat + NukeChat.colorconverter.get(tradeColor) + ChatColor.translateAlternateColorCodes('&', message));
								}
							}
						}
					}
					else{
						for(Player players : Bukkit.getOnlinePlayers()){
							String recipientName = players.getName();
							String worldName = players.getWorld().getName();
							if(NukeChat.trade_active_worlds.contains(worldName)){
								if(NukeChat.trade.contains(recipientName)){
									channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
									channelFormat = channelFormat.replace("%ChannelName%", "Trade");
									players.sendMessage(NukeChat.colorconverter.get(tradeColor) + channelFormat + NukeChat.colorconverter.get(tradeColor) + message);
								}
							}
						}
					}
				}
				else{
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
					return false;
				}		
			}
			else{
				// With no return here, control reaches the final return false.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Channel " + NukeChat.colorconverter.get(tradeColor) + "Trade" + ChatColor.RED + " is not enabled in this world!"); 
			}		
		}
		return false;
		
	}
	
	/**
	 * Returns true when the message matched a category and the player lacks that category's bypass
	 * permission; it returns false when nothing matched, when the player holds the bypass, or when
	 * every action for the matched category is off. Within a category, kick, warn, replace or
	 * reduce, and fine are tried in that order, and only the first enabled one runs. Advertising
	 * has no replace option.
	 */
	public boolean filterMessage(Player player, String message){
		String playerName = player.getName();
		boolean swearKick = NukeChat.swear_kick;
		boolean swearWarn = NukeChat.swear_warn;
		boolean swearReduce = NukeChat.swear_replace_word;
		boolean swearFine = NukeChat.swear_fine;
		boolean capsKick = NukeChat.caps_kick;
		boolean capsWarn = NukeChat.caps_warn;
		boolean capsReduce = NukeChat.caps_reduce_message;
		boolean capsFine = NukeChat.caps_fine;
		boolean advertiseKick = NukeChat.advertise_kick;
		boolean advertiseWarn = NukeChat.advertise_warn;
		boolean advertiseFine = NukeChat.advertise_fine;
		String kickMessageSwear = NukeChat.swear_kick_message;
		String kickMessageCaps = NukeChat.caps_kick_message;
		String kickMessageAdvertise = NukeChat.advertise_kick_message;
		String warnMessageSwear = NukeChat.swear_warn_message;
		String warnMessageCaps = NukeChat.caps_warn_message;
		String warnMessageAdvertise = NukeChat.advertise_warn_message;
		// Taken as dealt with (a kick, warning or fine) unless a replace or reduce option applies;
		// read only when this returns true.
		NukeChat.isDealtWith = true;
		if(checkSwear(message)){		
			if(swearKick){
				if(!player.hasPermission("nukechat.freeswear")){
					// A kick is written to kicklogger and saved at once, then announced to holders
					// of nukechat.notify.
					player.kickPlayer(kickMessageSwear);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
						}
					}
					return true;
				}
				else{
					return false;
				}				
			}
			else if(swearWarn){
				if(!player.hasPermission("nukechat.freeswear")){
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + warnMessageSwear);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
					return true;
				}
				else{
					return false;
				}
			}
			else if(swearReduce){
				if(!player.hasPermission("nukechat.freeswear")){
					NukeChat.isDealtWith = false;
					return true;
				}
				else{
					return false;
				}
			}
			else if (swearFine){
				if(!player.hasPermission("nukechat.freeswear")){
					// intValue drops any fractional part, so a configured cost of 2.75 withdraws 2
					// while the message shows 2.75; the method returns true whether or not the
					// withdrawal succeeds.
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "+ ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
					}	
					return true;
				}
				else{
					return false;
				}
			}
			else{
				// With no action enabled, this returns false, so onCommand sends the message
				// unchanged.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else{
			if(checkCaps(message)){
				if(capsKick){
					if(!player.hasPermission("nukechat.freecaps")){
						player.kickPlayer(kickMessageCaps);
						Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
						NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
						NukeChat.kicklogger.save();
						for(Player players : Bukkit.getServer().getOnlinePlayers()){
							if(players.hasPermission("nukechat.notify")){
								players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
							}
						}
						return true;
					}
					else{
						return false;
					}
				}
				else if(capsWarn){
					if(!player.hasPermission("nukechat.freecaps")){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + warnMessageCaps);
						Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
						return true;
					}
					else{
						return false;
					}
				}
				else if(capsReduce){
					if(!player.hasPermission("nukechat.freecaps")){
						NukeChat.isDealtWith = false;
						return true;
					}
					else{
						return false;
					}
				}
				else if(capsFine){
					if(!player.hasPermission("nukechat.freecaps")){						
						EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
						if(r.transactionSuccess()){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");				
						}
						return true;
					}
					else{
						return false;
					}
				}
				else{
					Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
					return false;
				}			
			}
			else{
				if(checkAdvertisement(message)){
					if(advertiseKick){
						if(!player.hasPermission("nukechat.freeadvertise")){
							player.kickPlayer(kickMessageAdvertise);
							NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
							NukeChat.kicklogger.save();
							for(Player p : Bukkit.getServer().getOnlinePlayers()){
								// Advertising notices go to holders of nukeadvertiser.notify
								// rather than nukechat.notify, and they include the offending
								// message.
								if(p.hasPermission("nukeadvertiser.notify")){
									p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
								}
							}
							return true;
						}
						else{
							return false;
						}
					}
					else if(advertiseWarn){
						if(!player.hasPermission("nukechat.freeadvertise")){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + warnMessageAdvertise);
							for(Player p : Bukkit.getServer().getOnlinePlayers()){
								if(p.hasPermission("nukeadvertiser.notify")){
									p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
								}
							}
							return true;
						}
						else{
							return false;
						}
					}
					else if(advertiseFine){
						if(!player.hasPermission("nukechat.freeadvertise")){
							EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
							if(r.transactionSuccess()){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.advertise_fine_cost + " for trying to advertise.");
							}
							for(Player p : Bukkit.getServer().getOnlinePlayers()){
								if(p.hasPermission("nukeadvertiser.notify")){
									p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
								}
							}
							return true;
						}
						else{
							return false;
						}
					}
					else{
						Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
						return false;
					}
				}
				else{
					return false;
				}
			}
		}	
	}
	
	/**
	 * Case-insensitive substring test. A blacklist entry counts only where it stands outside every
	 * whitelisted word.
	 */
	public boolean checkSwear(String message){
		List<String> blocked = NukeChat.blacklist;
		List<String> unblocked = NukeChat.whitelist;
		String lowerCaseMessage = message.toLowerCase();
		for(String blockedWord : blocked){
			// Entries are matched against the lowercased message, so only their lowercase form can
			// ever match.
			if(lowerCaseMessage.contains(blockedWord)){
				// containsNonNull is true when the whitelist has at least one non-null entry. For
				// a null, empty or all-null whitelist, any blacklist hit returns true.
				if(containsNonNull(unblocked)){
					// the whitelisted words are taken out first
					String unwhitelisted = lowerCaseMessage;
					for(String unblockedWord : unblocked){
						if(lowerCaseMessage.contains(unblockedWord)){
							// With blacklist "bad" and whitelist "badge", the message "badge "
							// becomes " " and is not flagged, while "badge bad " becomes " bad "
							// and is flagged.
							unwhitelisted = unwhitelisted.replace(unblockedWord, "");
						}
					}
					if(unwhitelisted.contains(blockedWord)){
						return true;
					}
				}
				else{
					return true;
				}
			}
		}
		return false;	
	}
	
	public boolean containsNonNull(List<String> list){
	    if (list != null){
	        for(Object o : list){
	        	if(o != null) {
	        		return true;
	        	}
	        }
	        return false;
	    }
	    return false;
	}
	/**
	 * Flags a message when more than 55% of its characters are ASCII capitals. The trailing space
	 * from onCommand counts toward the length: "HELLO " is 5 of 6, about 0.83, and is flagged,
	 * while "HELLO there " is 5 of 12, about 0.42, and is not. An empty message gives 0/0, which
	 * is NaN, and NaN > 0.55 is false.
	 */
	public boolean checkCaps(String message){
		int len = message.length();
		int capsCount = 0;
		int specialCount = 0;
		for (int i = 0; i < len; i++){
			int c = message.charAt(i);
			// Only 'A' to 'Z' count as capitals, so accented capitals are not counted.
			if(c >= 65 && c <= 90){
				capsCount++;
			}
			if(c >= 33 && c <= 64){
				specialCount++;
			}
		}
		double capsCalc = (double)capsCount / len;
		
		if(capsCalc > 0.55){
			return true;
		} else{
			return false;
		}
		
	}		
	
	public boolean checkAdvertisement(String message){
		// An advertisement is either a dotted IPv4-like address or a domain-like token.
		if(checkForIp(message) || checkForDomain(message)){
			return true;
		} else{
			return false;
		}
		
	}
	
	public boolean checkForIp(String str){
	    String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
	    Pattern patt = Pattern.compile(ipPattern);
	    Matcher matcher = patt.matcher(str);
		return matcher.find();
	}
	
	public boolean checkForDomain(String str){
       // The pattern needs a word character before the dotted labels and another after the
       // two-to-four letter ending. So "go.com" matches, with "co" as the ending and "m" as the
       // trailing character, but "go.uk" followed by a space does not.
       String ipPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
	    Pattern patt = Pattern.compile(ipPattern);
	    
	    Matcher matcher = patt.matcher(str);
		return matcher.find();
	}
	
	public boolean checkForURL(String str){
	    String ipPattern = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
	    Pattern patt = Pattern.compile(ipPattern);
	    Matcher matcher = patt.matcher(str);
		return matcher.find();
	}
}
