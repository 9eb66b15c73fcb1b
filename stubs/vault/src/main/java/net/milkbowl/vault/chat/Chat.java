// Stand-in for Vault's chat API (not served here): prefixes and suffixes by player name, from the
// Vault stand-in's config.yml; a name with no entry has an empty one.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Chat {
    private final JavaPlugin vault;

    public Chat(JavaPlugin vault) {
        this.vault = vault;
    }

    public String getPlayerPrefix(Player player) {
        return entry("prefixes." + player.getName());
    }

    public String getPlayerSuffix(Player player) {
        return entry("suffixes." + player.getName());
    }

    private String entry(String path) {
        String value = vault.getConfig().getString(path);
        return value == null ? "" : value;
    }
}
