/*
 * Checks the NukeChat plug-in across server restarts. The first start creates its config and store
 * files. Channel membership and nicknames saved on stop come back on the next start. Without Vault
 * the plug-in warns and disables itself.
 */
package com.brimedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Starting and stopping NukeChat. */
class NukeChatStartTest extends NukeChatServer {

    @Test
    void firstStartWritesConfigAndStoresAndSecondStartReadsThem() throws Exception {
        start();
        // Nine files must exist after the first start: the config and eight others.
        for (String name : new String[] {"config.yml", "chatlogger.txt", "kicklogger.txt", "global.data", "trade.data", "helpme.data", "staff.data", "local.data", "vip.data"}) {
            assertTrue(data(name).isFile(), name);
        }
        type("op Alice", "join Alice", "Alice: /nc join global");
        // The store is read only after stop, which disables each plug-in, so the test expects the
        // membership to be written by then.
        server.stop();
        assertEquals("Alice\n", read("global.data"));

        // The second start expects the files that the first run wrote to still be there.
        start();
        // Members of global.data start in the global channel.
        assertEquals("[Alice] [world]Alice: hi\n", type("join Alice", "op Alice", "Alice: hi").replaceAll("(?m)^.*joined the game\n", ""));
    }

    @Test
    void withoutVaultItWarnsAndDisablesItself() throws Exception {
        List<String> warnings = logged("Minecraft", () -> start(false));
        // List.contains compares whole strings, so one logged line must equal this text exactly.
        assertTrue(warnings.contains("[NukeChat] because Vault.jar plugin is not"), warnings.toString());
        // Once NukeChat is disabled, PluginManager.getCommand skips its commands, so the console
        // gets the server's own answer.
        assertEquals("[console] Unknown command.\n", type("/nc help"));
    }

    @Test
    void nicknamesAreSavedOnStopAndReadOnStart() throws Exception {
        start();
        type("join Alice", "/nc nick Alice Ali");
        server.stop();
        // The expected text is block-style YAML with two-space indentation, as
        // FileConfiguration.save writes it.
        assertTrue(read("config.yml").contains("nicknamed-players:\n  Alice: Ali\n"), read("config.yml"));

        start();
        // The nickname is read back and becomes the display name on join.
        assertEquals("[Alice] <Ali> hi\n", type("join Alice", "Alice: hi").replaceAll("(?m)^.*joined the game\n|^.*joined channel.*\n", ""));
        // A nickname removed is gone after the next stop.
        type("/nc nick Alice off");
        server.stop();
        // "Alice" also contains "Ali", so this fails if any entry for Alice remains, not only the
        // nickname.
        assertFalse(read("config.yml").contains("Ali"), read("config.yml"));
    }
}
