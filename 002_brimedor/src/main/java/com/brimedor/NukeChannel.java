/*
 * Routes chat into the channel each player has joined, which NukeChat.joinedchannel stores by
 * player name. For staff, trade and helpme, the event is cancelled and a line is built and sent by
 * hand to every online player whose name is in that channel's NukeChat list. Local does the same,
 * but only for listed players within NukeChat.localradius blocks, as judged by isInRange. Global
 * chat is left to the server unless the sender lacks nukechat.global, and a player with no channel
 * entry has the message cancelled. Each line is the channel colour, then channel_format holding
 * the sender's filled-in chat_format and the channel name, then the colour again and the message.
 */
package com.brimedor;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeChannel implements Listener
{
	
	 /**
	  * HIGHEST priority runs this after listeners of lower priority, so it sees the message text
	  * as they left it, for example lowercased by the caps filter.
	  */
	 @EventHandler(priority=EventPriority.HIGHEST)
	  public void onPlayerChat(PlayerChatEvent event) {
	    Player p = event.getPlayer();
	    String pname = p.getName();
	    String channelformat = NukeChat.channel_format;

	    // A player with no entry falls to the final else, which cancels the message with a
	    // refusal.
	    if(NukeChat.joinedchannel.containsKey(pname)){
	      String theirchannel = NukeChat.joinedchannel.get(pname);
	      if(theirchannel.equalsIgnoreCase("staff")){
	        // The event is cancelled before the permission check, so a sender without
	        // nukechat.staff has the message dropped and only gets the refusal.
	        event.setCancelled(true);
	        if(p.hasPermission("nukechat.staff")) {
	          String msg = event.getMessage();
	          // The configured colour name is lowercased before it is looked up in colorconverter.
	          String color = NukeChat.staff_color.toLowerCase();
	          for(Player players: Bukkit.getServer().getOnlinePlayers()) {
	            String playersName = players.getName();
	            // Recipients are picked by their name being in NukeChat.staff, not by permission.
	            // The sender sees their own line only if their name is in that list too.
	            if(NukeChat.staff.contains(playersName)) {
	              String chatformat = NukeChat.chat_format;
	              String world =  p.getWorld().getName();
	              // Only world_nether and world_the_end get short labels; any other world name is
	              // shown as it stands.
	              if(world.equalsIgnoreCase("world_nether")) {
	                world = "Nether";
	              }
	              if(world.equalsIgnoreCase("world_the_end")) {
	                world = "TheEnd";
	              }
	              // The prefix and suffix always belong to the sender and are looked up again for
	              // each recipient.
	              String prefix = NukeChat.chat.getPlayerPrefix(p);
	              String suffix = NukeChat.chat.getPlayerSuffix(p);
	              // replace copies a '$' or '\' in a world name, prefix or suffix as text.
	              chatformat = chatformat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
	              chatformat = chatformat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
	              chatformat = chatformat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
	              chatformat = chatformat.replace("%Player%", p.getName());
	              // Drops an empty bracket pair. For example, "[%Prefix%] %Player%" with an empty
	              // prefix first becomes "[] Name" and then " Name".
	              chatformat = chatformat.replace("[]", "");
	              // A muted sender's line reaches nobody. Instead the sender is told once for each
	              // listed recipient, so with three staff online they get three notices.
	              if(NukeChat.mutedlist.contains(p.getName()) == false){
	                if(p.hasPermission("nukechat.color")){
	                  List<String> blocked_codes = NukeChat.blocked_color_codes;
	                  for(String codes : blocked_codes){
	                    if(msg.contains(codes)){
	                      // replaceAll reads each blocked code as a regular expression. Because
	                      // msg is overwritten, later recipients get the already-stripped text and
	                      // find nothing left to remove.
	                      msg = msg.replaceAll(codes, "");
	                    }
	                  }
	                  // channelformat is declared outside the loop. The first recipient fills its
	                  // placeholders, and later replace calls find nothing, so everyone gets
	                  // the same header.
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "Staff");
	                  // With nukechat.color, any & codes left after stripping are turned into
	                  // colour codes. The channel colour is placed before the header and again
	                  // before the message.
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
	                }
	                else {
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "Staff");
	                  // Without nukechat.color the message goes out as typed, so & codes stay
	                  // visible as plain text.
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
	                }
	              }
	              else {
	                event.setCancelled(true);
	                p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!"); 
	              }
	            }


	          }

	        }
	        else {
	          // Only the sender hears anything; the cancelled message goes nowhere.
	          event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in the staff channel!"); 
	        }
	      }
	      else if(theirchannel.equalsIgnoreCase("local")){
	        // The event is cancelled up front here too, so the server never broadcasts local chat.
	        event.setCancelled(true);
	        if(p.hasPermission("nukechat.local"))
	        {
	          String msg = event.getMessage();
	          // The sender is told nobody is near only when no other local member is in range.
	          boolean nobodyNear = true;
	          // This first pass only decides whether to send the notice, and only other local
	          // members in range count. With a radius of 50, a lone member 60 blocks away leaves
	          // nobodyNear true.
	          for(Player other : Bukkit.getServer().getOnlinePlayers()) {
	            if(other != p && NukeChat.local.contains(other.getName()) && isInRange(p, other, NukeChat.localradius)) {
	              nobodyNear = false;
	            }
	          }

	          // The second pass does the sending and visits each online player once.
	          for (Player players : Bukkit.getServer().getOnlinePlayers()) {
	            String playersName = players.getName();
	            String color = NukeChat.local_color.toLowerCase();
	            // Both the sender's own line and the nobody-near notice sit inside this check, so
	            // a sender whose name is not in NukeChat.local receives neither.
	            if(NukeChat.local.contains(playersName)) {
	              String chatformat = NukeChat.chat_format;
	              String world =  p.getWorld().getName();
	              if(world.equalsIgnoreCase("world_nether")) {
	                world = "Nether";
	              }
	              if(world.equalsIgnoreCase("world_the_end")) {
	                world = "TheEnd";
	              }
	              String prefix = NukeChat.chat.getPlayerPrefix(p);
	              String suffix = NukeChat.chat.getPlayerSuffix(p);
	              chatformat = chatformat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
	              chatformat = chatformat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
	              chatformat = chatformat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
	              chatformat = chatformat.replace("%Player%", p.getName());
	              chatformat = chatformat.replace("[]", "");

	              // The radius is in blocks and is handed to isInRange, which compares squared
	              // distances.
	              int localradius = NukeChat.localradius;
	              // The sender's own entry always takes this branch, so the sender gets the notice
	              // when nobody is near and then their own line. Every other listed player goes
	              // through isInRange.
	              if(p == players || Bukkit.getServer().getOnlinePlayers().length == 1){
	                // The notice comes before the sender's own copy of the message, so it is shown
	                // first.
	                if(nobodyNear) {
	                  p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "There is no one near to recieve your message."); 
	                }
	                if(NukeChat.mutedlist.contains(p.getName()) == false){
	                  if(p.hasPermission("nukechat.color")){
	                    List<String> blocked_codes = NukeChat.blocked_color_codes;
	                    for(String codes : blocked_codes){
	                      if(msg.contains(codes)){
	                        msg = msg.replaceAll(codes, "");
	                      }
	                    }
	                    channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                    channelformat = channelformat.replace("%ChannelName%", "Local");
	                    players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
	                  }
	                  else {
	                    channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                    channelformat = channelformat.replace("%ChannelName%", "Local");
	                    players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
	                  }
	                }
	                else {
	                  event.setCancelled(true);
	                  p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!"); 
	                }
	              }
	              else {
	                // Listed players in another world or beyond the radius are skipped without any
	                // message.
	                if(isInRange(p, players, localradius)){
	                  if(NukeChat.mutedlist.contains(p.getName()) == false){
	                    if(p.hasPermission("nukechat.color")){
	                      List<String> blocked_codes = NukeChat.blocked_color_codes;
	                      for(String codes : blocked_codes){
	                        if(msg.contains(codes)){
	                          msg = msg.replaceAll(codes, "");

	                        }
	                      }
	                      channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                      channelformat = channelformat.replace("%ChannelName%", "Local");
	                      players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
	                    }
	                    else {
	                      channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                      channelformat = channelformat.replace("%ChannelName%", "Local");
	                      players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
	                    }
	                  }
	                  else {
	                    // A muted sender gets this notice once for each listed player in range,
	                    // plus once from their own entry.
	                    event.setCancelled(true);
	                    p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!"); 
	                  }
	                }
	              }
	            }
	          }

	        }
	        else {
	          event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in the local channel!"); 
	        }
	      }
	      else if(theirchannel.equalsIgnoreCase("trade")){
	        // Trade follows the staff pattern: the event is cancelled first, the NukeChat.trade
	        // list picks the recipients, and trade_color gives the colour.
	        event.setCancelled(true);
	        if(p.hasPermission("nukechat.trade")) {
	          String msg = event.getMessage();
	          String color = NukeChat.trade_color.toLowerCase();
	          for(Player players: Bukkit.getServer().getOnlinePlayers()) {
	            String playersName = players.getName();
	            // Membership of the trade list decides who receives the line, whatever their
	            // permissions.
	            if(NukeChat.trade.contains(playersName)) {
	              String chatformat = NukeChat.chat_format;
	              String world =  p.getWorld().getName();
	              if(world.equalsIgnoreCase("world_nether")) {
	                world = "Nether";
	              }
	              if(world.equalsIgnoreCase("world_the_end")) {
	                world = "TheEnd";
	              }
	              String prefix = NukeChat.chat.getPlayerPrefix(p);
	              String suffix = NukeChat.chat.getPlayerSuffix(p);
	              chatformat = chatformat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
	              chatformat = chatformat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
	              chatformat = chatformat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
	              chatformat = chatformat.replace("%Player%", p.getName());
	              chatformat = chatformat.replace("[]", "");
	              // The mute check repeats per recipient, so a muted sender gets one notice for
	              // each listed trade member.
	              if(NukeChat.mutedlist.contains(p.getName()) == false){
	                if(p.hasPermission("nukechat.color")){
	                  List<String> blocked_codes = NukeChat.blocked_color_codes;
	                  for(String codes : blocked_codes){
	                    if(msg.contains(codes)){
	                      msg = msg.replaceAll(codes, "");

	                    }
	                  }
	                  // channelformat keeps its filled-in value across iterations, so every trade
	                  // recipient gets the header built for the first one.
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "Trade");
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
	                }
	                else {
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "Trade");
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
	                }
	              }
	              else {
	                event.setCancelled(true);
	                p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!"); 
	              }
	            }


	          }
	        }
	        else {
	          event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in the trade channel!"); 
	        }
	      }
	      else if(theirchannel.equalsIgnoreCase("helpme")){
	        // Helpme uses the same steps with the NukeChat.helpme list and helpme_color, and
	        // labels the header "HelpMe".
	        event.setCancelled(true);
	        if(p.hasPermission("nukechat.helpme")) {
	          String msg = event.getMessage();
	          String color = NukeChat.helpme_color.toLowerCase();
	          for(Player players: Bukkit.getServer().getOnlinePlayers()) {
	            String playersName = players.getName();
	            // Only players whose names are in NukeChat.helpme receive the line, so helpers
	            // must be on that list to see requests.
	            if(NukeChat.helpme.contains(playersName)) {
	              String chatformat = NukeChat.chat_format;
	              String world =  p.getWorld().getName();
	              if(world.equalsIgnoreCase("world_nether")) {
	                world = "Nether";
	              }
	              if(world.equalsIgnoreCase("world_the_end")) {
	                world = "TheEnd";
	              }
	              String prefix = NukeChat.chat.getPlayerPrefix(p);
	              String suffix = NukeChat.chat.getPlayerSuffix(p);
	              chatformat = chatformat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
	              chatformat = chatformat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
	              chatformat = chatformat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
	              chatformat = chatformat.replace("%Player%", p.getName());
	              chatformat = chatformat.replace("[]", "");
	              // A muted sender is refused once per listed helpme member rather than once per
	              // message.
	              if(NukeChat.mutedlist.contains(p.getName()) == false){
	                if(p.hasPermission("nukechat.color")){
	                  List<String> blocked_codes = NukeChat.blocked_color_codes;
	                  for(String codes : blocked_codes){
	                    if(msg.contains(codes)){
	                      msg = msg.replaceAll(codes, "");

	                    }
	                  }
	                  // The channel name written into the header is "HelpMe", while the stored
	                  // channel value matched above is "helpme" in any case.
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "HelpMe");
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + ChatColor.translateAlternateColorCodes('&',msg));
	                }
	                else {
	                  channelformat = channelformat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatformat));
	                  channelformat = channelformat.replace("%ChannelName%", "HelpMe");
	                  players.sendMessage(NukeChat.colorconverter.get(color) + channelformat + NukeChat.colorconverter.get(color) + msg);
	                }
	              }
	              else {
	                event.setCancelled(true);
	                p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You are still muted!"); 
	              }
	            }


	          }
	        }
	        else {
	          event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in the help channel!"); 
	        }
	      }
	      else if(theirchannel.equalsIgnoreCase("global")){
	        // Only the refusal is handled here. With nukechat.global the event stays uncancelled
	        // and the server delivers it as ordinary chat without channel_format. A stored channel
	        // name other than the five checked matches no branch, and that message passes
	        // untouched.
	        if(!p.hasPermission("nukechat.global")) {
	          event.setCancelled(true);
	          event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in the global channel!"); 
	        }
	      }
	    }
	    else {
	      // Reached only when joinedchannel has no entry for the sender's name.
	      event.setCancelled(true);
	      event.getPlayer().sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "You dont have permission to speak in a channel!"); 
	    }
	  }

	  /**
	   * Compares squared distance with range squared, which avoids taking a square root. With a
	   * range of 50 the limit is 2500, so a player 40 blocks along x and 30 along z (1600 + 900 =
	   * 2500) is in range, because the test is inclusive.
	   */
	  public boolean isInRange(Player player1, Player player2, int range) 
	        {
	            Player receiver = player2.getPlayer();
	            // The world check must come first, because Bukkit's Location.distanceSquared
	            // throws IllegalArgumentException for locations in different worlds.
	            if (!player1.getWorld().equals(receiver.getWorld()))
	            {
	                return false;
	            }
	            double distanceSquared = player1.getLocation().distanceSquared(receiver.getLocation());
	            if (distanceSquared <= range*range)
	            {               
	                return true;
	            }
	            return false;
	        }
	
}
