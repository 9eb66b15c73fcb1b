// Stand-in for the Bukkit API (no Bukkit API is served here).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
