/*
 * Drives plain chat lines through the plugin's listeners on a new server for each test and
 * compares the exact console text each line prints, tagged with the receiving player's name in
 * brackets. Setup makes Alice an operator with an Admin prefix and puts Bob in the staff channel
 * with a balance of 15. It exempts both from the anti-spam filter, blacklists one word and turns
 * swear warnings off, so every test starts from a known channel, filter and economy state. Tests
 * change settings through config(), which rewrites config.yml and reloads it, so each change
 * applies to the next typed line.
 */
package com.brimedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plain chat through NukeChat's listeners. */
class NukeChatChatTest extends NukeChatServer {

    @BeforeEach
    void startServer() throws Exception {
        // Bob's balance of 15 covers one 10-dollar fine in the swear test and then falls short of
        // a second. Alice's prefix shows in her chat lines as [&c[Admin]].
        vault("balances: {Bob: 15}\nprefixes: {Alice: '&c[Admin]'}\nsuffixes: {}\n");
        start();
        // Bob needs nukechat.command to run /nc and nukechat.staff to join staff, which is why
        // many later lines from him carry the &c<Staff> prefix.
        type("op Alice", "join Alice", "join Bob", "perm Bob nukechat.command", "perm Bob nukechat.staff", "Bob: /nc join staff");
        // Lines typed in quick succession would otherwise meet the anti-spam filter.
        type("perm Alice nukechat.freespam", "perm Bob nukechat.freespam");
        // Warnings start off, so each swear test turns on only the action it checks.
        type("/nc blacklist add darn", "/nc config swearwarn false");
    }

    /** What the line printed, less join and quit notices. */
    private String chat(String... lines) {
        // Multiline mode lets ^ match at every line start, so each whole "joined/left the game"
        // line is removed together with its newline, leaving only chat output.
        return type(lines).replaceAll("(?m)^.*(joined|left) the game\n", "");
    }

    @Test
    void eachChannelReachesItsMembersInItsActiveWorldsOnly() {
        // Each pair is a channel name and the prefix its lines begin with. Global has no prefix,
        // so its line begins with the world tag.
        String[][] channels = {{"staff", "&c<Staff> "}, {"trade", "&a<Trade> "}, {"vip", "&6<VIP> "}, {"helpme", "&b<HelpMe> "}, {"local", "&e<Local> "}, {"global", ""}};
        // Carl joins no channel and Dave stands in the nether, so the expected output holds only
        // Alice and Bob.
        type("op Bob", "op Carl", "join Carl", "op Dave", "join Dave nether 0 0 0");
        for (String[] channel : channels) {
            type("Alice: /nc join " + channel[0], "Bob: /nc join " + channel[0], "Dave: /nc join " + channel[0]);
            // The message colour is the prefix's first two characters, for example &c taken from
            // "&c<Staff> ". Global has an empty prefix and so no colour code before the text.
            String colour = channel[1].isEmpty() ? "" : channel[1].substring(0, 2);
            String line = channel[1] + "[world][&c[Admin]]Alice: " + colour + "hi " + channel[0] + "\n";
            // Receivers are listed sender first, then Bob. The channel name is passed as the
            // failure message so that a failing case names it.
            assertEquals("[Alice] " + line + "[Bob] " + line, chat("Alice: hi " + channel[0]), channel[0]);
        }
    }

    @Test
    void channelLineCarriesNicknameAndKeepsColourCodesOnlyWithPermission() {
        type("/nc nick Bob Bobby");
        // Without nukechat.color the &a inside the text is stripped, and the nickname is shown as
        // &c~&f before the name, in place of Bob.
        assertEquals("[Bob] &c<Staff> [world]&c~&fBobby: &chi there\n", chat("Bob: hi &athere"));
        type("perm Bob nukechat.color");
        // With nukechat.color, &a is kept but &k is still removed.
        assertEquals("[Bob] &c<Staff> [world]&c~&fBobby: &chi &athere\n", chat("Bob: hi &athere&k"));
        type("/nc nick Bob B$1ob%");
        // The nickname containing $1 and % must come through unchanged in the printed line.
        assertEquals("[Bob] &c<Staff> [world]&c~&fB$1ob%: &chi\n", chat("Bob: hi"));
    }

