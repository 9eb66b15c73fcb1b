// Stand-in for the Bukkit server (no Bukkit server can be had here). It loads the plug-ins named on
// the command line, enables them in that order, and runs the typed console of ../shared/console.md
// (see the README); tests drive the same methods. Every line someone receives is printed as
// "[NAME] text" ("[console] text" for the console), with colour codes shown as &x.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private static final Logger LOG = Logger.getLogger("Server");
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        public boolean hasPermission(String node) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server whose plug-ins keep their data under folder/plugins/, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public void print(String line) {
        out.println(line.replace(ChatColor.COLOR_CHAR, '&'));
    }

    /** Loads each plug-in (a jar or a classes folder holding plugin.yml), then enables them in order. */
    public void load(File... sources) throws Exception {
        URL[] urls = new URL[sources.length];
        for (int i = 0; i < sources.length; i++) {
            urls[i] = sources[i].toURI().toURL();
        }
        ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
        List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
        for (File source : sources) {
            loaded.add(pluginManager.loadPlugin(source, loader));
        }
        for (JavaPlugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
    }

    public World getWorld(String name) {
        // Any name gives a World, made on first use, whereas Bukkit returns null for a world it
        // has not loaded.
        return worlds.computeIfAbsent(name, World::new);
    }

    /** The player with this name, made (offline, with no permissions) on first use. */
    public Player getPlayer(String name) {
        // An unknown name gives a new offline Player, kept for later calls, whereas Bukkit returns
        // null when no online player matches.
        return players.computeIfAbsent(name, n -> new Player(this, n));
    }

    public Player[] getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toArray(Player[]::new);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(name);
        return known != null ? known : new Player(this, name);
    }

    public int broadcastMessage(String message) {
        Player[] online = getOnlinePlayers();
        for (Player player : online) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return online.length;
    }

    public Player join(String name, String world, double x, double y, double z) {
        Player player = getPlayer(name);
        if (player.isOnline()) {
            return player;
        }
        teleport(name, world, x, y, z);
        player.setOnline(true);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        tell(getOnlinePlayers(), event.getJoinMessage());
        return player;
    }

    public void quit(Player player) {
        if (!player.isOnline()) {
            return;
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        player.setOnline(false);
        tell(getOnlinePlayers(), event.getQuitMessage());
    }

    private static void tell(Player[] players, String message) {
        if (message != null && !message.isEmpty()) {
            for (Player player : players) {
                player.sendMessage(message);
            }
        }
    }

    public void teleport(String name, String world, double x, double y, double z) {
        getPlayer(name).setLocation(new Location(getWorld(world), x, y, z));
    }

    /** An online player types text: a command when it starts with '/', else chat. */
    public void chat(String name, String text) {
        Player player = getPlayer(name);
        if (!player.isOnline()) {
            print(name + " is not online.");
        } else if (text.startsWith("/")) {
            dispatch(player, text);
        } else {
            pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
            PlayerChatEvent event = new PlayerChatEvent(player, text, new LinkedHashSet<Player>(Arrays.asList(getOnlinePlayers())));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                for (Player recipient : event.getRecipients()) {
                    recipient.sendMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
                }
            }
        }
    }

    /** Runs "/label args" for the sender: by name or alias, else "Unknown command.". */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException | Error e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing " + line + " in " + command.getPlugin().getName(), e);
        }
    }

    /** An entity explodes; returns whether a plug-in cancelled the explosion. */
    public boolean explode() {
        EntityExplodeEvent event = new EntityExplodeEvent();
        pluginManager.callEvent(event);
        print(event.isCancelled() ? "explosion cancelled" : "explosion went off");
        return event.isCancelled();
    }

    /** Disables every enabled plug-in, the last loaded first. */
    public void stop() {
        List<JavaPlugin> plugins = new ArrayList<JavaPlugin>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    /** Carries out one typed console line; false once the line is "stop". */
    public boolean type(String line) {
        String[] w = line.trim().split("\\s+");
        int colon = line.indexOf(": ");
        if (line.startsWith("/")) {
            dispatch(console, line);
        } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            chat(line.substring(0, colon), line.substring(colon + 2));
        } else if (w[0].equals("join") && w.length == 2) {
            join(w[1], "world", 0, 0, 0);
        } else if (w[0].equals("join") && w.length == 6) {
            join(w[1], w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        } else if (w[0].equals("quit") && w.length == 2) {
            quit(getPlayer(w[1]));
        } else if (w[0].equals("op") && w.length == 2) {
            getPlayer(w[1]).setOp(true);
        } else if (w[0].equals("perm") && w.length == 3) {
            getPlayer(w[1]).addPermission(w[2]);
        } else if (w[0].equals("tp") && w.length == 6) {
            teleport(w[1], w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        } else if (w[0].equals("explode") && w.length <= 2) {
            explode();
        } else if (w[0].equals("stop")) {
            return false;
        } else if (!line.isBlank()) {
            print("Unknown line. See the README for the lines the console takes.");
        }
        return true;
    }

    /** java -jar server.jar PLUGIN.jar...: the typed console on standard input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        File[] sources = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            sources[i] = new File(args[i]);
        }
        Server server = new Server(new File("."), System.out);
        server.load(sources);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && server.type(line)) {
            // each line is carried out by type()
        }
        server.stop();
    }
}
