/*
 * Exercises /nc administration, /mute and /spychat by typing commands as players or the console.
 * It checks the replies, the plugin's static fields, and the config.yml and channel data files
 * under the plugin folder. Each test starts a server with Alice as an online operator.
 * savedConfig() rereads config.yml from disk, so assertions check what was saved, not only what is
 * held in memory.
 */
package com.brimedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /nc, /mute and /spychat. */
class NukeChatCommandTest extends NukeChatServer {

    @BeforeEach
    void startServer() throws Exception {
        start();
        type("op Alice", "join Alice");
    }

    private FileConfiguration savedConfig() {
        return FileConfiguration.load(data("config.yml"));
    }

    @Test
    void helpVersionChannelHelpAndUnknown() {
        String help = type("Alice: /nc help");
        assertTrue(help.startsWith("[Alice] &e====================&c[&bNukeChat&c]&e====================\n"), help);
        assertTrue(help.contains("[Alice] &c - &eReload Config.yml: /nc reload\n"), help);
        // "/nc ?" must print exactly the same help as "/nc help".
        assertEquals(help, type("Alice: /nc ?"));
        // /chat answers as the same command does.
        assertEquals("[Alice] " + TAG + "&eVersion 12.0\n", type("Alice: /chat version"));
        assertTrue(type("Alice: /nc channelhelp").contains("[Alice] &c - &etrade or t or $\n"));
        assertEquals("[Alice] " + TAG + "Unknown command. Try /nc help.\n", type("Alice: /nc"));
        // A missing subcommand and an unrecognised one get the same reply.
        assertEquals("[Alice] " + TAG + "Unknown command. Try /nc help.\n", type("Alice: /nc dance"));
        // Without nukechat.command there is no answer at all.
        assertEquals("", type("join Bob", "Bob: /nc help").replaceAll("(?m)^.*joined the game\n", ""));
    }

    @Test
    void blacklistAndWhitelistAreSavedInConfig() {
        assertEquals("[Alice] " + TAG + "&eWord darn is added to the blacklist.\n", type("Alice: /nc blacklist add darn"));
        type("Alice: /nc whitelist add darnel");
        // The lists are stored under swear.blacklist and swear.whitelist, and removal leaves an
        // empty list.
        assertEquals("[darn]", savedConfig().getStringList("swear.blacklist").toString());
        assertEquals("[darnel]", savedConfig().getStringList("swear.whitelist").toString());
        assertEquals("[Alice] " + TAG + "&eWord darn is removed from the blacklist.\n", type("Alice: /nc blacklist remove darn"));
        type("Alice: /nc whitelist remove darnel");
        assertEquals("[]", savedConfig().getStringList("swear.blacklist").toString());
        assertEquals("[]", savedConfig().getStringList("swear.whitelist").toString());
        // add without a word gets the usage line.
        assertEquals("[Alice] " + TAG + "Usage: /nc blacklist add/remove word\n", type("Alice: /nc blacklist add"));
        // An unknown action after whitelist falls through to the general unknown-command reply.
        assertEquals("[Alice] " + TAG + "Unknown command. Try /nc help.\n", type("Alice: /nc whitelist drop x"));
    }

    @Test
    void reloadPicksUpTheEditedConfig() throws Exception {
        FileConfiguration config = savedConfig();
        config.set("swear.blacklist", java.util.Arrays.asList("darn"));
        config.set("swear.warn-message", "Mind your words!");
        // The file is edited on disk only, so the new blacklist and warning text take effect only
        // after /nc reload.
        config.save(data("config.yml"));
        assertEquals("[Alice] " + TAG + "&eConfig.yml reloaded!\n", type("Alice: /nc reload"));
        assertTrue(type("join Bob", "Bob: darn").contains("[Bob] " + TAG + "Mind your words!\n"));
    }

    @Test
    void configListAndSettingKeys() {
        String list = type("Alice: /nc config list");
        assertTrue(list.contains("[Alice] &c - &eswearkick true/false\n"), list);
        assertTrue(list.contains("[Alice] &c - &elocalradius number\n"), list);

        assertEquals("[Alice] " + TAG + "&eSwear Kick Player set to true!\n", type("Alice: /nc config swearkick true"));
        assertTrue(savedConfig().getBoolean("swear.kick-player"));
        // Each setter writes the key to config.yml and updates the matching static field, so later
        // chat uses it without a reload.
        assertTrue(NukeChat.swear_kick);
        type("Alice: /nc config localradius 7");
        assertEquals(7, savedConfig().getInt("channel.local.radius"));
        assertEquals(7, NukeChat.localradius);
        // Multi-word values keep their spaces.
        type("Alice: /nc config swearwarnmessage No bad words");
        assertEquals("No bad words", savedConfig().getString("swear.warn-message"));
        assertEquals("No bad words", NukeChat.swear_warn_message);

        // A boolean key given a non-boolean value, or a number key given no value, gets that key's
        // usage.
        assertEquals("[Alice] " + TAG + "Usage: /nc config capswarn true/false\n", type("Alice: /nc config capswarn maybe"));
        assertEquals("[Alice] " + TAG + "Usage: /nc config secondsbetweenmessage number\n", type("Alice: /nc config secondsbetweenmessage"));
        // An unknown key gets the list hint instead.
        assertEquals("[Alice] " + TAG + "Unknown config command. Try /nc config list.\n", type("Alice: /nc config colour red"));
    }

