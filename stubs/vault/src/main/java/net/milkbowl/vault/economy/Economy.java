// Stand-in for Vault's economy API (not served here): balances by player name, kept in the Vault
// stand-in's config.yml; a name with no entry has 0. A withdrawal the balance covers lowers it and
// is saved; one it does not cover fails.
package net.milkbowl.vault.economy;

import org.bukkit.plugin.java.JavaPlugin;

public class Economy {
    private final JavaPlugin vault;

    public Economy(JavaPlugin vault) {
        this.vault = vault;
    }

    public EconomyResponse withdrawPlayer(String name, double amount) {
        String path = "balances." + name;
        double balance = vault.getConfig().getDouble(path);
        if (amount < 0 || balance < amount) {
            return new EconomyResponse(false);
        }
        vault.getConfig().set(path, balance - amount);
        vault.saveConfig();
        return new EconomyResponse(true);
    }
}
