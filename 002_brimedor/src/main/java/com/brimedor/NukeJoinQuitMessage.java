/*
 * Bukkit listener that clears or replaces the join and quit broadcasts by permission, filling
 * %Player% and translating '&' colour codes; on join it also puts permitted players into the
 * shared joinedchannel map as "global" and sets their display name.
 */
package com.brimedor;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class NukeJoinQuitMessage extends NukePublicMethods implements Listener
{
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		
		String playerName = player.getName();
		
		if(player.hasPermission("nukechat.global"))
		{
			NukeChat.joinedchannel.put(playerName, "global");
		}
		
		// Without the permission, the message is blanked only when remove_join_message is set;
		// otherwise the server default stays.
		if (!(player.hasPermission("nukechat.joinmessage")))
		{
			if(NukeChat.remove_join_message)
			{
				event.setJoinMessage("");
			}	
		} 
		else 
		{
			String joinMessage = NukeChat.join_message;

			// For example, "&e%Player% joined" with name Steve becomes "&eSteve joined" before
			// colour translation.
			joinMessage = joinMessage.replaceAll("%Player%", playerName);

			event.setJoinMessage(ChatColor.translateAlternateColorCodes('&', joinMessage));
		}
		
		setPlayerDisplayName(player);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		Player player = event.getPlayer();
		
		String playerName = player.getName();
		
		// The quit path checks the same join-message permission.
		if (!(player.hasPermission("nukechat.joinmessage")))
		{
			if(NukeChat.remove_quit_message)
			{
				event.setQuitMessage("");
			}	
		} 
		else 
		{
			String quitMessage = NukeChat.quit_message;

			quitMessage = quitMessage.replaceAll("%Player%", playerName);

			event.setQuitMessage(ChatColor.translateAlternateColorCodes('&', quitMessage));
		}
	}
}
