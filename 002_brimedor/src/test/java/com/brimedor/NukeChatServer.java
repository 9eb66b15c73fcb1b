package com.brimedor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the server stand-in in a temporary folder with the Vault stand-in and NukeChat, both loaded
 * from their plugin.yml as the console loads them, and reads what the typed lines print.
 */
abstract class NukeChatServer {
    static final String TAG = "&c[&bNukeChat&c]: ";
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    void start() throws Exception {
        start(true);
    }

    void start(boolean vault) throws Exception {
        server = new Server(folder, new PrintStream(out, true, "UTF-8"));
        File nukeChat = new File("target/classes");
        if (vault) {
            server.load(new File("../stubs/vault/target/classes"), nukeChat);
        } else {
            server.load(nukeChat);
        }
    }

    /** Types each line into the console and returns all that they printed. */
    String type(String... lines) {
        out.reset();
        for (String line : lines) {
            server.type(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    File data(String name) {
        return new File(folder, "plugins/NukeChat/" + name);
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Sets one key in NukeChat's config.yml on disk, then reloads it with /nc reload. */
    void config(String path, Object value) throws IOException {
        FileConfiguration config = FileConfiguration.load(data("config.yml"));
        config.set(path, value);
        config.save(data("config.yml"));
        type("/nc reload");
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action and returns the messages that the named logger recorded meanwhile. */
    List<String> logged(String name, Action action) throws Exception {
        List<String> messages = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger(name).addHandler(handler);
        try {
            action.run();
        } finally {
            Logger.getLogger(name).removeHandler(handler);
        }
        return messages;
    }

    void vault(String yaml) throws IOException {
        File file = new File(folder, "plugins/Vault/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), yaml.getBytes(StandardCharsets.UTF_8));
    }
}
