/*
 * Writes every asynchronous chat message to NukeChat.chatlogger as a timestamped line with the
 * sender's name, and saves the log after each line.
 */
package com.brimedor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class NukeChatLogger  implements Listener {

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event){

		Player player = event.getPlayer();
		String playerName = player.getName();
		String message = event.getMessage();

		// Each event makes its own SimpleDateFormat, which is not thread-safe, so async chat
		// threads never share one.
		DateFormat ft = new SimpleDateFormat ("MM/dd/yyyy'-'HH:mm:ss");

		Date date = new Date();

		NukeChat.chatlogger.add("[" + ft.format(date) + "]-" + playerName + ":" + message);
		NukeChat.chatlogger.save();
	}
}
