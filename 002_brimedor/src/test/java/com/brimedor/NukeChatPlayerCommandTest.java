/*
 * Checks the per-channel slash commands, private messages with replies, /say and /broadcast by
 * typing them as players or the console and comparing the printed lines. Setup makes Alice an
 * operator with an Admin prefix, brings Bob and Carl online with nukechat.message, and blacklists
 * one word, so the filters are seen applying to these commands as well as to chat.
 */
package com.brimedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The channel commands, /msg, /r, /say and /broadcast. */
class NukeChatPlayerCommandTest extends NukeChatServer {
    /**
     * These commands print the tag followed directly by &c, with no space, unlike TAG.
     */
    private static final String SWEAR_WARNING = "&c[&bNukeChat&c]:&cDo not swear!\n";

    @BeforeEach
    void startServer() throws Exception {
        vault("prefixes: {Alice: '&c[Admin]'}\n");
        start();
        type("op Alice", "join Alice", "join Bob", "join Carl", "perm Bob nukechat.message", "perm Carl nukechat.message");
        type("/nc blacklist add darn");
    }

    @Test
    void channelCommandsReachMembersEnrolTheSenderAndRefuseInactiveWorlds() throws Exception {
        type("perm Bob nukechat.staff", "Bob: /staff hello", "op Dave", "join Dave nether 0 0 0");
        // Speaking through /staff enrols Bob, so his name is written to staff.data.
        assertEquals("Bob\n", read("staff.data"));
        String line = "&c<Staff> [world][&c[Admin]]Alice: &chi \n";
        // Lines sent by command end with a space after the text.
        assertEquals("[Alice] " + line + "[Bob] " + line, type("Alice: /st hi"));
        // Dave is in the nether, where staff is not active, so he is refused.
        assertEquals("[Dave] " + TAG + "Channel &cStaff&c is not enabled in this world!\n", type("Dave: /s hi"));

        // &k is removed from the text.
        assertEquals("[Alice] &a<Trade> [world][&c[Admin]]Alice: &ax \n", type("Alice: /$ &kx"));
        assertEquals("[Alice] &6<VIP> [world][&c[Admin]]Alice: &6v \n", type("Alice: /vip v"));
        assertEquals("[Alice] &b<HelpMe> [world][&c[Admin]]Alice: &bh \n", type("Alice: /h h"));
        // Global uses &f and puts no space after the colon.
        assertEquals("[Alice] &f[world][&c[Admin]]Alice:&fg \n", type("Alice: /g g"));
        assertEquals("[Dave] " + TAG + "Channel &fGlobal&c is not enabled in this world!\n", type("Dave: /global g"));
        // Alone in local, Alice gets the nobody-near notice and still sees her own line.
        assertEquals("[Alice] " + TAG + "&eThere is no one near to recieve your message.\n[Alice] &e<Local> [world][&c[Admin]]Alice: &el \n", type("Alice: /l l"));
        type("perm Bob nukechat.local", "Bob: /l here");
        line = "&e<Local> [world][&c[Admin]]Alice: &enear \n";
        // Bob has local permission and has spoken there, so he receives Alice's next local line.
        assertEquals("[Alice] " + line + "[Bob] " + line, type("Alice: /l near"));
    }

    @Test
    void channelCommandsRefuseTheConsoleAndCopyNicknamesLiterally() {
        type("/nc nick Alice A$1\\");
        for (String command : new String[] {"staff", "local", "trade", "helpme", "global", "vip"}) {
            // Each channel command refuses the console.
            assertEquals("[console] " + TAG + "Only players can use this command!\n", type("/" + command + " hi"), command);
            // The nickname containing $1 and a backslash must appear unchanged.
            assertTrue(type("Alice: /" + command + " hi").contains("~&fA$1\\"), command);
        }
    }

    @Test
    void channelCommandsFilterAndStopMutedSenders() throws Exception {
        type("perm Bob nukechat.staff", "perm Bob nukechat.freespam");
        // Bob has freespam, so his rapid commands meet only the swear filter.
        assertEquals("[Bob] " + SWEAR_WARNING, type("Bob: /staff darn"));
        config("advertise.warn-player", false);
        config("advertise.fine-player", true);
        // Bob has no balance: no fine message, and the line is dropped all the same.
        assertEquals("[Alice] &c[&bNukeChat&c]:&e Player Bob fined for advertising. Tried to advertise this: &cat 10.0.0.1 .\n", type("Bob: /staff at 10.0.0.1"));
        config("caps.kick-player", true);
        // A kick from a channel command also prints the leave message to the others, and the
        // notice names caps/symbols.
        assertEquals("[Bob kicked] Do not use caps!\n[Alice] &eBob left the game\n[Carl] &eBob left the game\n[Alice] &c[&bNukeChat&c]:&e Player Bob kicked for using caps/symbols.\n", type("Bob: /staff STOP NOW"));
        assertEquals("[CapsKick]_Bob_kicked.\n", read("kicklogger.txt"));
        type("join Bob", "/mute Bob");
        assertEquals("[Bob] " + TAG + "You are still muted!\n", type("Bob: /staff hello"));
    }

