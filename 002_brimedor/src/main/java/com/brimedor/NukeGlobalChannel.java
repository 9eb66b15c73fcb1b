/*
 * Handles the global chat channel command: a player's arguments are joined into one message,
 * checked by filterMessage against swear, caps and advertising rules, possibly rewritten, and sent
 * with a formatted header to each online player who is in a global-enabled world and listed in
 * NukeChat.global. All settings, formats and player lists come from static fields of NukeChat.
 * filterMessage reports its outcome through both its return value and the static
 * NukeChat.isDealtWith flag, so onCommand reads that flag right after filterMessage returns true.
 * checkSwear, checkCaps and checkAdvertisement decide which penalty branch filterMessage takes,
 * while checkForURL is used only in onCommand's rewrite step.
 */
package com.brimedor;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeGlobalChannel implements CommandExecutor {

    /**
     * Runs for each use of the command, and every path returns false, which in Bukkit also makes
     * the server send the command's usage text when plugin.yml defines one. A sender without
     * nukechat.global gets nothing else from this method.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender.hasPermission("nukechat.global")) {
            // The console and other non-player senders are refused, as they cannot be cast to Player.
            if (!(sender instanceof Player)) {
            	sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
            	return false;
            }
            // Command executed must be from a Player
            Player player = (Player) sender;
            String senderName = player.getName();
            String senderWorld = player.getWorld().getName();

            // Local copies of the shared templates; String.replace builds new strings, so the
            // formats held in NukeChat stay unchanged for the next command.
            String chatFormat = NukeChat.chat_format;
            String channelFormat = NukeChat.channel_format;

            // These flags steer the rewrite step below; filterMessage reads its own copies of the
            // same fields to pick a penalty.
            boolean swearReplaceWord = NukeChat.swear_replace_word;
            boolean capsReduceMessage = NukeChat.caps_reduce_message;
            boolean replacePeriods = NukeChat.replace_periods_player;


            // Each argument is followed by a space, so the message always ends with one: args
            // {"hi","all"} give "hi all ". With no arguments the message is empty.
            String message = "";
            // Loop through args and build message
            for (int i = 0; i < args.length; i++) {
                message += args[i] + " ";
            }

            // Send message from player to chat if Global is enabled in the sender's world
            if (NukeChat.global_active_worlds.contains(senderWorld)) {
                // Rewrites all nether/ender world names
                if (senderWorld.equalsIgnoreCase("world_nether")) {
                    // The renaming happens after the active-world check, so global_active_worlds
                    // must hold the server's names such as world_nether, not Nether.
                    senderWorld = "Nether";
                }
                if (senderWorld.equalsIgnoreCase("world_the_end")) {
                    senderWorld = "TheEnd";
                }

                // Gets the player's prefix and suffix
                // Replaces tags with their correct values example: %World% = Survival
                String prefix = NukeChat.chat.getPlayerPrefix(player);
                String suffix = NukeChat.chat.getPlayerSuffix(player);
                // replace copies $ and \ in prefixes, suffixes and nicknames as plain text.
                chatFormat = chatFormat.replace("%World%", ChatColor.translateAlternateColorCodes('&', senderWorld));
                chatFormat = chatFormat.replace("%Prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
                chatFormat = chatFormat.replace("%Suffix%", ChatColor.translateAlternateColorCodes('&', suffix));

                // Check if nickname or default is to be used
                if (NukeChat.nicknamedata.containsKey(senderName)) {
                    // A stored nickname has its & color codes translated; the plain name used on
                    // the else branch is inserted as is.
                    String nickName = NukeChat.nicknamedata.get(senderName);
                    chatFormat = chatFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', nickName));
                } else {
                    chatFormat = chatFormat.replace("%Player%", player.getName());
                }

                // Clears bracket pairs left empty by blank values: with a format
                // "[%Prefix%]%Player%" and an empty prefix, "[]name" becomes "name".
                chatFormat = chatFormat.replace("[]", "");

                // If faction does not exist then remove that tag from the format
                if (!NukeChat.faction_installed) {
                    // %FactionTag% is only stripped here; when faction_installed is true this
                    // method leaves the tag in the format.
                    chatFormat = chatFormat.replace("%FactionTag%", "");
                }

                // If filter message contains bad words then remove bad message words
                if (filterMessage(player, message)) {
                    // filterMessage sets this static flag for a kick, warning or fine, and clears
                    // it when a replace or reduce option applies; only then is the message
                    // rewritten below and sent.
                    if (!NukeChat.isDealtWith ) {
                        // Runs only after a swear-replace or caps-reduce outcome. The three
                        // rewrites each test the message on their own, so a message that triggered
                        // the swear rule is still lowercased if it is also mostly capitals and
                        // capsReduceMessage is set.
                        if (checkSwear (message) && swearReplaceWord && !player.hasPermission("nukechat.freeswear")) {
                            List < String > blacklist = NukeChat.blacklist;
                            // Entries are tested against the lowercased message, so an entry
                            // holding capitals is never found here. The mask keeps the entry's
                            // length, and replaceAll reads the entry as a regular expression.
                            for (String word: blacklist) {
                                if (message.toLowerCase().contains(word)) {
                                    String replacement = StringUtils.repeat("*", word.length());
                                    // Like the check above, the regex ignores case, so an entry
                                    // "abc" masks "abc" and "ABC" alike.
                                    message = message.replaceAll("(?i)" + word, replacement);
                                }
                            }
                        }
                        // checkCaps sees the message after masking; asterisks are not capitals, so
                        // masking can only lower the caps ratio.
                        if(checkCaps(message) && capsReduceMessage && !player.hasPermission("nukechat.freecaps")){
                           message = message.toLowerCase();
                        }
                        if(checkForURL(message) && replacePeriods && !player.hasPermission("nukechat.freeurl")){
                           message = message.replace(".", "");
                        }
                    }
                    // A kicked, warned or fined sender's message is not sent.
                    if (NukeChat.isDealtWith) {
                        return false;
                    }
                }
                // Checks to make sure the player is not marked as muted
                if (!NukeChat.mutedlist.contains(player.getName())) {
                    // Checks if the user has permission to use color tags
                    if (player.hasPermission("nukechat.color")) {
                        // Blocked codes are removed only for senders with nukechat.color;
                        // contains() tests each entry literally, while replaceAll reads it as a
                        // regular expression.
                        List < String > list = NukeChat.blocked_color_codes;
                        for (String e: list) {
                            if (message.contains(e)) {
                                message = message.replaceAll(e, "");
                            }
                        }
                        for (Player players: Bukkit.getOnlinePlayers()) {
                            String playersName = players.getName();
                            String worldName = players.getWorld().getName();
                            // A recipient must be both in a global-enabled world and listed in
                            // NukeChat.global; the sender sees their own message only under the
                            // same terms.
                            if (NukeChat.global_active_worlds.contains(worldName) && NukeChat.global.contains(playersName)) {
                                // The placeholders are consumed on the first matching recipient,
                                // so later passes leave channelFormat as it is and every recipient
                                // gets the same header.
                                channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
                                channelFormat = channelFormat.replace("%ChannelName%", "Global");
                                // Only this branch translates & codes inside the message text.
                                players.sendMessage(channelFormat + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', message));

                            }
                        }
                        return false;
                    } else {
                        // Senders without nukechat.color keep blocked codes and & sequences in
                        // their text, since neither removal nor translation runs on this branch.
                        for (Player players: Bukkit.getOnlinePlayers()) {
                            String playersName = players.getName();
                            String worldName = players.getWorld().getName();
                            if (NukeChat.global_active_worlds.contains(worldName) && NukeChat.global.contains(playersName)) {
                                channelFormat = channelFormat.replace("%Player%", ChatColor.translateAlternateColorCodes('&', chatFormat));
                                channelFormat = channelFormat.replace("%ChannelName%", "Global");
                                players.sendMessage(channelFormat + ChatColor.WHITE + message);
                            }
                        }
                        return false;
                    }
                }

                else {
                    // A muted sender's message goes to no one; only this notice is sent back.
                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You are still muted!");
                }
                return false;
            } else {
                // Sent when the sender's world is not in global_active_worlds; no filtering or
                // penalty runs in that case.
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + "Channel " + ChatColor.WHITE + "Global" + ChatColor.RED + " is not enabled in this world!");
            }
            return false;
        }
        return false;
    }

    /**
     * Picks one outcome for the first rule the message breaks, tried in the order swear, caps,
     * advertisement, so a message breaking several is judged only by the first. Within a rule the
     * enabled options are tried in the order kick, warn, replace or reduce, fine, and only the
     * first enabled one applies. Returns true when the sender is not exempt and an option applied;
     * returns false when nothing matched, the sender holds the rule's free permission, or no
     * option is enabled.
     */
    public boolean filterMessage(Player player, String message) {
        
        String playerName = player.getName();
        
        boolean swearKick = NukeChat.swear_kick;
        boolean swearWarn = NukeChat.swear_warn;
        boolean swearReplaceWord = NukeChat.swear_replace_word;
        boolean swearFine = NukeChat.swear_fine;
        boolean capsKick = NukeChat.caps_kick;
        boolean capsWarn = NukeChat.caps_warn;
        boolean capsReduceMessage = NukeChat.caps_reduce_message;
        boolean capsFine = NukeChat.caps_fine;
        boolean advertisementKick = NukeChat.advertise_kick;
        boolean advertisementWarn = NukeChat.advertise_warn;
        boolean advertisementFine = NukeChat.advertise_fine;
        
        String swearKickMessage = NukeChat.swear_kick_message;
        String capsKickMessage = NukeChat.caps_kick_message;
        String advertisementKickMessage = NukeChat.advertise_kick_message;
        String swearWarnMessage = NukeChat.swear_warn_message;
        String capsWarnMessage = NukeChat.caps_warn_message;
        String advertisementWarnMessage = NukeChat.advertise_warn_message;

        // Taken as dealt with (a kick, warning or fine) unless a replace or reduce option applies;
        // read only when this returns true.
        NukeChat.isDealtWith = true;
        if (checkSwear(message)) {
            if (swearKick) {
                if (!player.hasPermission("nukechat.freeswear")) {
                    // The player is kicked before logging and notifying, and true is still
                    // returned so onCommand drops the message.
                    player.kickPlayer(swearKickMessage);

                    // Adds to Plugin's Log
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
                    // For a player named abc the entry reads "[SwearKick]_abc_kicked.".
                    NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
                    NukeChat.kicklogger.save();

                    // Broadcast to all admins with notify ability
                    for (Player players: Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukechat.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
                        }
                    }
                    return true;
                } else {
                       return false;
                }
            } else if (swearWarn) {
                    if (!player.hasPermission("nukechat.freeswear")) {
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swearWarnMessage);

                    // Adds to Plugin's Log
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
                    return true;
                } else {
                    return false;
                }
            } else if (swearReplaceWord){
                if(!player.hasPermission("nukechat.freeswear")){
                    // One of only two branches that clear the flag: the message is kept and
                    // onCommand masks the listed words instead of dropping it.
                    NukeChat.isDealtWith = false;
                    return true;
                }else{
                    return false;
                }
            }else if (swearFine) {
                if (!player.hasPermission("nukechat.freeswear")) {
                    // The withdrawal uses intValue() of the configured cost, so any fractional
                    // part is not taken. True is returned whether or not the withdrawal succeeds,
                    // so the message is dropped either way and the player is told only on success.
                    EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
                    if (r.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.swear_fine_cost) + " for swearing.");
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // Swearing was found but no option is enabled, so false lets the message through
                // unchanged.
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
                return false;
            }
        } else if (checkCaps(message)) {
            // Caps are judged only for messages with no blacklisted word; the options mirror the
            // swear branch, with nukechat.freecaps as the exemption.
            if (capsKick) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    player.kickPlayer(capsKickMessage);

                    // Adds to Plugin's Log
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
                    NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
                    NukeChat.kicklogger.save();


                    // Broadcast to all admins with notify ability
                    for (Player players: Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukechat.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else if (capsWarn) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + capsWarnMessage);

                    // Adds to Plugin's Log
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
                    return true;
                } else {
                    return false;
                }
            } else if (capsReduceMessage){
                if(!player.hasPermission("nukechat.freecaps")){
                    // The other flag-clearing branch: onCommand lowercases the message rather than
                    // dropping it.
                    NukeChat.isDealtWith = false;
                    return true;
                }else{
                   return false;
                }
            }else if (capsFine) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
                    if (r.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.caps_fine_cost) + " for using caps.");
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
                return false;
            }
        } else if (checkAdvertisement(message)) {
            // Advertising has no rewrite option, so every enabled outcome drops the message.
            // Notifications on this branch check nukeadvertiser.notify, while the swear and caps
            // kicks check nukechat.notify.
            if (advertisementKick) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    player.kickPlayer(advertisementKickMessage);

                    // Adds to Plugin's Log
                    NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
                    NukeChat.kicklogger.save();


                    // Send broadcast message to those with permission to receive notifications
                    for (Player players: Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW +
                                "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    return true;

                } else {
                    return false;
                }
            } else if (advertisementWarn) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertisementWarnMessage);

                    // Send broadcast message to those with permission to receive notifications
                    for (Player players: Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW +
                                "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else if (advertisementFine) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    // Unlike the swear and caps fines, this branch also notifies staff with the
                    // full message.
                    EconomyResponse r = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
                    if (r.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + String.valueOf(NukeChat.advertise_fine_cost) + " for trying to advertise.");
                    }

                    // Send broadcast message to those with permission to receive notifications
                    for (Player players: Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW +
                                "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // This branch has no return of its own and falls through to the final return
                // false.
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");
            }
        }

        // Reached when the message matches no rule, which lets onCommand send it without
        // rewriting.
        return false;
    }

    /**
     * Returns true when any blacklisted word occurs in the lowercased message outside every
     * whitelisted word. With blacklist "abc" and whitelist "xabcx", "xabcx ok " is stripped to "
     * ok " and that entry does not count, but "xabcx abc " still leaves " abc " and returns true.
     */
    public boolean checkSwear(String message) {
        // Pulls in blacklist of words and whitelist
        List < String > blacklist = NukeChat.blacklist;
        List < String > whitelist = NukeChat.whitelist;

        // Turn message into lowercase
        message = message.toLowerCase();
        // Entries are found with contains(), so they also match inside longer words, and an entry
        // with capitals never matches the lowercased text.
        for (String blockedWord: blacklist) {
            // The whitelist is consulted only when it holds a non-null entry.
            if (message.contains(blockedWord)) {
                // Find if whitelist has information
                if (containsNonNull(whitelist)) {
                    // The whitelisted words are taken out, so the blocked word counts only where
                    // it stands outside all of them
                    String unwhitelisted = message;
                    // replace removes every occurrence of a whitelisted word at once; the stripped
                    // copy is used only for this test and is rebuilt for each blacklisted word.
                    for (String unblockedWord: whitelist) {
                        if (unblockedWord != null && message.contains(unblockedWord)) {
                            unwhitelisted = unwhitelisted.replace(unblockedWord, "");
                        }
                    }
                    if (unwhitelisted.contains(blockedWord)) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns true if the list holds at least one non-null entry
    public boolean containsNonNull(List<String> list) {
        // A null list counts as having no entries.
        if (list != null) {
            for (Object a: list) {
                if (a != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts ASCII capitals A to Z (codes 65 to 90) and returns true when they make up more than
     * 55% of all characters, spaces included. "HELLO " has 5 of 6, about 0.83, so it counts;
     * "Hello there " has 1 of 12 and does not.
     */
    public boolean checkCaps(String message) {
        int capsCount = 0;
        int symbolCount = 0;

        for (int x = 0; x < message.length(); x++) {
            int value = message.charAt(x);
            if (value >= 65 && value <= 90) {
                capsCount++;
            }

            if (value >= 33 && value <= 64) {
                symbolCount++;
            }
        }
        // Double division keeps the fraction that integer division would drop. An empty message
        // gives 0.0 / 0, which is NaN and compares false below.
        double percentCaps = Double.valueOf(capsCount) / message.length();

        if (percentCaps > .55) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Either an IP-like number group or a domain-like word is enough to count as advertising.
     */
    public boolean checkAdvertisement(String message) {
        if (checkForIp(message) || checkForDomain(message)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkForIp(String str) {
        String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
        Pattern r = Pattern.compile(ipPattern);

        Matcher m = r.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Needs a word character, one or more labels each ending in a period, two to four letters,
     * then one more word character. So "ab.com" matches as a, b., co, m, but "ab.co" does not,
     * since no word character is left after "co"; joined words such as "ok.yes" also match.
     */
    public boolean checkForDomain(String str) {
        String domainPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
        Pattern e = Pattern.compile(domainPattern);

        Matcher y = e.matcher(str);
        if (y.find()) {
            return true;
        }
        return false;

    }

    public boolean checkForURL(String str){
        String domainPattern ="(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?"
                + "";
        Pattern e = Pattern.compile(domainPattern);

        Matcher y = e.matcher(str);
        if (y.find()) {
            return true;
        }
        return false;
    }
    
}