    @Test
    void nickSetOffAndUnknownPlayer() {
        assertEquals("[Alice] " + TAG + "&ePlayer Alice's nickname is set to Ali&e.\n", type("Alice: /nc nick Alice Ali"));
        assertEquals("Ali", NukeChat.nicknamedata.get("Alice"));
        // "off" removes the entry from nicknamedata rather than storing the word as a nickname.
        assertEquals("[Alice] " + TAG + "&ePlayer Alice's nickname is removed!\n", type("Alice: /nc nick Alice off"));
        assertFalse(NukeChat.nicknamedata.containsKey("Alice"));
        // Zed has never joined, so he has no entry in the database.
        assertEquals("[Alice] " + TAG + "Player Zed doesnt exist in the database!\n", type("Alice: /nc nick Zed Z"));
        assertEquals("[Alice] " + TAG + "Usage: /nc nick playername nickname\n", type("Alice: /nc nick Alice"));
    }

    @Test
    void joinLeaveAndShortcuts() throws Exception {
        assertEquals("[Alice] " + TAG + "&eYou have joined the trade channel!\n", type("Alice: /nc join trade"));
        // Joining writes the name into trade.data and sets joinedchannel.
        assertEquals("Alice\n", read("trade.data"));
        assertEquals("trade", NukeChat.joinedchannel.get("Alice"));
        // The shortcut t names trade. Leaving empties the data file and returns the player to
        // global.
        assertEquals("[Alice] " + TAG + "&eYou have left the trade channel!\n", type("Alice: /nc leave t"));
        assertEquals("", read("trade.data"));
        assertEquals("global", NukeChat.joinedchannel.get("Alice"));
        // A channel name right after /nc joins it without the word join.
        assertEquals("[Alice] " + TAG + "&eYou have joined the VIP channel!\n", type("Alice: /nc vip"));
        assertEquals("Alice\n", read("vip.data"));
        assertEquals("[Alice] " + TAG + "Unknown channel name. Try: /nc channelhelp\n", type("Alice: /nc join pub"));
        assertEquals("[Alice] " + TAG + "Usage: /nc leave channelname\n", type("Alice: /nc leave"));
    }

    @Test
    void muteTogglesOnlineAndOfflinePlayersButNotBypassers() {
        type("join Bob");
        // The first /mute mutes Bob, notifies both sides, and saves the name under muted-players.
        assertEquals("[Alice] " + TAG + "&ePlayer Bob is muted.\n[Bob] " + TAG + "&eYou have been muted!\n", type("Alice: /mute Bob"));
        assertEquals("[Bob]", savedConfig().getStringList("muted-players").toString());
        // A second /mute on the same player unmutes him.
        assertEquals("[Alice] " + TAG + "&ePlayer Bob is unmuted.\n[Bob] " + TAG + "&eYou have been unmuted!\n", type("Alice: /mute Bob"));
        // Offline players can be muted too, and only the sender is told.
        assertEquals("[Alice] " + TAG + "&ePlayer Zed is muted.\n", type("Alice: /mute Zed"));
        assertEquals("[Zed]", NukeChat.mutedlist.toString());
        type("perm Bob nukechat.bypassmute");
        // nukechat.bypassmute makes /mute refuse.
        assertEquals("[Alice] " + TAG + "You cannot mute this person!\n", type("Alice: /mute Bob"));
        assertEquals("[Alice] " + TAG + "Usage: /mute playername\n", type("Alice: /mute"));
    }

    @Test
    void channelJoinsAndSpychatPassOverTheConsole() throws Exception {
        // The console is not a player. These commands typed from it must print nothing and leave
        // no message on the Server logger.
        List<String> errors = logged("Server", () -> assertEquals("", type("/nc join staff", "/nc staff", "/nc leave staff", "/spychat")));
        assertEquals("[]", errors.toString());
    }

    @Test
    void spychatToggles() {
        assertEquals("[Alice] " + TAG + "&eYou have activated the spychat mode!\n", type("Alice: /spychat"));
        // Activating spychat stores the name under active-spychat-player-list, and deactivating
        // removes it.
        assertEquals("[Alice]", savedConfig().getStringList("active-spychat-player-list").toString());
        assertEquals("[Alice] " + TAG + "&eYou have deactivated the spychat mode!\n", type("Alice: /spychat"));
        assertEquals("[]", savedConfig().getStringList("active-spychat-player-list").toString());
    }
}
