// Stand-in for the Bukkit API (no Bukkit API is served here).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();
}
