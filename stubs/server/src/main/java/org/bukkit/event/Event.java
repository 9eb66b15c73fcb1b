// Stand-in for the Bukkit API (no Bukkit API is served here): the base of every event.
package org.bukkit.event;

public abstract class Event {
}
