/*
 * Formats each chat line after NORMAL-priority handlers have run. It takes NukeChat.chat_format
 * and fills its %World%, %Prefix%, %Suffix% and %Player% placeholders from the sender's world and
 * the chat provider. It then appends the sender's message to that format, or cancels the chat if
 * the sender's name is in NukeChat.mutedlist.
 */
package com.brimedor;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

/**
 * Builds the chat line from NukeChat.chat_format and the sender's world, prefix and suffix, and
 * cancels chat from muted players.
 */
public class NukeColorConverter implements Listener
{
    /**
     * MONITOR runs after NORMAL-priority handlers such as NukeSwear's, so getMessage already holds
     * any starred-out words.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChat(PlayerChatEvent event)
    {
        String message = event.getMessage();
        Player player = event.getPlayer();
        String chatformat = NukeChat.chat_format;
        String world = player.getWorld().getName();
        // The default nether and end world names are shown as short labels; other world names pass
        // through unchanged.
        if (world.equalsIgnoreCase("world_nether")) {
            world = "Nether";
        }
        if (world.equalsIgnoreCase("world_the_end")) {
            world = "TheEnd";
        }
        String prefix = NukeChat.chat.getPlayerPrefix(player);
        String suffix = NukeChat.chat.getPlayerSuffix(player);
        
        // replace copies a '$' or '\' in the world, prefix or suffix as plain text.
        chatformat = chatformat.replace("%World%", ChatColor.translateAlternateColorCodes('&', world));
        chatformat = chatformat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
        chatformat = chatformat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));
        chatformat = chatformat.replace("%Player%", player.getName());
        // This strips brackets left empty by a blank placeholder, so "[%Prefix%]" with an empty
        // prefix becomes "[]" and then nothing.
        chatformat = chatformat.replace("[]", "");
        
        if (!NukeChat.mutedlist.contains(player.getName()))
        {
            if (player.hasPermission("nukechat.color"))
            {
                List blockedList = NukeChat.blocked_color_codes;
                for (String e : (List<String>) blockedList) {
                    if (message.contains(e))
                    {
                        // Each blocked code is removed as a regex pattern before '&' translation,
                        // so a blocked "&k" never becomes a colour code.
                        message = message.replaceAll(e, "");
                    }
                }
                // The format string goes through String.format, so '%' in the message must be escaped
                event.setFormat(ChatColor.translateAlternateColorCodes('&', chatformat) + ChatColor.translateAlternateColorCodes('&', message).replace("%", "%%"));
            }
            else
            {
                // Without nukechat.color the message is appended untranslated, so any "&c" stays
                // as literal text.
                event.setFormat(ChatColor.translateAlternateColorCodes('&', chatformat) + message.replace("%", "%%"));
            }
        }
        else
        {
            // Cancelling stops the broadcast, and only the muted sender gets this notice.
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
        }
    }
}
