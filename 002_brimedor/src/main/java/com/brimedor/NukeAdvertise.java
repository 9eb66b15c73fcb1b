/*
 * Blocks chat messages that contain an IP-like address or a domain-like token, unless the sender
 * holds nukechat.freeadvertise. The chat handler reads its switches and texts from static NukeChat
 * settings and lowercases the message. It then runs both regex checks on the lowercased text. A
 * hit cancels the message and either kicks the sender and records the kick in NukeChat.kicklogger,
 * or sends the sender a warning. In both cases every online player holding nukeadvertiser.notify
 * is told. The kick setting is tested first, so the warn setting only matters when kicking is off.
 */
package com.brimedor;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class NukeAdvertise
  implements Listener
{
  public boolean checkForIp(String message)
  {
    String IPADDRESS_PATTERN = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";

    Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
    Matcher matcher = pattern.matcher(message);
    return matcher.find();
  }

  public boolean checkForDomain(String message) {
    // Needs a word character, then one or more labels each ending in a dot, then two to four
    // letters, then another word character. In "visit example.com", the leading \w takes "e", the
    // label is "xample.", the letters are "co" and the trailing \w is "m".
    String DOMAIN_NAME_PATTERN = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";

    Pattern pattern = Pattern.compile(DOMAIN_NAME_PATTERN);
    Matcher matcher = pattern.matcher(message);
    return matcher.find();
  }

  @EventHandler
  public void onPlayerChat(PlayerChatEvent event)
  {
    Player p = event.getPlayer();
    String name = p.getName();
    String message = event.getMessage();
    String lowerCaseMessage = message.toLowerCase();
    boolean kickplayer = NukeChat.advertise_kick;
    boolean warnplayer = NukeChat.advertise_warn;
    String kickreason = NukeChat.advertise_kick_message;
    String warnmessage = NukeChat.advertise_warn_message;

    // This block returns at its end whether or not anything matched, so the warn branch never runs
    // while kicking is on.
    if (kickplayer == true) {
      if (!p.hasPermission("nukechat.freeadvertise")) {
        boolean domain = checkForDomain(lowerCaseMessage);
        boolean ip = checkForIp(lowerCaseMessage);
        if (ip || domain) {
          event.setCancelled(true);
          p.kickPlayer(kickreason);
          NukeChat.kicklogger.add("[AdvertiseKick]_" + p.getName() + "_kicked.");
          NukeChat.kicklogger.save();

          for (Player players : Bukkit.getServer().getOnlinePlayers()) {
              if (players.hasPermission("nukeadvertiser.notify")) {
                  // Staff see the lowercased copy, not the text as typed.
                  players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + name + " " + "tried to advertise with this message: " + ChatColor.RED + lowerCaseMessage);
                }
          }
          return;
        }
      }
      return;
    }if (warnplayer == true) {
      if(!p.hasPermission("nukechat.freeadvertise")) {
        boolean domain = checkForDomain(lowerCaseMessage);
        boolean ip = checkForIp(lowerCaseMessage);
        if (ip || domain) {
          event.setCancelled(true);
          p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + warnmessage);

          for (Player players : Bukkit.getServer().getOnlinePlayers()) {
              if (players.hasPermission("nukeadvertiser.notify")) {
                  players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + name + " " + "tried to advertise with this message: " + ChatColor.RED + lowerCaseMessage);
                }
          }
          return;
        }
      }
      return;
    }
    // Reached on every chat message when both switches are off, so this line is logged once per
    // message.
    Logger.getLogger("Minecraft").info("[NukeChat] Both advertise.kick-player and advertise.warn-player are false!");
  }

  public boolean checkSwear(String string)
  {
    for (String curseBlock : NukeChat.blacklist)
      if (string.contains(curseBlock))
        return true;
    return false;
  }
}
