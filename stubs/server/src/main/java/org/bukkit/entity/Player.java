// Stand-in for the Bukkit API (no Bukkit API is served here): a player of the stand-in server.
// Everything it receives while online is printed by the server as "[NAME] text".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<String>();
    private boolean op, online, playedBefore;
    private Location location;
    private String displayName;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    /** Dropped while the player is offline. */
    public void sendMessage(String message) {
        if (online) {
            server.print("[" + name + "] " + message);
        }
    }

    /** Permission nodes are case-insensitive, as on a real server. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node.toLowerCase());
    }

    public void addPermission(String node) {
        permissions.add(node.toLowerCase());
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    /** Set by the server when the player joins or quits; joining marks the name as played. */
    public void setOnline(boolean online) {
        this.online = online;
        playedBefore |= online;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? name : displayName;
    }

    public void kickPlayer(String reason) {
        server.print("[" + name + " kicked] " + reason);
        server.quit(this);
    }
}
