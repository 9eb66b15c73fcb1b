// Stand-in for the Vault plug-in (its API is not served here): on enable it registers an Economy
// and a Chat whose balances, prefixes and suffixes come from plugins/Vault/config.yml.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Economy(this), this);
        getServer().getServicesManager().register(Chat.class, new Chat(this), this);
    }
}