    @Test
    void netherAndEndMembersChatInTheirChannelWhenItIsActiveThere() throws Exception {
        // After the reload staff is active in world_nether, whose world tag prints as [Nether].
        config("channel.staff.active-worlds", Arrays.asList("world", "world_nether"));
        type("tp Bob world_nether 0 0 0");
        String line = "&c<Staff> [Nether]Bob: &cdeep\n";
        // Alice's notice of joining staff is stripped. The sender Bob is listed first.
        assertEquals("[Bob] " + line + "[Alice] " + line, chat("Alice: /nc join staff", "Bob: deep").replaceAll("(?m)^.*joined the staff.*\n", ""));
        // VIP reads its own active worlds.
        config("channel.vip.active-worlds", Arrays.asList("world", "world_nether"));
        line = "&6<VIP> [Nether]Bob: &6rich\n";
        assertEquals("[Bob] " + line + "[Alice] " + line, chat("perm Bob nukechat.vip", "Alice: /nc join vip", "Bob: /nc join vip", "Bob: rich").replaceAll("(?m)^.*joined the VIP.*\n", ""));
    }

    @Test
    void localReachesOnlyMembersWithinTheRadius() {
        // Carl joins 500 blocks away along x, beyond the local radius used here.
        type("op Bob", "op Carl", "join Carl world 500 0 0", "Alice: /nc join local", "Bob: /nc join local", "Carl: /nc join local");
        String line = "&e<Local> [world][&c[Admin]]Alice: &enear\n";
        assertEquals("[Alice] " + line + "[Bob] " + line, chat("Alice: near"));
        // With nobody in range, the sender gets the notice and still sees his own line.
        assertEquals("[Carl] " + TAG + "&eThere is no one near to recieve your message.\n[Carl] &e<Local> [world]Carl: &ealone\n", chat("Carl: alone"));
    }

    @Test
    void mutedSenderAndSenderWithoutChannelAreStopped() {
        type("/mute Bob");
        // A muted channel member gets only the muted notice, and nobody receives the line.
        assertEquals("[Bob] " + TAG + "You are still muted!\n", chat("Bob: hello"));
        // Carl is unmuted but in no channel. He is told so, and the line still reaches everyone in
        // the plain <Carl> form.
        assertEquals("[Carl] " + TAG + "You are not in a joined channel! Please join one to chat!\n[Alice] <Carl> hello\n[Bob] <Carl> hello\n[Carl] <Carl> hello\n", chat("join Carl", "Carl: hello"));
        type("/mute Carl", "perm Carl nukechat.freespam");
        // Once Carl is muted the no-channel notice still comes, but the line is no longer
        // delivered to anyone.
        assertEquals("[Carl] " + TAG + "You are not in a joined channel! Please join one to chat!\n", chat("Carl: hello"));
    }

    @Test
    void swearFilterKicksWarnsReplacesAndFines() throws Exception {
        // nukechat.notify makes Alice receive the staff notices about filtered players.
        type("perm Alice nukechat.notify");
        config("swear.kick-player", true);
        assertEquals("[Bob kicked] Do not swear!\n[Alice] &c[&bNukeChat&c]:&e Player Bob kicked for swearing.\n", chat("Bob: darn"));
        // The whole kick log must equal this single entry.
        assertEquals("[SwearKick]_Bob_kicked.\n", read("kicklogger.txt"));

        // Bob rejoins after the kick, and the /nc config commands switch kicking off and warning
        // on.
        type("join Bob", "/nc config swearkick false", "/nc config swearwarn true");
        assertEquals("[Bob] " + TAG + "Do not swear!\n", chat("Bob: darn"));

        config("swear.warn-player", false);
        config("swear.replace-word-player", true);
        // Every matching word becomes ****, whatever its case.
        assertEquals("[Bob] &c<Staff> [world]Bob: &c**** ****\n", chat("Bob: DARN darn"));
        assertEquals("[Bob] &c<Staff> [world]Bob: &c**** **** ****\n", chat("Bob: Darn DARN darn"));

        config("swear.replace-word-player", false);
        config("swear.fine-player", true);
        assertEquals("[Bob] " + TAG + "&cYou have been fined $10 for swearing.\n", chat("Bob: darn"));
        // The fine takes 10 from Vault's saved balance, so 15 becomes 5.
        assertEquals(5, FileConfiguration.load(new java.io.File(folder, "plugins/Vault/config.yml")).getInt("balances.Bob"));
        // A balance that does not cover the fine: no fine message, and the line is still dropped.
        assertEquals("", chat("Bob: darn"));

        type("perm Bob nukechat.freeswear");
        // nukechat.freeswear lets the word through unchanged.
        assertEquals("[Bob] &c<Staff> [world]Bob: &cdarn\n", chat("Bob: darn"));
    }

