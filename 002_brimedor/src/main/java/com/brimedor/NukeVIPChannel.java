/*
 * Handles the VIP channel command: a player with the VIP permission sends the joined arguments to
 * every online player who is on the VIP list and in a VIP-enabled world. Before sending,
 * filterMessage checks the text for swearing, then caps, then advertising, and applies the first
 * enabled action for the first matching category. It reports back through the shared static flag
 * NukeChat.isDealtWith, so it must run before onCommand reads that flag. The header comes from the
 * configured chat format, filled with world, prefix, suffix, name and faction tag, and then placed
 * into the channel format.
 */
package com.brimedor;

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

public class NukeVIPChannel implements CommandExecutor{	
	
	/**
	 * Returns false on every path, including a successful send; senders without nukechat.vip get
	 * no reply at all.
	 */
	public boolean onCommand(CommandSender sender, final Command commandLabel, final String cmdLabel, String[] args) {
		if (sender.hasPermission("nukechat.vip")) {
			// The console and other non-player senders are refused, as they cannot be cast to Player.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
				return false;
			}
			Player player = (Player)sender; 
			String senderName = player.getName();
			String senderWorld = player.getWorld().getName();
			String filter = NukeChat.chat_format;
			String channelformat = NukeChat.channel_format;
			boolean chat_replaceword = NukeChat.swear_replace_word;
			boolean chat_reduce = NukeChat.caps_reduce_message;
			boolean chat_period = NukeChat.replace_periods_player;
			String color = NukeChat.vip_color.toLowerCase();
			String msg = "";
			
			// Each argument is followed by a space, so "hi there" becomes "hi there " and no
			// arguments leave msg as "".
			for(int i=0;i<args.length;i++){
				msg += args[i] + " ";
			}
			
			// The check uses the raw world name, before the display renaming below.
			if(!NukeChat.vip_active_worlds.contains(senderWorld)) {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "+"Channel "+ NukeChat.colorconverter.get(color)+"VIP"+ChatColor.RED+" is not enabled in this world!");
				return false;
			}

			// Only the %World% display text changes; the recipient world checks later use real
			// world names.
			if(senderWorld.equalsIgnoreCase("world_nether")){
				senderWorld = "Nether";
			}

			if(senderWorld.equalsIgnoreCase("world_the_end")){
				senderWorld = "TheEnd";
			}

			String prefix = NukeChat.chat.getPlayerPrefix(player);
			String suffix = NukeChat.chat.getPlayerSuffix(player);

			// Each substituted value has its '&' codes turned into colors.
			filter = filter.replace("%World%" , ChatColor.translateAlternateColorCodes('&',senderWorld));
			filter = filter.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&',prefix));
			filter = filter.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&',suffix));
			// A stored nickname replaces %Player%, with its '&' codes translated; otherwise the
			// account name is used as is.
			if(NukeChat.nicknamedata.containsKey(senderName)){
				String nickName = NukeChat.nicknamedata.get(senderName);
				filter = filter.replace("%Player%", ChatColor.translateAlternateColorCodes('&',nickName));
			} else {
				filter = filter.replace("%Player%", player.getName());
			}
			// Drops brackets left empty by substitution, e.g. a format "[%Suffix%]" with an empty
			// suffix becomes "[]" and then nothing.
			filter = filter.replace("[]", "");
			// With the faction plugin present, the placeholder is left for other code here.
			if(!NukeChat.faction_installed){
				filter = filter.replace("%FactionTag%", "");
			}
			// The rewrites below run only while the shared flag NukeChat.isDealtWith is false, as
			// filterMessage leaves it for a replace or reduce option; after a kick, warning or fine
			// the message is not sent.
			if(filterMessage(player, msg) == true){
				if(NukeChat.isDealtWith == false){
					if(checkSwear(msg) && chat_replaceword){
						if(!player.hasPermission("nukechat.freeswear")){
							// The whitelist is not consulted here, so with blacklist "ass" and
							// whitelist "class", "class ass" is masked to "cl*** ***".
							for(String word:NukeChat.blacklist){
								if (msg.toLowerCase().contains(word)) {
									// The mask keeps the word's length, so "darn" or "DARN" becomes "****".
									String censored_word = StringUtils.repeat("*", word.length());
									msg = msg.replaceAll("(?i)" + word, censored_word);
								}
							}
						}
					}
					// Caps reduction runs whenever caps are found and the option is on, even if
					// filterMessage acted on swearing instead.
					if(checkCaps(msg) && chat_reduce){
						if(!player.hasPermission("nukechat.freecaps")){
							msg = msg.toLowerCase();
						}
					}
					if(checkForURL(msg) && chat_period){
						if(!player.hasPermission("nukechat.freeurl")) {
							msg = msg.replace(".", "");
						}
					}
				}
				// True here means a kick, warning or fine was applied, so the message is dropped.
				if(NukeChat.isDealtWith == true){
					return false;
				}
			} 
			// Muting is checked by account name, not nickname.
			if(!NukeChat.mutedlist.contains(player.getName())) {
				// Players with nukechat.color have blocked codes stripped and the rest translated;
				// for others '&' codes appear as plain text.
				if(player.hasPermission("nukechat.color")) {
					for (String e : NukeChat.blocked_color_codes) {
						if (msg.contains(e)) {
							// Each blocked code is used as a regular expression by replaceAll.
							msg = msg.replaceAll(e, "");
						}
					}
					for (Player players : Bukkit.getOnlinePlayers()){
						String playersName = players.getName();
						String worldcheck = players.getWorld().getName();
						// The sender only receives the message if they are on the VIP list too.
						if(NukeChat.vip_active_worlds.contains(worldcheck) && NukeChat.vip.contains(playersName)){
							// channelformat is reassigned in the loop; after the first recipient
							// the placeholders are gone, so later replaces change nothing and
							// every recipient sees the same header.
							channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&',filter));
							channelformat = channelformat.replace("%ChannelName%", "VIP");
							// The channel color comes before the header and again before the
							// message, so the message text starts back in the channel color.
							players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
						}
					}
				} else {
					for (Player players : Bukkit.getOnlinePlayers()){
						String playersName = players.getName();
						String worldcheck = players.getWorld().getName();
						if(NukeChat.vip_active_worlds.contains(worldcheck) && NukeChat.vip.contains(playersName)){
							channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&',filter));
							channelformat = channelformat.replace("%ChannelName%", "VIP");
							players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
						}
					}
				}
			}
			else {
				sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
			}
		}
		return false;
	}

	/**
	 * Acts on the first matching category (swear, caps, then advertising) and within it on the
	 * first enabled option. Returns true when an action applied, and false when nothing matched,
	 * the player has that category's bypass permission, or no option is enabled. For example, with
	 * kick off and warn on, a swearing player without nukechat.freeswear is warned and true is
	 * returned with the flag still true, so onCommand drops the message.
	 */
	public boolean filterMessage(Player player, String msg){ 
		String playerName = player.getName();
		boolean kick = NukeChat.swear_kick;
		boolean warn = NukeChat.swear_warn;
		boolean censor = NukeChat.swear_replace_word;
		boolean fine = NukeChat.swear_fine;
		boolean capskick = NukeChat.caps_kick;
		boolean capswarn = NukeChat.caps_warn;
		boolean capsreduce = NukeChat.caps_reduce_message;
		boolean capsfine = NukeChat.caps_fine;
		boolean adkick = NukeChat.advertise_kick;
		boolean adwarn = NukeChat.advertise_warn;
		boolean adfine = NukeChat.advertise_fine;
		String kickmessage = NukeChat.swear_kick_message;
		String capskickmessage = NukeChat.caps_kick_message;
		String adkickmsg = NukeChat.advertise_kick_message;
		String warnmessage = NukeChat.swear_warn_message;
		String capswarnmessage = NukeChat.caps_warn_message;
		String adwarnmessage = NukeChat.advertise_warn_message;
		// Taken as dealt with (a kick, warning or fine) unless a replace or reduce option applies;
		// read only when this returns true.
		NukeChat.isDealtWith = true;
		if(checkSwear(msg)) {
			if(kick) {
				if(!player.hasPermission("nukechat.freeswear"))
				{
					// The player is kicked before the kick is logged to the console and to
					// kicklogger and online players with nukechat.notify are told.
					player.kickPlayer(kickmessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
					NukeChat.kicklogger.add("[SwearKick]_"+playerName+"_kicked.");
					NukeChat.kicklogger.save();
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:"+ChatColor.YELLOW+" Player "+playerName + " is kicked for swearing.");
						}
					}

					return true;
				}
				else {
					return false;
				}
			}
			else if(warn) {
				if(!player.hasPermission("nukechat.freeswear"))
				{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + warnmessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");		    			
					return true;
				}
				else {
					return false;
				}
			}
			else if(censor) {
				if(!player.hasPermission("nukechat.freeswear")){
					// Only the replace and reduce options clear the flag, so onCommand rewrites
					// the message and sends it.
					NukeChat.isDealtWith = false;
					return true;
				}
				else {
					return false;
				}
			}
			else if(fine) {
				if(!player.hasPermission("nukechat.freeswear")){
					// intValue drops any fraction, so a cost of 2.75 withdraws 2 while the message
					// prints the stored value.
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "+ChatColor.RED+"You have been fined $"+String.valueOf(NukeChat.swear_fine_cost)+" for swearing.");
					}
					// True is returned even when the withdrawal fails, so the message is still
					// dropped, without any notice to the player.
					return true;
				}
				else {
					return false;
				}
			}
			else{
				// With no swear option enabled, the message passes through unchanged.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else if(checkCaps(msg)) {
			if(capskick) {
				if(!player.hasPermission("nukechat.freecaps"))
				{
					player.kickPlayer(capskickmessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
					NukeChat.kicklogger.add("[CapsKick]_"+playerName+"_kicked.");
					NukeChat.kicklogger.save();
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukechat.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:"+ChatColor.YELLOW+" Player "+playerName + " is kicked for using caps.");
						}
					}

					return true;
				}
				else {
					return false;
				}
			}
			else if(capswarn) {
				if(!player.hasPermission("nukechat.freecaps"))
				{
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capswarnmessage);
					Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
					return true;
				}
				else {
					return false;
				}
			}
			else if(capsreduce) {
				if(!player.hasPermission("nukechat.freecaps")){
					NukeChat.isDealtWith = false;
					return true;
				}
				else {
					return false;
				}
			}
			else if(capsfine) {
				if(!player.hasPermission("nukechat.freecaps")){
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "+ChatColor.RED+"You have been fined $"+String.valueOf(NukeChat.caps_fine_cost)+" for using caps.");
					}
					return true;
				}
				else {
					return false;
				}
			}
			else{
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
				return false;
			}
		}
		else if(checkAdvertisement(msg)) {
			if(adkick) {
				if(!player.hasPermission("nukechat.freeadvertise")) {
					player.kickPlayer(adkickmsg);
					NukeChat.kicklogger.add("[AdvertiseKick]_"+player.getName()+"_kicked.");
					NukeChat.kicklogger.save();
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukeadvertiser.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: "+ ChatColor.RED + msg);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else if(adwarn) {
				if(!player.hasPermission("nukechat.freeadvertise")) {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + adwarnmessage);
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukeadvertiser.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: "+ ChatColor.RED + msg);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else if(adfine) {
				if(!player.hasPermission("nukechat.freeadvertise")) {
					EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
					if(r.transactionSuccess()){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: "+ChatColor.RED+"You have been fined $"+String.valueOf(NukeChat.advertise_fine_cost)+" for trying to advertise.");
					}
					for(Player players : Bukkit.getServer().getOnlinePlayers()){
						if(players.hasPermission("nukeadvertiser.notify")){
							players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: "+ ChatColor.RED + msg);
						}
					}
					return true;
				}
				else {
					return false;
				}
			}
			else{
				// The path falls through to the final false, so the message is sent.
				Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
			}
		}
		return false;
	}

	/**
	 * The message is lowercased but list entries are not, so an entry with capitals never matches.
	 * With blacklist "ass" and whitelist "class", "class" strips to "" and gives false, while
	 * "class ass" strips to " ass" and gives true.
	 */
	public boolean checkSwear(String msg){
		List<String> blacklist = NukeChat.blacklist;
		List<String> whitelist = NukeChat.whitelist;
		msg  = msg.toLowerCase();

		for(String e:blacklist) {  
			if(msg.contains(e)) {  
				if(containsNonNull(whitelist)){
					// the whitelisted words are taken out first
					String unwhitelisted = msg;
					for(String white:whitelist){
						// The check is made on the original text, but the removal is applied to
						// the copy already stripped of earlier whitelisted words.
						if(msg.contains(white)){
							unwhitelisted = unwhitelisted.replace(white, "");
						}
					} 
					if(unwhitelisted.contains(e)){
						return true;
					}
				}
				else {
					return true;
				}
			}
		}
		return false;
	}

	// true when the list has at least one non-null entry
	public boolean containsNonNull(List<String> list) {
		if (list != null) {
			for (Object obj : list)
				if (obj != null)
					return true;
		}
		return false;
	}

	/**
	 * Only A–Z (codes 65–90) count, divided by the full length including spaces and the trailing
	 * space from onCommand. "HELLO wo" gives 5/8 = 0.625, which is true, and "HELLO world" gives
	 * 5/11 ≈ 0.45, which is false. An empty message gives 0/0 = NaN, which compares false.
	 */
	public boolean checkCaps(String msg){
		int capsCount = 0, otherCount = 0;
		for(int x=0;x<msg.length();x++){
			int c = msg.charAt(x);
			if(c>=65 && c<=90) capsCount++;
			if(c>=33 && c<=64) otherCount++;
		}
		double percentCaps = ((double)capsCount / msg.length());
		if ( percentCaps > 0.55 ){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean checkAdvertisement(String msg){
		// Matches on either a dotted number group or a domain-like word.
		if(checkForIp(msg)|| checkForDomain(msg)){
			return true;
		}
		return false;
	}

	public boolean checkForIp(String text){
		String ip = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
		Pattern ippattern = Pattern.compile(ip);
		Matcher ipmatch = ippattern.matcher(text);
		return ipmatch.find();
	}

	public boolean checkForDomain(String text){
		// A word character is needed before and after the labels. "example.com" matches as "e",
		// then "xample.", then "co", then "m". "a.b" fails because each label needs at least two
		// characters.
		String domain = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
		Pattern domainpattern = Pattern.compile(domain);
		Matcher domainmatch = domainpattern.matcher(text);
		return domainmatch.find();
	}

	public boolean checkForURL(String text){
		String domain = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
		Pattern domainpattern = Pattern.compile(domain);
		Matcher domainmatch = domainpattern.matcher(text);
		return domainmatch.find();
	}
}
