/*
 * Plugin entry point that registers the explosion listener with the server's plugin manager on
 * enable, and logs a message on enable and on disable.
 */
package com.brimedor;

import org.bukkit.plugin.java.JavaPlugin;

public class Noboom extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(new BoomListener(), this);
        getLogger().info("No Boom! enabled by: Stormwright!");
    }
    @Override
    public void onDisable() {
        getLogger().info("No Boom! disabled by: Stormwright!");
    }
}