    @Test
    void whitelistedWordsExemptOnlyThemselves() throws Exception {
        type("/nc config swearwarn true", "/nc whitelist add darnel", "/nc blacklist add heck");
        // darnel contains the blacklisted darn but is whitelisted, so it passes when alone.
        assertEquals("[Bob] &c<Staff> [world]Bob: &cdarnel\n", chat("Bob: darnel"));
        // The whitelist spares only darnel itself: a separate blacklisted word in the same line
        // still triggers the warning.
        assertEquals("[Bob] " + TAG + "Do not swear!\n", chat("Bob: darnel darn"));
        assertEquals("[Bob] " + TAG + "Do not swear!\n", chat("Bob: darnel heck"));
    }

    @Test
    void capsFilterReducesWarnsKicksAndFines() throws Exception {
        // With no caps action enabled, the all-caps line is lowered and then delivered.
        assertEquals("[Bob] &c<Staff> [world]Bob: &cstop that\n", chat("Bob: STOP THAT"));
        config("caps.warn-player", true);
        assertEquals("[Bob] " + TAG + "Do not use caps!\n", chat("Bob: STOP THAT"));
        config("caps.kick-player", true);
        assertEquals("[Bob kicked] Do not use caps!\n[Alice] &c[&bNukeChat&c]:&e Player Bob kicked for using caps.\n", chat("Bob: STOP THAT"));
        assertEquals("[CapsKick]_Bob_kicked.\n", read("kicklogger.txt"));
        type("join Bob");
        config("caps.kick-player", false);
        config("caps.warn-player", false);
        config("caps.reduce-message-player", false);
        config("caps.fine-player", true);
        // With reducing off and only fining on, the line is not delivered and Bob gets only the
        // fine notice.
        assertEquals("[Bob] " + TAG + "&cYou have been fined $10 for using caps.\n", chat("Bob: STOP THAT"));
        type("perm Bob nukechat.freecaps");
        // nukechat.freecaps delivers the capitals as typed.
        assertEquals("[Bob] &c<Staff> [world]Bob: &cSTOP THAT\n", chat("Bob: STOP THAT"));
    }

    @Test
    void advertisingFilterWarnsKicksAndFinesAndTellsNotifyHolders() throws Exception {
        type("perm Alice nukechat.notify");
        // Notify holders see the offending text after "Tried to advertise this:". A dotted IP
        // address counts as advertising.
        assertEquals("[Bob] " + TAG + "Do not advertise!\n[Alice] &c[&bNukeChat&c]:&e Player Bob warned for advertising. Tried to advertise this: &cjoin 10.0.0.1.\n", chat("Bob: join 10.0.0.1"));
        config("advertise.warn-player", false);
        config("advertise.fine-player", true);
        assertEquals("[Bob] " + TAG + "&cYou have been fined $10 for advertising.\n[Alice] &c[&bNukeChat&c]:&e Player Bob fined for advertising. Tried to advertise this: &cvisit play.example.net.\n", chat("Bob: visit play.example.net"));
        config("advertise.kick-player", true);
        // When kicking is on, the kick applies even though fining is also enabled.
        assertEquals("[Bob kicked] Do not advertise!\n[Alice] &c[&bNukeChat&c]:&e Player Bob kicked for advertising. Tried to advertise this: &cplay.example.net.\n", chat("Bob: play.example.net"));
        assertEquals("[AdvertisementKick]_Bob_kicked.\n", read("kicklogger.txt"));
        type("join Bob", "perm Bob nukechat.freeadvertise");
        // nukechat.freeadvertise lets a host name through.
        assertEquals("[Bob] &c<Staff> [world]Bob: &cplay.example.net\n", chat("Bob: play.example.net"));
    }

