// Stand-in for the Bukkit API (no Bukkit API is served here): a plug-in's command; without an
// executor the plug-in's own onCommand runs it. As on a real server, a command whose executor
// returns false answers with its usage, "/<name>" when plugin.yml gives none.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases, JavaPlugin owner) {
        super(name, aliases);
        this.owner = owner;
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owner : executor;
    }

    public JavaPlugin getPlugin() {
        return owner;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success) {
            sender.sendMessage("/" + getName());
        }
        return success;
    }
}
