// Stand-in for the Bukkit API (no Bukkit API is served here): the base of a plug-in's main class.
// Its data folder is plugins/<name>/ under the server's folder; config.yml is read from there and
// its default copied from the plug-in's own jar or classes folder. As on a real server, a plug-in's
// main class is made once, by the server; any other instance is refused.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin implements CommandExecutor {
    private Server server;
    private String name;
    private File source, dataFolder;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private FileConfiguration config;
    private static final ThreadLocal<Boolean> CREATING = ThreadLocal.withInitial(() -> false);

    /** The server makes each plug-in's main class through this, once. */
    public static JavaPlugin create(Class<?> main) throws Exception {
        CREATING.set(true);
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            CREATING.set(false);
        }
    }

    protected JavaPlugin() {
        if (!CREATING.get()) {
            throw new IllegalStateException("Plugin already initialized!");
        }
        CREATING.set(false);
    }

    /** Called by the server once, after it has created the plug-in from its plugin.yml. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, String name, File source, Map<String, Map<String, Object>> declared) {
        this.server = server;
        this.name = name;
        this.source = source;
        this.dataFolder = new File(new File(server.getFolder(), "plugins"), name);
        if (declared != null) {
            for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
                Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
                commands.put(entry.getKey(), new PluginCommand(entry.getKey(), aliases == null ? new ArrayList<String>() : (List<String>) aliases, this));
            }
        }
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The declared command with this name or alias, or null. */
    public PluginCommand getCommand(String label) {
        for (PluginCommand command : commands.values()) {
            if (command.getName().equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) {
                return command;
            }
        }
        return null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.load(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml: " + e);
        }
    }

    /** Copies the plug-in's own config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try {
            byte[] defaults = org.bukkit.plugin.PluginManager.readResource(source, "config.yml");
            if (defaults == null) {
                throw new IllegalArgumentException(name + " has no config.yml");
            }
            dataFolder.mkdirs();
            Files.write(file.toPath(), defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        return false;
    }
}