    @Test
    void urlPeriodsAreRemovedOnlyWhenConfigured() throws Exception {
        type("perm Bob nukechat.freeadvertise");
        // With the setting off, a period inside a word stays.
        assertEquals("[Bob] &c<Staff> [world]Bob: &csee a.b\n", chat("Bob: see a.b"));
        config("URL.replace-periods-player", true);
        assertEquals("[Bob] &c<Staff> [world]Bob: &csee http://ab\n", chat("Bob: see http://a.b"));
        // Periods outside a URL stay.
        assertEquals("[Bob] &c<Staff> [world]Bob: &csee a.b\n", chat("Bob: see a.b"));
    }

    @Test
    void spamWarnsTwiceThenKicksAndLogsWithTheMonth() throws Exception {
        // Sam lacks nukechat.freespam, so lines typed back to back count as spam.
        type("join Sam", "perm Sam nukechat.command", "perm Sam nukechat.staff", "Sam: /nc join staff");
        assertFalse(chat("Sam: 1").contains("spam"));
        // The second quick line warns, the third threatens a kick, and the fourth kicks.
        assertTrue(chat("Sam: 2").contains("[Sam] " + TAG + "&eDo not &cspam&e. You have been &cwarned!\n"));
        assertTrue(chat("Sam: 3").contains("[Sam] " + TAG + "&eDo not &cspam&e. You will be &ckicked&e for spamming!\n"));
        assertEquals("[Sam kicked] Do not spam!\n", chat("Sam: 4"));
        String month = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        // The log entry begins with the current date in MM/dd/yyyy form followed by " - ".
        assertTrue(read("kicklogger.txt").startsWith("[" + month + " - "), read("kicklogger.txt"));
        assertTrue(read("kicklogger.txt").endsWith("-[SpamKick]_Sam_kicked.\n"));
        // Back after the kick, the next line starts a new count.
        assertEquals("[Sam] &c<Staff> [world]Sam: &c5\n[Bob] &c<Staff> [world]Sam: &c5\n", chat("join Sam", "Sam: 5"));
        assertTrue(chat("Sam: 6").contains("You have been &cwarned!"));

        type("perm Sam nukechat.freespam");
        // With nukechat.freespam, four quick lines bring no spam notice.
        assertFalse(chat("Sam: 7", "Sam: 8", "Sam: 9", "Sam: 10").contains("spam"));
    }

    @Test
    void chatLogKeepsEveryLineAcrossARestart() throws Exception {
        type("Bob: first");
        // stop() ends the first server, and start() builds a new one over the same folder, so the
        // chat log must survive on disk.
        server.stop();
        start();
        type("join Bob", "Bob: second");
        String[] lines = read("chatlogger.txt").split("\n");
        assertEquals(2, lines.length);
        // Each entry is a bracketed dd/dd/dddd-hh:mm:ss timestamp, a dash, the name, a colon, and
        // the message with no space.
        assertTrue(lines[0].matches("\\[\\d\\d/\\d\\d/\\d{4}-\\d\\d:\\d\\d:\\d\\d\\]-Bob:first"), lines[0]);
        assertTrue(lines[1].endsWith("]-Bob:second"), lines[1]);
    }

    @Test
    void joinAndQuitMessagesGlobalStartAndDisplayName() throws Exception {
        // Bob quits first so that his next join shows the message for a player without
        // nukechat.joinmessage.
        type("quit Bob", "/nc config joinmessage &a%Player% arrived", "/nc config quitmessage &7%Player% went");
        // Without the permission and with removal off, the default join message stays.
        assertEquals("[Alice] &eBob joined the game\n[Bob] &eBob joined the game\n", type("join Bob"));
        type("perm Bob nukechat.joinmessage");
        assertEquals("[Alice] &7Bob went\n", type("quit Bob"));
        // With the permission, the configured text is used with %Player% replaced by the name.
        assertEquals("[Alice] &aBob arrived\n[Bob] &aBob arrived\n", type("join Bob"));

        config("join/quit-message.remove-join-message", true);
        config("join/quit-message.remove-quit-message", true);
        // With removal on, a player without the permission joins and quits with no message at all.
        assertEquals("", type("join Carl", "quit Carl"));

        type("perm Carl nukechat.global", "/nc nick Carl &bCee");
        type("join Carl");
        assertEquals("global", NukeChat.joinedchannel.get("Carl"));
        // Carl starts in global through nukechat.global, and his nickname, set as the display
        // name, appears inside <>.
        assertEquals("[Alice] <&bCee> hi\n[Bob] <&bCee> hi\n[Carl] <&bCee> hi\n", chat("Carl: hi"));
    }
}
