/*
 * Cancels every entity explosion event and sends each joining player a colored chat notice; Bukkit
 * calls both handlers only after an instance is registered as a listener.
 */
package com.brimedor;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class BoomListener implements Listener {
    @EventHandler(priority = EventPriority.HIGH)
    public void onCreeperExplosion(EntityExplodeEvent event){
        // Applies to any exploding entity, not only creepers.
        event.setCancelled(true);
    }
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event){
        event.getPlayer().sendMessage(ChatColor.AQUA + "[" + ChatColor.DARK_GREEN + "No Explosions" + ChatColor.AQUA + "]" + ChatColor.RED + " No Explosions is installed on this server! Enjoy :)");
    }
}