    @Test
    void messageReachesThePlayerByNameOrNicknameAndSpies() {
        // Each side sees the message from its own view, and the console sender is named Console.
        assertEquals("[Carl] &d[Bob -> me]: hey there \n[Bob] &d[me -> Carl]: hey there \n", type("Bob: /msg Carl hey there"));
        type("/nc nick Carl Cee");
        // /tell addressed to a nickname reaches the same player.
        assertEquals("[Carl] &d[Bob -> me]: hi \n[Bob] &d[me -> Carl]: hi \n", type("Bob: /tell Cee hi"));
        assertEquals("[Carl] &d[Console -> me]: hi \n[console] &d[me -> Carl]: hi \n", type("/msg Carl hi"));
        assertEquals("[Carl] &d[Console -> me]: yo \n[console] &d[me -> Carl]: yo \n", type("/msg Cee yo"));
        type("Alice: /spychat");
        // Spychat copies the private message to Alice in "sender -> receiver" form.
        assertEquals("[Carl] &d[Bob -> me]: psst \n[Bob] &d[me -> Carl]: psst \n[Alice] &d[Bob -> Carl]: psst \n", type("Bob: /message Carl psst"));
    }

    @Test
    void messageAnswersOfflineAndUsageAndIsFiltered() {
        assertEquals("[Bob] " + TAG + "Player Zed is not online!\n", type("Bob: /msg Zed hi"));
        assertEquals("[Bob] " + TAG + "Usage: /msg username message\n", type("Bob: /msg Carl"));
        // Private messages pass the swear filter as chat does.
        assertEquals("[Bob] " + SWEAR_WARNING, type("Bob: /msg Carl darn"));
    }

    @Test
    void replyGoesToTheLastPartnerOrTheConsole() {
        assertEquals("[Bob] " + TAG + "There is nobody to reply to!\n", type("Bob: /r hi"));
        type("Bob: /msg Carl hi");
        // After Bob messages Carl, each of them can /r the other.
        assertEquals("[Bob] &d[Carl -> me]: back \n[Carl] &d[me -> Bob]: back \n", type("Carl: /r back"));
        assertEquals("[Carl] &d[Bob -> me]: again \n[Bob] &d[me -> Carl]: again \n", type("Bob: /reply again"));
        // A first word that is someone's nickname does not choose the partner.
        type("/nc nick Alice more");
        // The reply text "more" is sent as text to Bob, not to Alice, whose nickname is also
        // "more".
        assertEquals("[Bob] &d[Carl -> me]: more \n[Carl] &d[me -> Bob]: more \n", type("Carl: /r more"));
        type("/msg Bob from console");
        // After the console messages Bob, his reply goes to the console, and only Bob's echo is
        // printed.
        assertEquals("[Bob] &d[me -> Console]: to console \n", type("Bob: /r to console"));
        // The usage line for /r has no colon after "Usage".
        assertEquals("[console] " + TAG + "Usage /r message\n", type("/r"));
    }

    @Test
    void sayBroadcastsWithColours() {
        String line = "&d[Server] &ahi \n";
        // /say reaches every player and the console under &d[Server], with colour codes kept.
        assertEquals("[Alice] " + line + "[Bob] " + line + "[Carl] " + line + "[console] " + line, type("Alice: /say &ahi"));
        assertEquals("[Alice] " + TAG + "Usage /say message\n", type("Alice: /say"));
    }

    @Test
    void broadcastUsesTheTitleDropsMutedPlayersAndFilters() {
        String line = "&c[Broadcast] &fnews \n";
        // /bc from Alice and /broadcast from the console print the same titled line to all.
        assertEquals("[Alice] " + line + "[Bob] " + line + "[Carl] " + line + "[console] " + line, type("Alice: /bc news"));
        assertEquals("[Alice] " + line + "[Bob] " + line + "[Carl] " + line + "[console] " + line, type("/broadcast news"));
        type("perm Bob nukechat.broadcast", "perm Bob nukechat.freespam");
        // A broadcaster with the permission is still swear-filtered.
        assertEquals("[Bob] " + SWEAR_WARNING, type("Bob: /bcast darn"));
        type("/mute Bob");
        // A muted sender's broadcast prints nothing, not even a muted notice.
        assertEquals("", type("Bob: /bc muted"));
    }
}
