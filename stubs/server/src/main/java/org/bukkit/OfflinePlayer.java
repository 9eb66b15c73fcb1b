// Stand-in for the Bukkit API (no Bukkit API is served here).
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();

    Player getPlayer();
}
