/*
 * Acts on chat messages in which more than 55% of the characters are capitals A to Z, for senders
 * without nukechat.freecaps. The handler tries the NukeChat settings in a fixed order. Kick
 * cancels the message, kicks the sender, logs and records the kick, and tells holders of
 * nukechat.notify. Otherwise warn cancels the message and messages the sender, and otherwise
 * reduce rewrites the message to lowercase. Warning and lowercasing are both skipped when
 * checkSwear finds a blacklist entry inside the message, so such a message passes unchanged.
 */
package com.brimedor;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeCaps implements Listener
{
	@EventHandler
	  public void onPlayerChat(PlayerChatEvent event) {
	    String message = event.getMessage();
	    String lowerCaseMessage = event.getMessage().toLowerCase();
	    Player p = event.getPlayer();
	    String pname = p.getName();
	    boolean kickcaps = NukeChat.caps_kick;
	    boolean warncaps = NukeChat.caps_warn;
	    boolean reducemsg = NukeChat.caps_reduce_message;
	    String kickreason = NukeChat.caps_kick_message;
	    String warnreason = NukeChat.caps_warn_message;
	    
	    // Caps are measured on the original message, not on the lowercased copy, which is only
	    // used as the replacement text.
	    boolean caps = checkCaps(message);
	    if(caps){
	    	if(!p.hasPermission("nukechat.freecaps")){
	    		// Kick wins over warn, and warn wins over reduce, whatever the other switches say.
	    		if(kickcaps){
	    		event.setCancelled(true);
	    		p.kickPlayer(kickreason);
	    		Logger.getLogger("Minecraft").info("[NukeChat] Player " + pname + " was kicked for using caps.");
	    		NukeChat.kicklogger.add("[CapsKick]_" + pname + "_kicked.");
	    		NukeChat.kicklogger.save();
	    		for(Player players : Bukkit.getServer().getOnlinePlayers()){ if(players.hasPermission("nukechat.notify")){ players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + pname + " is kicked for using caps." ); }}
	            return; 
	    		} else if(warncaps) {
	    		boolean blacklisted = checkSwear(message);
	    		if(!blacklisted){
		    			event.setCancelled(true);
		    			p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + warnreason);
		    			Logger.getLogger("Minecraft").info("[NukeChat] Player " + pname + " is warned for using caps.");
		    			NukeChat.kicklogger.save();
		    			
		    			return;
	    		}
	    		} else if(reducemsg) {
	    			boolean blacklisted = checkSwear(message);
	    			if(!blacklisted){
	    			// Replaces the text other listeners and the server will see, but the message
	    			// is still sent.
	    			event.setMessage(lowerCaseMessage);
	    			Logger.getLogger("Minecraft").info("[NukeChat] Player " + pname + "'s message is reduced to lowercase.");
			
		    		return;
		    		}
	    			}else { Logger.getLogger("Minecraft").info("[NukeChat] caps.kick-player, caps.reducemessage-player, and caps.warn-player is false!"); }
	    	}
	    }
	    
	}
	
	public boolean checkSwear(String string){
		boolean swear = false;
		for(String curseBlock : NukeChat.blacklist){
			// contains is case-sensitive and matches substrings, so a blacklist entry "bad" also
			// matches "badge" but not "BAD".
			if(string.contains(curseBlock)){
				swear = true;
				break;
			}
		}
		return swear;
	}
	
	 public boolean checkCaps(String string) {
	    char chars[] = string.toCharArray();
	    int capsCount = 0;
	    int symbolCount = 0;
	    for (int i = 0; i < string.length(); i++) {
	      char check_char = chars[i];
	      if ((check_char >= 'A') && (check_char <= 'Z')) {
	        capsCount++;
	      }
	      if ((check_char >= '!') && (check_char <= '@')) {
	        symbolCount++;
	      }
	    }
	    // Spaces and symbols count in the length. "HELLO there" gives 5/11 ≈ 0.45 and passes,
	    // while "HELLO THERE" gives 10/11 ≈ 0.91 and is caught. For an empty message 0/0 is NaN,
	    // the comparison is false and nothing happens.
	    double percent = (double) capsCount / string.length();
	    if (percent > 0.55D) {
	    	return true;
	    }
	    return false;
	 }
	
	
}
