/*
 * Handles a player command that posts its arguments as one message to a HelpMe chat channel.
 * onCommand checks permission, sender type and world, then fills the placeholders of a shared chat
 * format with the sender's world, prefix, suffix and name or nickname. filterMessage then picks
 * the first configured penalty for swearing, caps or advertising and records in the shared
 * NukeChat.isDealtWith flag whether the message should be dropped. If it is not dropped, onCommand
 * masks, lowercases or strips periods from the text and sends it to every listening player in an
 * enabled world. All settings, lists and services are static members of NukeChat, read at call
 * time.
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

/**
 * Holds no fields of its own, so any two commands share only the static state in NukeChat,
 * including the isDealtWith flag that filterMessage writes and onCommand reads.
 */
public class NukeHelpMeChannel implements CommandExecutor 
{
	/**
	 * Every path returns false, which Bukkit treats as an unsuccessful command and answers with
	 * the command's usage text, if one is set. A sender without nukechat.helpme gets no message at
	 * all.
	 */
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		// HelpMe Permission
		if(sender.hasPermission("nukechat.helpme"))
		{
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			 // NukeChat variables
	        Player player = (Player) sender;
	        String senderName = player.getName();
	        String senderWorld = player.getWorld().getName();
	        String chatFormat = NukeChat.chat_format;
	        String channelFormat = NukeChat.channel_format;
	        boolean swearReplaceWord = NukeChat.swear_replace_word;
			boolean capsReduceMessage = NukeChat.caps_reduce_message;
			boolean replacePeriods = NukeChat.replace_periods_player;
			String color = NukeChat.helpme_color.toLowerCase();
			
			// The arguments are joined with a space after each one, so {"need","help"} gives "need
			// help " with a trailing space, and no arguments give an empty message.
			String message = "";
			for (int i = 0; i < args.length; i++) 
			{
				message += args[i] + " ";
			}
			
			// Check to see if this world is enabled for the HelpMe channel
			if(NukeChat.helpme_active_worlds.contains(senderWorld))
			{
				// Normal Nether and End
				if (senderWorld.equalsIgnoreCase("world_nether"))
				{
					senderWorld = "Nether";
				}
				if (senderWorld.equalsIgnoreCase("world_the_end"))
				{
					senderWorld = "TheEnd";
				}
				
				// Vault Prefixes & Suffixes
				String prefix = NukeChat.chat.getPlayerPrefix(player);
				String suffix = NukeChat.chat.getPlayerSuffix(player);
				
				// Formatting
				chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
				// replace copies a '$' or '\' in prefixes, suffixes and nicknames literally.
				chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
				chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
				
				// NickName Processor
				if (NukeChat.nicknamedata.containsKey(senderName))
				{
					String nickName = NukeChat.nicknamedata.get(senderName);
					chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
				}
				else
				{
					chatFormat = chatFormat.replace("%Player%", player.getName());
				}
				
				// No Prefix Processor
				chatFormat = chatFormat.replace("[]", "");
				
				// Strip the faction tag when factions isn't installed.
		        if (NukeChat.faction_installed == false)
		        {
		        	chatFormat = chatFormat.replace("%FactionTag%", "");
		        }
		        
		        // Filter for the message that is being sent.
		        if (filterMessage(player, message) == true)
		        {
			        // isDealtWith is false here only when filterMessage chose the swear-replace or
			        // caps-reduce option. The three edits below are then tested one after another,
			        // so one message can be masked, lowercased and stripped of periods together.
			        if (NukeChat.isDealtWith == false)
			        {
			        	// Swearwords
			        	if(checkSwear(message) == true && swearReplaceWord == true)
			        	{
			        		if (!player.hasPermission("nukechat.freeswear"))
			        		{
			        			List<String> blacklist = NukeChat.blacklist;
					            for (String block: blacklist)
					            {
					            	// Blacklist entries are compared as they stand against the
					            	// lowercased message, and the replacement treats each entry as
					            	// a case-insensitive regular expression.
					            	if(message.toLowerCase().contains(block))
					            	{
					            		String replacement;
					            		// The stars match the entry length, so a 4-letter entry
					            		// becomes "****", in any case.
					            		replacement = StringUtils.repeat("*", block.length());
					            		message = message.replaceAll("(?i)" + block, replacement);
					            	}
					            }
			        		}
			        	}
			        	
			        	// Caps
			        	if(checkCaps(message) == true && capsReduceMessage == true)
			        	{
			        		if (!player.hasPermission("nukechat.freecaps"))
			        		{
			        			message = message.toLowerCase();
			        		}
			        	}
			        	
			        	// Advertisement
			        	if (checkForURL(message) == true && replacePeriods == true)
			        	{
			        		if (!player.hasPermission("nukechat.freeurl"))
			        		{
			        			message = message.replace(".", "");
			        		}
			        	}
			        }
			        // filterMessage sets this shared flag for a kick, warning or fine, and then the
			        // message is not sent.
			        if (NukeChat.isDealtWith == true)
			        {
			        	return false;
			        }
		        }
				
		        // Check to see if the user is muted
				if (NukeChat.mutedlist.contains(player.getName()) == false)
				{
					// Removed blocked colors from the message
					if (player.hasPermission("nukechat.color")) 
					{                
						List<String> blockedColors = NukeChat.blocked_color_codes;
	                	for(String blockedCode : blockedColors)
	                	{
	                		if(message.contains(blockedCode))
	                		{
	                			message = message.replaceAll(blockedCode, "");
			                }
	                	}
	                	
	                	// Formatting for the HelpMe channel.
	                	for(Player players : Bukkit.getOnlinePlayers())
						{
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.helpme_active_worlds.contains(worldName) && NukeChat.helpme.contains(playersName))
							{
								channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
		                		channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
								// The channel colour is looked up by the lowercased helpme_color
								// setting and placed both before the channel tag and before the
								// message text.
								players.sendMessage(NukeChat.colorconverter.get(color)+channelFormat+NukeChat.colorconverter.get(color)+ChatColor.translateAlternateColorCodes('&', message));
							}
						}
						return false;
					}
					else
					{
						// Formatting for the HelpMe channel.
						for(Player players : Bukkit.getOnlinePlayers())
	                	{
							String playersName = players.getName();
							String worldName = players.getWorld().getName();
							if (NukeChat.helpme_active_worlds.contains(worldName) && NukeChat.helpme.contains(playersName))
							{
								channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
		                		channelFormat = channelFormat.replace("%ChannelName%", "HelpMe");
								players.sendMessage(NukeChat.colorconverter.get(color)+channelFormat+NukeChat.colorconverter.get(color)+message);
							}
	                	}
						return false;
					}
				}
				else
				{
					// Sends message if the user is muted.
					sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!");
					return false;
				}
			}
			else
			{
				// Shown when the sender's current world is not among the HelpMe active worlds.
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "Channel " + NukeChat.colorconverter.get(color) + "HelpMe" + ChatColor.RED + " is not enabled in this world!");
				return false;
			}
		}
		else
		{
			// If the user doesn't have permission.
			return false;
		}
        
    }
	
	/**
	 * Tests swearing, then caps, then advertising; only the first category that matches is
	 * handled. Within a category, the first enabled option in the order kick, warn, replace or
	 * reduce, fine decides. Returns true when that option acts on a player without the category's
	 * exemption permission. It returns false when nothing matches, when the player is exempt or
	 * when every option is off. For example, with swear_kick off and swear_warn on, a blacklisted
	 * word gets a warning and true, with isDealtWith left true, so onCommand drops the message.
	 */
	public boolean filterMessage(Player player, String string)
	{
		
		String playerName = player.getName();
		
		boolean swearKick = NukeChat.swear_kick;
		boolean swearWarn = NukeChat.swear_warn;
		boolean swearReplaceWord = NukeChat.swear_replace_word;
		boolean swearFine = NukeChat.swear_fine;
		
		boolean capsKick = NukeChat.caps_kick;
		boolean capsWarn = NukeChat.caps_warn;
		boolean capsReduceMessage = NukeChat.caps_reduce_message;
		boolean capsFine = NukeChat.caps_fine;
		
		boolean advertisementKick = NukeChat.advertise_kick;
		boolean advertisementWarn = NukeChat.advertise_warn;
		boolean advertisementFine = NukeChat.advertise_fine;
		
		String swearKickMessage = NukeChat.swear_kick_message;
		String capsKickMessage = NukeChat.caps_kick_message;
		String advertisementKickMessage = NukeChat.advertise_kick_message;
		
		String swearWarnMessage = NukeChat.swear_warn_message;
		String capsWarnMessage = NukeChat.caps_warn_message;
		String advertisementWarnMessage = NukeChat.advertise_warn_message;
		
		// Taken as dealt with (a kick, warning or fine) unless a replace or reduce option applies;
		// read only when this returns true.
		NukeChat.isDealtWith = true;
		// CHECK FOR SWEARS
		if(checkSwear(string)) 
		{
			// A kick is logged to the server log and written to kicklogger, which is saved at
			// once, and each online holder of nukechat.notify is told.
			if(swearKick == true)
			{
				if (!player.hasPermission("nukechat.freeswear"))
				{
				    // Kick
				    player.kickPlayer(swearKickMessage);
				    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing." );
				    NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
				    NukeChat.kicklogger.save();
				    for(Player players: Bukkit.getServer().getOnlinePlayers())
				    {
				    	if(players.hasPermission("nukechat.notify"))
				    	{
				    		players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
				    	}
				    }
				    return true;
				}
				else
				{
					return false;
				}
			}
			else if(swearWarn == true)
			{
				if (!player.hasPermission("nukechat.freeswear"))
				{
					// Warn
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);  
				    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing." );
					return true;
				}
				else
				{
					return false;
				}
			}
			else if(swearReplaceWord == true)
			{
				// The replace option clears the flag and returns true, so onCommand masks the
				// words itself and then sends the message.
				if(!player.hasPermission("nukechat.freeswear"))
            	{
					NukeChat.isDealtWith = false;
					return true;
            	}
				else
				{
					return false;
				}
			}
			else if (swearFine == true)
			{
				if (!player.hasPermission("nukechat.freeswear"))
				{
					// Subtract from a players account
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
					// Tell the player if the transaction succeeded
				    if(response.transactionSuccess())
				    {
				    	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
				    }
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// With every swear option off, this is only logged and false is returned, so the
				// message goes out unchanged.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		
		// CHECK FOR CAPS
		else if(checkCaps(string))
		{                    
			if(capsKick == true)
			{
				if(!player.hasPermission("nukechat.freecaps"))
				{
					// Kick
					player.kickPlayer(capsKickMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps." );
					NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
					NukeChat.kicklogger.save();
					for(Player players: Bukkit.getServer().getOnlinePlayers())
					{
						if(players.hasPermission("nukechat.notify"))
						{
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
						}
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else if(capsWarn == true)
			{
				if(!player.hasPermission("nukechat.freecaps"))
				{
					// Warn
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					return true;
				}
				else
				{
					return false;
				}
			}
			else if(capsReduceMessage == true)
			{
				// Like the swear-replace branch, this clears the flag so onCommand can lowercase
				// the message and still send it.
				if(!player.hasPermission("nukechat.freecaps"))
            	{
					NukeChat.isDealtWith = false;
					return true;
            	}
				else
				{
					return false;
				}
			}
			else if (capsFine == true)
			{
				if(!player.hasPermission("nukechat.freecaps"))
				{
					// Subtract from a players account
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
					// Tell the player if the transaction succeeded
				    if(response.transactionSuccess())
				    {
				    	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
				    }
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else if(checkAdvertisement(string))
		{
			// Advertising has no replace option. Its notices go to holders of
			// nukeadvertiser.notify and quote the full message, and the exemption permission is
			// nukechat.freeadvertise.
			if(advertisementKick == true)
			{
				if(!player.hasPermission("nukechat.freeadvertise"))
				{
				    // Kick
					player.kickPlayer(advertisementKickMessage);
					NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
					NukeChat.kicklogger.save();
				    for(Player players: Bukkit.getServer().getOnlinePlayers())
	                {
				        if(players.hasPermission("nukeadvertiser.notify"))
				        {
				            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + string);
				        }
	                }
				    return true;
				}
				else
				{
					return false;
				}
			}
			else if(advertisementWarn == true)
			{
				if(!player.hasPermission("nukechat.freeadvertise"))
				{
					// Warn
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnMessage);
					for(Player players: Bukkit.getServer().getOnlinePlayers())
					{
						if(players.hasPermission("nukeadvertiser.notify"))
						{
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + string);
						}
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else if(advertisementFine == true)
			{
				if(!player.hasPermission("nukechat.freeadvertise"))
				{
					// Subtract from a players account
					EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
					// Tell the player if the transaction succeeded
				    if(response.transactionSuccess())
				    {
				    	player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for trying to advertise.");
				    }
                    for(Player players: Bukkit.getServer().getOnlinePlayers())
	                {
                        if(players.hasPermission("nukeadvertiser.notify"))
                        {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + string);
                        }
	                }
					return true;
				}
				else
				{
					return false;
				}
			}
			else 
			{
				// No return here; control falls through to the final return false, so the message
				// is sent.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}
		return false;
	}
	
	/**
	 * Lowercases the text and checks each blacklisted entry as a substring. With a usable
	 * whitelist, whitelisted words are cut out first. For example, with blacklist "ass" and
	 * whitelist "class", "nice class" becomes "nice " and does not count, while "class ass"
	 * becomes " ass" and does. When a whitelisted word clears a hit, the loop goes on to the next
	 * blacklist entry.
	 */
	public boolean checkSwear(String string)
	{
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;
		
		string = string.toLowerCase();
		
		Iterator<String> blackListIterator = blacklist.iterator();
        while (blackListIterator.hasNext()) 
        {
            String blockedWord = blackListIterator.next();
            
            if (string.contains(blockedWord)) 
            {
                // The whitelist is consulted only when it holds a non-null entry. Its words are
                // taken out, and the blacklisted word counts only where it still stands.
                if (containsNonNull(whitelist)) 
                {
                    String unwhitelisted = string;
                    Iterator<String> whiteListIterator = whitelist.iterator();
                    while (whiteListIterator.hasNext()) 
                    {
                        String unblockedWord = whiteListIterator.next();
                        if (string.contains(unblockedWord)) 
                        {
                            unwhitelisted = unwhitelisted.replace(unblockedWord, "");
                        }
                    }	
                    if (unwhitelisted.contains(blockedWord)) 
                    {
                        return true;
                    }
                }
                else 
                {
                    return true;
                }
            }
        }
        return false;
	}
	
	/**
	 * Gives false for a null list or one holding only nulls, which makes checkSwear treat the
	 * whitelist as empty.
	 */
	public boolean containsNonNull(List<String> list) 
	{  // Returns true if the list has at least one non-null entry.
	    if (list != null) 
	    {
	        for (Object o : list) 
	        {
	            if (o != null) 
	            {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Counts only ASCII capitals A to Z against the full length, including spaces and symbols. For
	 * example, "HELP ME " has 6 capitals in 8 characters, which is 0.75 and counts as caps, while
	 * "HELLO there " has 5 in 12, about 0.42, and does not. An empty string gives 0/0, which is
	 * NaN, and the comparison is false.
	 */
	public boolean checkCaps(String string) 
	{
		int capsCount = 0;
		int symbolCount = 0;
		for(int x = 0; x < string.length(); x++)
        {
            char msgCode = string.charAt(x);
             if(msgCode >= 65 && msgCode <= 90)
             {
            	 capsCount++;
             }
             if(msgCode >= 33 && msgCode <= 64)
             {	 
            	 symbolCount++;
             }
        }
        double percentCaps = (double) capsCount / string.length();
        if (percentCaps > .55) 
        {
            return true;
        }
        return false;
	}
		

	/**
	 * True when either the IP pattern or the domain pattern is found anywhere in the text.
	 */
	public boolean checkAdvertisement(String string)
	{
		if (checkForIp(string) == true || checkForDomain(string) == true)
		{
			return true;
		}
		return false;
	}
	
	public boolean checkForIp(String str)
	{
		// SETS THE PATTERN FOR IPS
		String IPADDRESS_PATTERN = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		
		Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	
	/**
	 * The match needs a word character before the labels and another after the two to four ending
	 * letters. In "example.com", 'e' takes the leading \w, "xample." is a label, "co" the ending
	 * and 'm' the trailing \w.
	 */
	public boolean checkForDomain(String str)
	{
		String DOMAIN_PATTERN = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		
		Pattern pattern = Pattern.compile(DOMAIN_PATTERN);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	
	public boolean checkForURL(String str)
	{
		String URL_PATTERN = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		
		Pattern pattern = Pattern.compile(URL_PATTERN);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	
}
