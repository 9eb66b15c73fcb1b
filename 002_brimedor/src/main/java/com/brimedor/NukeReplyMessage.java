/*
 * Handles a reply command that sends a private message to whichever player the sender last
 * exchanged messages with, found by name in the shared NukeChat.replydata map. Before delivery,
 * filterMessage tests the text for blacklisted words, heavy use of capitals, advertising and URLs,
 * and may kick, warn or fine the sender according to the NukeChat settings, setting the shared
 * NukeChat.isDealtWith flag when it has acted. onCommand reads that flag right after the call. It
 * drops punished messages, rewrites flagged ones (masking, lowercasing, stripping dots), then
 * delivers them to both players and to active spies. The check methods are plain string and regex
 * tests used by both the filter and the rewriting step.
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
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NukeReplyMessage implements CommandExecutor {
    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /r message");
            return false;
        } else {
            // These settings decide later whether a flagged message is rewritten (words masked,
            // text lowercased) instead of being left for filterMessage's kick, warn or fine
            // actions.
            final boolean swear_replace_word = NukeChat.swear_replace_word;
            final boolean caps_reduce_message = NukeChat.caps_reduce_message;
            final String private_message_color = NukeChat.private_message_color;
            // The console and other non-player senders are refused, as they cannot be cast to Player.
            if (!(sender instanceof Player)) {
            	sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Only players can use this command!");
            	return false;
            }
            final Player player = (Player) sender;
            final String senderName = player.getName();
            // A sender without the permission is refused silently, with no message shown.
            if (!player.hasPermission("nukechat.message")) {
                return false;
            }
            String message = "";
            // Each argument is followed by one space, so ["hi", "there"] becomes "hi there " with
            // a trailing space; that space counts towards the length used in checkCaps.
            for (int i = 0; i < args.length; i++) {
                message = message + args[i] + " ";
            }
            // The map holds, for each player name, the name of their last conversation partner; it
            // is filled only by the two put calls in this method.
            final String recieverName = NukeChat.replydata.get(senderName);
            // Null until someone has messaged this player or been messaged by them.
            if (recieverName == null) {
                player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: There is nobody to reply to!");
                return false;
            }
            // The name is resolved to an OfflinePlayer so the online state can be checked; an
            // offline partner only produces the error message and the stored pairing is kept.
            final OfflinePlayer onlineOrNot = Bukkit.getOfflinePlayer(recieverName);
            if (onlineOrNot.isOnline()) {
                final Player reciever = onlineOrNot.getPlayer();
                // A true result means the sender has already been punished or the message needs
                // rewriting; false means it is sent exactly as typed.
                if (filterMessage(player, message)) {
                    // When filterMessage kicked, warned or fined the sender, the message is
                    // dropped here: nobody receives it and the reply pairing is not updated.
                    if (!NukeChat.isDealtWith) {
                        // Masking applies to every blacklisted word still contained in the text,
                        // even when filterMessage returned true for another category such as a
                        // URL.
                        if (checkSwear(message) == true && swear_replace_word == true && !player.hasPermission("nukechat.freeswear")) {
                            for (final String word : NukeChat.blacklist) {
                                if (message.contains(word)) {
                                    // Each match becomes as many asterisks as the word has
                                    // characters, so a four-letter word turns into "****";
                                    // matching is case-sensitive, like checkSwear.
                                    final String replacement = StringUtils.repeat("*", word.length());
                                    message = message.replaceAll(word, replacement);
                                }
                            }
                        }
                        if (checkCaps(message) == true && caps_reduce_message == true && !player.hasPermission("nukechat.freecaps")) {
                            // The whole message is lowercased, not just the capital-heavy words.
                            message = message.toLowerCase();
                        }
                        if (checkForURL(message) && !player.hasPermission("nukechat.freeurl")) {
                            message = message.replace(".", "");
                        }
                        // The configured color name is looked up in NukeChat.colorconverter and
                        // prepended to each copy of the message.
                        reciever.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[" + senderName + " -> me]: " + message);
                        sender.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[me -> " + recieverName + "]: " + message);
                        // Both directions are stored so that either player can reply to the other
                        // next, replacing any earlier partner.
                        NukeChat.replydata.put(recieverName, senderName);
                        NukeChat.replydata.put(senderName, recieverName);
                        // A player sees the copy only with both the spy permission and their name
                        // in active_spychatters; the sender and receiver themselves are included
                        // if they qualify.
                        for (final Player players : Bukkit.getOnlinePlayers()) {
                            final String playersName = players.getName();
                            if (players.hasPermission("nukechat.spychat") && NukeChat.active_spychatters.contains(playersName)) {
                                players.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[" + senderName + " -> " + recieverName + "]: " + message);
                            }
                        }
                    }
                    // Clearing the flag keeps a punished message from suppressing the next reply,
                    // although filterMessage also clears it on entry.
                    NukeChat.isDealtWith = false;
                } else {
                    // Unflagged messages, and those from senders exempt by permission, go out
                    // unchanged through the same delivery, spy and pairing steps.
                    reciever.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[" + senderName + " -> me]: " + message);
                    sender.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[me -> " + recieverName + "]: " + message);
                    for (final Player players : Bukkit.getOnlinePlayers()) {
                        final String playersName = players.getName();
                        if (players.hasPermission("nukechat.spychat") && NukeChat.active_spychatters.contains(playersName)) {
                            players.sendMessage(NukeChat.colorconverter.get(private_message_color) + "[" + senderName + " -> " + recieverName + "]: " + message);
                        }
                    }
                    NukeChat.replydata.put(recieverName, senderName);
                    NukeChat.replydata.put(senderName, recieverName);
                }
            } else {
                player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + recieverName + " is not online!");
            }
            return false;
        }

    }

    /**
     * Tests the categories in a fixed order (swear, caps, advertisement, URL), and the first
     * category that matches decides the result. Within a category only the first enabled action
     * applies: kick, then warn, then the rewrite option where one exists, then fine. It returns
     * true after punishing the sender (setting isDealtWith) or when the caller must rewrite the
     * text. It returns false for clean text, for a sender holding the category's free permission,
     * or when a swear or caps match has no action enabled.
     */
    public boolean filterMessage(final Player player, final String message) {
        // Cleared on entry so a true value left from an earlier call cannot make onCommand drop
        // this message.
        NukeChat.isDealtWith = false;
        final String playerName = player.getName();
        final boolean swear_kick = NukeChat.swear_kick;
        final boolean swear_warn = NukeChat.swear_warn;
        final boolean swear_replace_word = NukeChat.swear_replace_word;
        final boolean swear_fine = NukeChat.swear_fine;
        final boolean caps_kick = NukeChat.caps_kick;
        final boolean caps_warn = NukeChat.caps_warn;
        final boolean caps_reduce_message = NukeChat.caps_reduce_message;
        final boolean caps_fine = NukeChat.caps_fine;
        final boolean advertise_kick = NukeChat.advertise_kick;
        final boolean advertise_warn = NukeChat.advertise_warn;
        final boolean advertise_fine = NukeChat.advertise_fine;
        final String swear_kick_message = NukeChat.swear_kick_message;
        final String caps_kick_message = NukeChat.caps_kick_message;
        final String advertise_kick_message = NukeChat.advertise_kick_message;
        final String swear_warn_message = NukeChat.swear_warn_message;
        final String caps_warn_message = NukeChat.caps_warn_message;
        final String advertise_warn_message = NukeChat.advertise_warn_message;
        // When swear_kick is set, both of its branches return, so the warn test below is only
        // reached when kicking is disabled.
        if (checkSwear(message)) {
            if (swear_kick) {
                if (!player.hasPermission("nukechat.freeswear")) {
                    // The kick is written to kicklogger and saved at once, then every online
                    // player holding nukechat.notify is told.
                    player.kickPlayer(swear_kick_message);
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for swearing.");
                    NukeChat.kicklogger.add("[SwearKick]_" + playerName + "_kicked.");
                    NukeChat.kicklogger.save();
                    for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukechat.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for swearing.");
                        }
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            }
            if (swear_warn) {
                if (!player.hasPermission("nukechat.freeswear")) {
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + swear_warn_message);
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was warned for swearing.");
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else if (swear_replace_word) {
                if (player.hasPermission("nukechat.freeswear")) {
                    return false;
                }
                // Returning true without setting isDealtWith makes onCommand mask the blacklisted
                // words and send the result.
                return true; // Message will be filtered when sending
            } else if (swear_fine) {
                if (!player.hasPermission("nukechat.freeswear")) {
                    // The cost is converted with intValue, so any fractional part is dropped from
                    // the amount withdrawn while the message below prints the configured value.
                    final EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.swear_fine_cost.intValue());
                    if (response.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.swear_fine_cost + " for swearing.");
                    }
                    // The flag is set even when the withdrawal fails, for example on too small a
                    // balance, so the message is still dropped.
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else {
                // With no swear action enabled the method returns false here, so the caps,
                // advertisement and URL checks are skipped and the text is sent as typed.
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'replace-word-player', and 'fine-player' is set to false!");
                return false;
            }
        }
        // Reached only when checkSwear found nothing, or the swear branch was skipped because no
        // blacklisted word matched.
        if (checkCaps(message)) {
            if (caps_kick) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    player.kickPlayer(caps_kick_message);
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " was kicked for using caps.");
                    NukeChat.kicklogger.add("[CapsKick]_" + playerName + "_kicked.");
                    NukeChat.kicklogger.save();
                    for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukechat.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]:" + ChatColor.YELLOW + " Player " + playerName + " is kicked for using caps.");
                        }
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else if (caps_warn) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + caps_warn_message);
                    Logger.getLogger("Minecraft").info("[NukeChat] Player " + playerName + " is warned for using caps.");
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else if (caps_reduce_message) {
                if (player.hasPermission("nukechat.freecaps")) {
                    return false;
                }
                // Message will be filtered when sending
                return true;
            } else if (caps_fine) {
                if (!player.hasPermission("nukechat.freecaps")) {
                    final EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.caps_fine_cost.intValue());
                    if (response.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.caps_fine_cost + " for using caps.");
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else {
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', 'reduce-message-player', and 'fine-player' is set to false!");
                return false;
            }
        }
        // Advertising is an IP-like or domain-like token; notices for this category go to holders
        // of nukeadvertiser.notify and quote the full message.
        if (checkAdvertisement(message)) {
            if (advertise_kick) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    player.kickPlayer(advertise_kick_message);
                    NukeChat.kicklogger.add("[AdvertiseKick]_" + player.getName() + "_kicked.");
                    NukeChat.kicklogger.save();
                    for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else if (advertise_warn) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    // The warning shown to the sender uses a different prefix label from the other
                    // notices.
                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeAdvertiser" + ChatColor.RED + "]: " + advertise_warn_message);
                    for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else if (advertise_fine) {
                if (!player.hasPermission("nukechat.freeadvertise")) {
                    final EconomyResponse response = NukeChat.econ.withdrawPlayer(player.getName(), NukeChat.advertise_fine_cost.intValue());
                    if (response.transactionSuccess()) {
                        player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.RED + "You have been fined $" + NukeChat.advertise_fine_cost + " for trying to advertise.");
                    }
                    for (final Player players : Bukkit.getServer().getOnlinePlayers()) {
                        if (players.hasPermission("nukeadvertiser.notify")) {
                            players.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " tried to advertise with this message: " + ChatColor.RED + message);
                        }
                    }
                    NukeChat.isDealtWith = true;
                } else {
                    return false;
                }
                return true;
            } else {
                // Unlike the swear and caps branches, this one does not return, so the URL check
                // below still runs.
                Logger.getLogger("Minecraft").info("[NukeChat] 'kick-player', 'warn-player', and 'fine-player' is set to false!");

            }
        }
        // A URL is never punished, only marked for dot removal in onCommand, unless the sender has
        // nukechat.freeurl.
        if (checkForURL(message)) {
            if (player.hasPermission("nukechat.freeurl")) {
                return false;
            }
            return true; // Message will be filtered when sending
        }
        return false;
    }

    /**
     * Matching is a case-sensitive substring test, so a blocked word inside a longer word also
     * counts. With "ass" blocked and "class" whitelisted, "class" is cleared because removing
     * "class" leaves no "ass", but "class ass" is flagged because " ass" remains. A null or
     * all-null whitelist means any blocked substring counts at once.
     */
    public boolean checkSwear(final String message) {
        final List<String> blacklist = NukeChat.blacklist;
        final List<String> whitelist = NukeChat.whitelist;
        for (final String blockedWord : blacklist) {
            if (message.contains(blockedWord)) {
                if (containsNonNull(whitelist)) {
                    // The whitelisted words are taken out; the blocked word counts only where it
                    // still stands.
                    String unwhitelisted = message;
                    for (final String unblockedWord : whitelist) {
                        if (message.contains(unblockedWord)) {
                            // Removals build up across whitelist entries, so a later entry is
                            // removed from text that earlier entries already shortened.
                            unwhitelisted = unwhitelisted.replace(unblockedWord, "");
                        }
                    }
                    if (unwhitelisted.contains(blockedWord)) {
                        return true;
                    }
                    continue;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns true if the list has at least one non-null element
    public boolean containsNonNull(final List<String> list) {
        // A null list counts as empty and gives false, letting checkSwear skip the whitelist pass.
        if (list != null) {
            final Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only ASCII capitals A to Z count; the ratio uses the full length, spaces and punctuation
     * included, and must exceed 0.55. "HELLO " gives 5/6, about 0.83, and is flagged; "Hello world
     * " gives 1/12 and is not. An empty string gives 0/0, which is NaN, and NaN > 0.55 is false.
     */
    public boolean checkCaps(final String message) {
        int caps = 0;
        int symbols = 0;
        for (int x = 0; x < message.length(); x++) {
            final int value = message.charAt(x);
            if (value >= 65 && value <= 90) {
                caps++;
            }
            if (value >= 33 && value <= 64) {
                symbols++;
            }
        }
        final double perc = ((double) caps) / (message.length());
        if (perc > 0.55) {
            return true;
        }
        return false;
    }

    public boolean checkAdvertisement(final String message) {
        // Either pattern suffices; a URL with a domain name in it also matches the domain test, so
        // it is handled as advertising before the URL branch is reached.
        if (checkForIp(message) || checkForDomain(message)) {
            return true;
        }
        return false;
    }

    public boolean checkForIp(final String str) {
        final String ipPattern = "\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b";
        final Pattern ipRegex = Pattern.compile(ipPattern);
        final Matcher ipMatcher = ipRegex.matcher(str);
        return ipMatcher.find();
    }

    public boolean checkForDomain(final String str) {
        // A word character is required before and after the label-and-suffix part. "example.com"
        // matches as "e", then "xample.", then "co", then "m".
        final String domainPattern = "\\w([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,4}\\w";
        final Pattern pattern = Pattern.compile(domainPattern);
        final Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public boolean checkForURL(final String str) {
        final String domainPattern = "(([^:/?#]+):)(//([^/?#]*))([^?#]*)(\\?([^#]*))?(#(.*))?";
        final Pattern pattern = Pattern.compile(domainPattern);
        final Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
}
