// Stand-in for the Bukkit API (no Bukkit API is served here): loads plug-ins from their plugin.yml,
// enables and disables them, and hands events to the @EventHandler methods of enabled plug-ins,
// by priority and then in registration order. An exception from a plug-in is logged and the
// server goes on.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private static final Logger LOG = Logger.getLogger("Server");
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    private static class Handler {
        final JavaPlugin plugin;
        final Listener listener;
        final Method method;
        final int priority;

        Handler(JavaPlugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = method.getAnnotation(EventHandler.class).priority().ordinal();
        }
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /** A resource from a plug-in's jar or classes folder, or null when it has none. */
    public static byte[] readResource(File source, String name) throws IOException {
        if (source.isDirectory()) {
            File file = new File(source, name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        try (JarFile jar = new JarFile(source)) {
            ZipEntry entry = jar.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File source, ClassLoader loader) throws Exception {
        byte[] yml = readResource(source, "plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(source + " has no plugin.yml");
        }
        Map<String, Object> description = (Map<String, Object>) new Yaml().load(new String(yml, "UTF-8"));
        JavaPlugin plugin = JavaPlugin.create(Class.forName((String) description.get("main"), true, loader));
        plugin.init(server, (String) description.get("name"), source, (Map<String, Map<String, Object>>) description.get("commands"));
        plugins.add(plugin);
        return plugin;
    }

    public JavaPlugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    /** The command of an enabled plug-in with this name or alias, or null. */
    public PluginCommand getCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (plugin.isEnabled() && command != null) {
                return command;
            }
        }
        return null;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException | Error e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (RuntimeException | Error e) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, so a private or protected @EventHandler method never
        // runs here, though Bukkit also registers non-public handlers declared in the listener
        // class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
        handlers.sort(Comparator.comparingInt(h -> h.priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<Handler>(handlers)) {
            if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0] == event.getClass()) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
