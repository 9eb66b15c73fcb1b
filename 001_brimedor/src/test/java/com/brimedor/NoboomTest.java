/*
 * Starts a server in a temporary folder before each test, loads the compiled plugin from
 * target/classes, and checks two things: a joining player receives the greeting, and an explosion
 * is reported as cancelled.
 */
package com.brimedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Noboom loaded from its plugin.yml into the server stand-in, as the console loads it. */
class NoboomTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush on the PrintStream sends each printed line to the buffer before the assertions
        // read it.
        server = new Server(folder, new PrintStream(out, true));
        server.load(new File("target/classes"));
    }

    @Test
    void joiningPlayerIsGreeted() {
        server.type("join Alice");
        assertTrue(out.toString().contains("[Alice] &b[&2No Explosions&b]&c No Explosions is installed on this server! Enjoy :)"), out.toString());
    }

    @Test
    void explosionIsCancelled() {
        assertTrue(server.explode());
    }
}
