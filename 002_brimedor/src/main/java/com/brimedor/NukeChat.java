/*
 * Runs a Bukkit chat plugin's lifecycle and its admin commands. onEnable first fills a colour-name
 * list and copies every config.yml setting into public static fields. Only when the Vault plugin
 * is present does it go on to create the runtime maps, open one DataBase file per log and channel,
 * register the listeners and per-command executors, hook Vault chat and economy, and rebuild
 * channel and nickname state. The static fields are state shared with other classes, and
 * onCommand, reloader and onDisable all write to them. Each command change is applied as
 * getConfig().set, then saveConfig, then reloader, and onDisable writes the nickname map back into
 * config.yml.
 */
package com.brimedor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main NukeChat class
 *
 */
public class NukeChat extends JavaPlugin {

    //Initiate the instance
    public NukeChat instance;
    //Initiate the configurations
    public static Integer seconds_between_message, localradius;
    /**
     * Both flags are read from the join/quit-message section on every load. They are static, so
     * other classes can read them without holding the plugin object.
     */
    public static boolean remove_join_message, remove_quit_message;
    //Read by classes from other versions of NukeChat
    public static boolean faction_installed, isDealtWith;
    /**
     * These flags are read by getBoolean from the chat-format, swear, caps, advertise and URL
     * sections, both in onEnable and in reloader. A key absent from both the file and the bundled
     * defaults reads as false. The config subcommands of /nc change some of them by writing
     * config.yml and calling reloader, never by assigning the field directly.
     */
    public static boolean swear_kick, swear_warn, caps_kick, caps_warn, caps_reduce_message, advertise_kick, advertise_warn, swear_replace_word, swear_fine, caps_fine, advertise_fine, chatFormat, replace_periods_player;
    /**
     * The fine costs come from getInt, which yields 0 for a key missing from both the file and the
     * defaults. They are boxed Integer fields, so a value read before onEnable has run is null,
     * not 0.
     */
    public static Integer advertise_fine_cost, caps_fine_cost, swear_fine_cost;
    /**
     * Every string here comes from getString and is null when its key is absent. Six of them are
     * colour names: helpme, trade, staff, local and vip color, and private_message_color. These
     * are checked against colorchecker when loaded, and nickname_color_symbol goes through the
     * same check.
     */
    public static String swear_kick_message, caps_kick_message, spam_kick_message, swear_warn_message, caps_warn_message, advertise_kick_message, advertise_warn_message, join_message, quit_message, helpme_color, trade_color, staff_color, local_color, vip_color, channel_format, chat_format, private_message_color, nickname_color_symbol, custom_broadcast_title;
    /**
     * Each list is replaced by a fresh getStringList result on every load. blacklist, whitelist
     * and active_spychatters are also changed in place by commands, written back with set and
     * saveConfig, and then replaced again when reloader runs.
     */
    public static List<String> blacklist, whitelist, blocked_color_codes, helpme_active_worlds, trade_active_worlds, staff_active_worlds, local_active_worlds, global_active_worlds, vip_active_worlds, active_spychatters;
    /**
     * mutedlist holds names toggled by /mute and is rebuilt from the muted-players key on each
     * load. colorcodes receives its entries in setupColorCodes. colorchecker is filled before any
     * config value is read.
     */
    public static ArrayList<String> mutedlist, colorcodes, colorchecker;
    //Initiate database configuration files.
    public static DataBase chatlogger;
    /**
     * kicklogger and chatlogger are bound to text files in the plugin's data folder. They are
     * created and loaded only on the Vault path of onEnable, so they stay null when Vault is
     * missing.
     */
    public static DataBase kicklogger;
    /**
     * Each channel store holds player names added on join and removed on leave, and every change
     * is followed by save so the file matches memory. A player can sit in several stores at once,
     * because joining one never removes the name from another.
     */
    public static DataBase staff;
    /**
     * The global store's values are read once at enable to seed joinedchannel, so every name saved
     * there starts the session in the global channel.
     */
    public static DataBase global;
    public static DataBase local;
    public static DataBase trade;
    public static DataBase helpme;
    public static DataBase vip;
    //Initiate the rest of the plugin
    public static HashMap<String, Long> spamlist;
    /**
     * spamlist and countlist are created empty in onEnable and are filled by code in other
     * classes.
     */
    public static HashMap<String, Integer> countlist;
    /**
     * This map turns lower-case colour names from config into ChatColor values. setupColor fills
     * it, and the channel shortcut commands use it to colour their replies.
     */
    public static HashMap<String, ChatColor> colorconverter;
    /**
     * joinedchannel maps a player name to the channel that player last joined, one of global,
     * trade, helpme, staff, local or vip. nicknamedata maps a player name to the raw nickname
     * text, with any & colour codes still untranslated. replydata starts empty.
     */
    public static HashMap<String, String> joinedchannel, nicknamedata, replydata;
    //Initiate the Vault chat service.
    public static Chat chat = null;
    //Initiate the economy system
    public static Economy econ = null;

    /**
     * Disabling NukeChat.jar from loading through Bukkit system
     */
    @Override
    public void onDisable() {
        // The nickname map is held only in memory while the server runs, so shutdown is the one
        // point where it reaches config.yml.
        Logger.getLogger("Minecraft").info("[NukeChat] Saving nickname data...");
        // The section is written anew, so a nickname removed since the start is not read back.
        getConfig().set("nicknamed-players", null);
        //Below is used to save the nickname data in HashMap to the config.yml
        for (String player : nicknamedata.keySet()) {
            // Each entry becomes the key nicknamed-players.<player name> holding the raw nickname.
            // For example, Steve mapped to &cBob is written as nicknamed-players.Steve: &cBob.
            String nickname = nicknamedata.get(player);
            // set only changes the in-memory configuration. Nothing reaches disk until saveConfig
            // is called after the loop.
            getConfig().set("nicknamed-players." + player, nickname);
        }
        //Below is used to save the newly updated config.yml
        saveConfig();
        //Debug message that this code works all the way to here.
        Logger.getLogger("Minecraft").info("[NukeChat] Nickname data saved.");
        //Debug message that this code works all the way to here.
        Logger.getLogger("Minecraft").info("[NukeChat] Tamsin's plugin is disabled!");
    }

    /**
     * Enabling NukeChat.jar when loaded through the Bukkit system
     */
    @Override
    public void onEnable() {
        // The list must exist and be filled before any config value is read, because every colour
        // check below, and every check in reloader, calls colorchecker.contains.
        colorchecker = new ArrayList<String>();
        //Sets up an array of names colors
        setupColorChecker();
        //Debug message that this code works all the way to here.
        Logger.getLogger("Minecraft").info("[NukeChat] Enabling NukeChat.jar plugin...");
        //Makes a link to the config.yml in the plugin's data folder
        File file = new File(this.getDataFolder(), "config.yml");
        //Load the new config.yml if not already exists
        if (!file.exists()) {
            //Resets the muted list
            mutedlist = new ArrayList();
            //Creates a new config.yml if doesnt exist
            saveDefaultConfig();
            //Debug message that this code works all the way to here.
            Logger.getLogger("Minecraft").info("[NukeChat] Loading configuration information...");
            //Gets all the settings from the config.yml file
            chatFormat = getConfig().getBoolean("chat-format.chat-format");
            // The display format string is read alongside the chatFormat flag. When the key is
            // missing, the field is simply null.
            chat_format = getConfig().getString("chat-format.display-chat-format");
            // The swear section: kick, warn, replace and fine switches, the fine amount, the two
            // player messages, and the blacklist and whitelist word lists.
            swear_kick = getConfig().getBoolean("swear.kick-player");
            swear_warn = getConfig().getBoolean("swear.warn-player");
            swear_replace_word = getConfig().getBoolean("swear.replace-word-player");
            swear_fine = getConfig().getBoolean("swear.fine-player");
            swear_fine_cost = getConfig().getInt("swear.fine-cost");
            swear_kick_message = getConfig().getString("swear.kick-message");
            swear_warn_message = getConfig().getString("swear.warn-message");
            blacklist = getConfig().getStringList("swear.blacklist");
            whitelist = getConfig().getStringList("swear.whitelist");
            // The caps section follows the same pattern as swear, with a reduce-message switch in
            // place of word replacement and with no word lists.
            caps_kick = getConfig().getBoolean("caps.kick-player");
            caps_warn = getConfig().getBoolean("caps.warn-player");
            caps_reduce_message = getConfig().getBoolean("caps.reduce-message-player");
            caps_fine = getConfig().getBoolean("caps.fine-player");
            caps_fine_cost = getConfig().getInt("caps.fine-cost");
            caps_kick_message = getConfig().getString("caps.kick-message");
            caps_warn_message = getConfig().getString("caps.warn-message");
            // The advertise section has kick, warn and fine switches, a fine amount and two
            // messages. It has no reduce or replace option.
            advertise_kick = getConfig().getBoolean("advertise.kick-player");
            advertise_warn = getConfig().getBoolean("advertise.warn-player");
            advertise_fine = getConfig().getBoolean("advertise.fine-player");
            advertise_fine_cost = getConfig().getInt("advertise.fine-cost");
            advertise_kick_message = getConfig().getString("advertise.kick-message");
            advertise_warn_message = getConfig().getString("advertise.warn-message");
            // The URL section holds a single switch. Its key sits at the top level under URL, not
            // under advertise.
            replace_periods_player = getConfig().getBoolean("URL.replace-periods-player");
            // The spam gap is read as a whole number of seconds. The /nc config
            // secondsbetweenmessage subcommand writes to this same key.
            seconds_between_message = getConfig().getInt("spam.seconds-between-message");
            spam_kick_message = getConfig().getString("spam.kick-message");
            // The join and quit texts are read together with the two flags that turn the default
            // messages off. /nc config joinmessage and quitmessage write to these same keys.
            join_message = getConfig().getString("join/quit-message.join-message");
            quit_message = getConfig().getString("join/quit-message.quit-message");
            remove_join_message = getConfig().getBoolean("join/quit-message.remove-join-message");
            remove_quit_message = getConfig().getBoolean("join/quit-message.remove-quit-message");
            channel_format = getConfig().getString("channel.chat-channel-format");

            // The colour name is matched against colorchecker with equals, so case matters: "red"
            // passes, but "Red" or "RED" fails.
            helpme_color = getConfig().getString("channel.helpme.color");
            // On a failed match, only the value in the in-memory config is replaced with "white".
            // It reaches disk only if a later saveConfig runs, for example from an admin command.
            if (!colorchecker.contains(helpme_color)) {
                getConfig().set("channel.helpme.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.helpme.color' is set wrong! Setting it to white...");
            }
            // The worlds lists are read without any check, and a missing key gives an empty list.
            helpme_active_worlds = getConfig().getStringList("channel.helpme.active-worlds");

            trade_color = getConfig().getString("channel.trade.color");
            if (!colorchecker.contains(trade_color)) {
                getConfig().set("channel.trade.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.trade.color' is set wrong! Setting it to white...");
            }
            trade_active_worlds = getConfig().getStringList("channel.trade.active-worlds");

            staff_color = getConfig().getString("channel.staff.color");
            if (!colorchecker.contains(staff_color)) {
                getConfig().set("channel.staff.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.staff.color' is set wrong! Setting it to white...");
            }
            staff_active_worlds = getConfig().getStringList("channel.staff.active-worlds");

            local_color = getConfig().getString("channel.local.color");
            if (!colorchecker.contains(local_color)) {
                getConfig().set("channel.local.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.local.color' is set wrong! Setting it to white...");
            }
            local_active_worlds = getConfig().getStringList("channel.local.active-worlds");
            global_active_worlds = getConfig().getStringList("channel.global.active-worlds");

            vip_color = getConfig().getString("channel.vip.color");
            if (!colorchecker.contains(vip_color)) {
                getConfig().set("channel.vip.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.vip.color' is set wrong! Setting it to white...");
            }
            vip_active_worlds = getConfig().getStringList("channel.vip.active-worlds");

            // The local radius comes from getInt. /nc config localradius writes to this key and
            // then calls reloader, so the new value appears here.
            localradius = getConfig().getInt("channel.local.radius");
            
            // The private-message colour is checked the same way as the channel colours.
            private_message_color = getConfig().getString("other.private-message-color");
            if (!colorchecker.contains(private_message_color)) {
                getConfig().set("other.private-message-color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.private-message-color' is set wrong! Setting it to white...");
            }
            
            // The broadcast title is read as is, with no colour or null check.
            custom_broadcast_title = getConfig().getString("other.custom-broadcast-title");
            
            // The nickname colour symbol is checked against the colour names list, just like the
            // channel colours.
            nickname_color_symbol = getConfig().getString("other.nickname-color-symbol");
            if (!colorchecker.contains(nickname_color_symbol)) {
                getConfig().set("other.nickname-color-symbol", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.nickname-color-symbol' is set wrong! Setting it to white...");
            }
            
            
            // The blocked colour codes list is read here, and the commands in this class never
            // change it.
            blocked_color_codes = getConfig().getStringList("blocked-color-codes");
            // The cast relies on getStringList returning an ArrayList. This read also replaces the
            // empty list assigned at the start of the branch.
            mutedlist = (ArrayList) getConfig().getStringList("muted-players");
            // Spychat users are kept in config, so /spychat toggles survive a restart.
            active_spychatters = getConfig().getStringList("active-spychat-player-list");

            //Debug message that this code works all the way to here.
            Logger.getLogger("Minecraft").info("[NukeChat] Configuration information loaded!");
        } else {
            //If the config.yml already exists, load all the information for NukeChat.jar from it
            //Resets the muted list
            mutedlist = new ArrayList();
            //Debug message that this code works all the way to here.
            Logger.getLogger("Minecraft").info("[NukeChat] Loading configuration information...");
            //Gets all the settings from the config.yml file
            chatFormat = getConfig().getBoolean("chat-format.chat-format");
            // This branch reads exactly the same keys, in the same order, as the fresh-file branch
            // above, and reloader repeats them again. A new setting therefore has to be added in
            // all three places, or it will load on only some paths.
            chat_format = getConfig().getString("chat-format.display-chat-format");
            swear_kick = getConfig().getBoolean("swear.kick-player");
            swear_warn = getConfig().getBoolean("swear.warn-player");
            swear_replace_word = getConfig().getBoolean("swear.replace-word-player");
            swear_fine = getConfig().getBoolean("swear.fine-player");
            swear_fine_cost = getConfig().getInt("swear.fine-cost");
            swear_kick_message = getConfig().getString("swear.kick-message");
            swear_warn_message = getConfig().getString("swear.warn-message");
            // The word lists read here are the ones /nc blacklist and /nc whitelist later add to
            // and remove from.
            blacklist = getConfig().getStringList("swear.blacklist");
            whitelist = getConfig().getStringList("swear.whitelist");
            caps_kick = getConfig().getBoolean("caps.kick-player");
            caps_warn = getConfig().getBoolean("caps.warn-player");
            caps_reduce_message = getConfig().getBoolean("caps.reduce-message-player");
            caps_fine = getConfig().getBoolean("caps.fine-player");
            caps_fine_cost = getConfig().getInt("caps.fine-cost");
            caps_kick_message = getConfig().getString("caps.kick-message");
            caps_warn_message = getConfig().getString("caps.warn-message");
            advertise_kick = getConfig().getBoolean("advertise.kick-player");
            advertise_warn = getConfig().getBoolean("advertise.warn-player");
            advertise_fine = getConfig().getBoolean("advertise.fine-player");
            advertise_fine_cost = getConfig().getInt("advertise.fine-cost");
            advertise_kick_message = getConfig().getString("advertise.kick-message");
            advertise_warn_message = getConfig().getString("advertise.warn-message");
            // This is the same URL switch as in the first branch. Its key is separate from the
            // advertise section.
            replace_periods_player = getConfig().getBoolean("URL.replace-periods-player");
            seconds_between_message = getConfig().getInt("spam.seconds-between-message");
            spam_kick_message = getConfig().getString("spam.kick-message");
            join_message = getConfig().getString("join/quit-message.join-message");
            quit_message = getConfig().getString("join/quit-message.quit-message");
            remove_join_message = getConfig().getBoolean("join/quit-message.remove-join-message");
            remove_quit_message = getConfig().getBoolean("join/quit-message.remove-quit-message");
            channel_format = getConfig().getString("channel.chat-channel-format");

            // The colour check works as in the first branch: an exact, case-sensitive match, with
            // "white" written only into the in-memory config on failure.
            helpme_color = getConfig().getString("channel.helpme.color");
            if (!colorchecker.contains(helpme_color)) {
                getConfig().set("channel.helpme.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.helpme.color' is set wrong! Setting it to white...");
            }
            helpme_active_worlds = getConfig().getStringList("channel.helpme.active-worlds");

            trade_color = getConfig().getString("channel.trade.color");
            if (!colorchecker.contains(trade_color)) {
                getConfig().set("channel.trade.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.trade.color' is set wrong! Setting it to white...");
            }
            trade_active_worlds = getConfig().getStringList("channel.trade.active-worlds");

            staff_color = getConfig().getString("channel.staff.color");
            if (!colorchecker.contains(staff_color)) {
                getConfig().set("channel.staff.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.staff.color' is set wrong! Setting it to white...");
            }
            staff_active_worlds = getConfig().getStringList("channel.staff.active-worlds");

            local_color = getConfig().getString("channel.local.color");
            if (!colorchecker.contains(local_color)) {
                getConfig().set("channel.local.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.local.color' is set wrong! Setting it to white...");
            }
            local_active_worlds = getConfig().getStringList("channel.local.active-worlds");
            global_active_worlds = getConfig().getStringList("channel.global.active-worlds");

            vip_color = getConfig().getString("channel.vip.color");
            if (!colorchecker.contains(vip_color)) {
                getConfig().set("channel.vip.color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.vip.color' is set wrong! Setting it to white...");
            }
            vip_active_worlds = getConfig().getStringList("channel.vip.active-worlds");

            // The local radius is re-read here for an existing file, exactly as in the first
            // branch.
            localradius = getConfig().getInt("channel.local.radius");
            private_message_color = getConfig().getString("other.private-message-color");
            if (!colorchecker.contains(private_message_color)) {
                getConfig().set("other.private-message-color", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.private-message-color' is set wrong! Setting it to white...");
            }
            custom_broadcast_title = getConfig().getString("other.custom-broadcast-title");
            nickname_color_symbol = getConfig().getString("other.nickname-color-symbol");
            if (!colorchecker.contains(nickname_color_symbol)) {
                getConfig().set("other.nickname-color-symbol", "white");
                Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.nickname-color-symbol' is set wrong! Setting it to white...");
            }

            blocked_color_codes = getConfig().getStringList("blocked-color-codes");
            // The muted list from the existing file replaces the empty list assigned at the start
            // of this branch.
            mutedlist = (ArrayList) getConfig().getStringList("muted-players");
            active_spychatters = getConfig().getStringList("active-spychat-player-list");

            //Debug message that this code works all the way to here.
            Logger.getLogger("Minecraft").info("[NukeChat] Configuration information loaded!");
        }
        //If vault.jar plugin is installed, then execute the following code
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            //Creates the runtime maps and lists
            spamlist = new HashMap();
            // Every runtime map and list is created inside the Vault branch. Without Vault, they
            // all stay null.
            countlist = new HashMap();
            colorconverter = new HashMap();
            joinedchannel = new HashMap();
            replydata = new HashMap();
            colorcodes = new ArrayList();
            // instance points at the running plugin object. It is an instance field, not a static
            // one.
            instance = this;
            //Gets the path of the plugin's data folder
            String pluginFolder = this.getDataFolder().getAbsolutePath();
            //Creates the folder with the pointer
            (new File(pluginFolder)).mkdirs();
            //Below is database configuration
            //Each database is stored in its own file inside pluginFolder
            chatlogger = new DataBase(new File(pluginFolder + File.separator + "chatlogger.txt"));
            //Loads the file into NukeChat.jar server
            chatlogger.load();
            // The logger and channel files share one naming scheme: the data folder, a path
            // separator, and a fixed file name. Each store is loaded right after it is built.
            kicklogger = new DataBase(new File(pluginFolder + File.separator + "kicklogger.txt"));
            kicklogger.load();
            // The global store must be loaded here, before the loop further down reads its values
            // to seed joinedchannel.
            global = new DataBase(new File(pluginFolder + File.separator + "global.data"));
            global.load();
            trade = new DataBase(new File(pluginFolder + File.separator + "trade.data"));
            trade.load();
            helpme = new DataBase(new File(pluginFolder + File.separator + "helpme.data"));
            helpme.load();
            staff = new DataBase(new File(pluginFolder + File.separator + "staff.data"));
            staff.load();
            local = new DataBase(new File(pluginFolder + File.separator + "local.data"));
            local.load();
            vip = new DataBase(new File(pluginFolder + File.separator + "vip.data"));
            vip.load();
            //Below is debug message to tell us that this code is working
            //and that the plugin has been enabled.
            Logger.getLogger("Minecraft").info("[NukeChat] Tamsin's plugin is enabled!");
            //Below is used for other classes to work with NukeChat.jar to find where the other external MC Events take place
            getServer().getPluginManager().registerEvents(new NukeSpam(), this);
            // The five listeners are registered before the command executors and before the colour
            // and Vault setup calls that follow.
            getServer().getPluginManager().registerEvents(new NukeJoinQuitMessage(), this);
            getServer().getPluginManager().registerEvents(new NukeChatLogger(), this);
            getServer().getPluginManager().registerEvents(new NukeFilteration(), this);
            getServer().getPluginManager().registerEvents(new NukeChannelsController(), this);
            //Below is used to execute the commands listed when someone uses that command in MC
            //Each time the name of the command is written, it will tell the server that this code
            //takes place and will run the classes used that has each command
            getCommand("staff").setExecutor(new NukeStaffCommand());
            // Every alias gets its own new executor object. staff, s and st each receive a
            // separate NukeStaffCommand instance.
            getCommand("s").setExecutor(new NukeStaffCommand());
            getCommand("st").setExecutor(new NukeStaffCommand());
            // The local aliases l and local, like the trade aliases t and $, go to separate
            // instances of one class each.
            getCommand("local").setExecutor(new NukeLocalCommand());
            getCommand("l").setExecutor(new NukeLocalCommand());
            getCommand("trade").setExecutor(new NukeTradeCommand());
            getCommand("t").setExecutor(new NukeTradeCommand());
            getCommand("$").setExecutor(new NukeTradeCommand());
            getCommand("helpme").setExecutor(new NukeHelpMeCommand());
            getCommand("h").setExecutor(new NukeHelpMeCommand());
            getCommand("global").setExecutor(new NukeGlobalCommand());
            getCommand("g").setExecutor(new NukeGlobalCommand());
            getCommand("vip").setExecutor(new NukeVIPCommand());
            // message, msg and tell are three names that all lead to a NukeMessageCommand.
            getCommand("message").setExecutor(new NukeMessageCommand());
            getCommand("msg").setExecutor(new NukeMessageCommand());
            getCommand("tell").setExecutor(new NukeMessageCommand());
            getCommand("reply").setExecutor(new NukeReplyMessageCommand());
            getCommand("r").setExecutor(new NukeReplyMessageCommand());
            // say and the three broadcast names are handed to their own executor classes, while
            // onCommand below handles nc, mute, spychat and the channel names it checks.
            getCommand("say").setExecutor(new NukeSayCommand());
            getCommand("broadcast").setExecutor(new NukeBroadcastCommand());
            getCommand("bcast").setExecutor(new NukeBroadcastCommand());
            getCommand("bc").setExecutor(new NukeBroadcastCommand());

            //===================================================================
            //Below is used to initialize methods in this plugin
            setupColor();
            // The return values of setupChat and setupEconomy are ignored. If no provider is
            // registered, the static chat or econ field keeps its previous value, which starts as
            // null.
            setupChat();
            setupEconomy();
            // setupColorCodes appends to colorcodes, which was created a few steps earlier.
            // Calling it before that point would fail on a null list.
            setupColorCodes();
            //Below is used to initialize the default channel a player can have
            joinedchannel = new HashMap();
            // Only names in the global store get an entry. A player saved only in trade or staff
            // has no joinedchannel entry until they run a join command again.
            List<String> globalPlayers = global.getValues();
            Iterator<String> i = globalPlayers.iterator();
            while (i.hasNext()) {
                String playerName = i.next();
                // For example, a global store holding Alex and Sam gives joinedchannel
                // {Alex=global, Sam=global}.
                joinedchannel.put(playerName, "global");
            }
            //Loading up NukeChat.jar with nickname data that exists in config.yml
            Logger.getLogger("Minecraft").info("[NukeChat] Loading nickname data...");
            // A fresh map is filled from config, so nicknames saved by onDisable come back at the
            // next enable.
            nicknamedata = new HashMap();
            // The section is absent in a fresh config, and also when no nickname has ever been
            // saved. In that case the map stays empty.
            if (getConfig().getConfigurationSection("nicknamed-players") != null) {
                // getKeys(false) returns only the direct children, which are the player names
                // stored under the section.
                Set<String> set = getConfig().getConfigurationSection("nicknamed-players").getKeys(false);
                for (String player : set) {
                    String nickname = getConfig().getString("nicknamed-players." + player);
                    nicknamedata.put(player, nickname);
                }
            }
            Logger.getLogger("Minecraft").info("[NukeChat] Nickname data loaded.");
            //===================================================================
            //If vault.jar plugin is not installed, then display the error message below and disable NukeChat.jar
        } else {
            // Without Vault, none of the runtime maps, stores, listeners or executors are set up,
            // and the plugin asks the server to disable it.
            Logger.getLogger("Minecraft").warning("[NukeChat] ==============================");
            Logger.getLogger("Minecraft").warning("[NukeChat] ERROR: NukeChat.jar is disabled");
            Logger.getLogger("Minecraft").warning("[NukeChat] because Vault.jar plugin is not");
            Logger.getLogger("Minecraft").warning("[NukeChat] intalled! Please install for it");
            Logger.getLogger("Minecraft").warning("[NukeChat] to be enabled!");
            Logger.getLogger("Minecraft").warning("[NukeChat] ==============================");
            // Disabling here runs onDisable, which reads nicknamedata. That map is created only in
            // the Vault branch above.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Below is used to execute the commands when taking place when someone uses them in MC
     * @param sender to be used to determine if sender has nukechat.command permission
     * @param cmd to be used to compare with list of commands to determine which command has called this code
     * @param label used for Bukkit system
     * @param args used to determine exactly which action to do for the command
     * @return always true, so Bukkit adds no usage line to the answers given here
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The four command names all lead to the same /nc subcommand handling. A sender without
        // nukechat.command gets no reply at all.
        if (cmd.getName().equalsIgnoreCase("nc") || cmd.getName().equalsIgnoreCase("nukechat") || cmd.getName().equalsIgnoreCase("ch") || cmd.getName().equalsIgnoreCase("chat")) {
            //To determine if this command has permission first
            if (sender.hasPermission("nukechat.command")) {
                //If there isnt anything in the command, display the error message
                if (args.length == 0) {
                    // With no subcommand, the sender is pointed at /nc help.
                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown command. Try /nc help.");
                } else {
                    //Below is used for adding/removing words from the blacklist in config.yml
                    if (args[0].equalsIgnoreCase("blacklist")) {
                        //Checks if arguements exists
                        if (args.length >= 2) {
                            // The add/remove word is in args[1] and the word itself in args[2]. A
                            // sender who lacks the matching add or remove permission gets no
                            // reply.
                            if (args[1].equalsIgnoreCase("add")) {
                                //If sender has permission then add the word into config
                                if (sender.hasPermission("nukechat.addblacklist")) {
                                    //Checks to make sure there is a 3rd part arguement
                                    if (args.length >= 3) {
                                        String swearWord = args[2];
                                        // List.add appends even if the word is already present, so
                                        // adding the same word twice stores it twice.
                                        blacklist.add(swearWord);
                                        //Adds the word from the blacklist arraylist to config.yml
                                        getConfig().set("swear.blacklist", blacklist);
                                        //Saves config file and reloads it
                                        saveConfig();
                                        reloader();
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearWord + " is added to the blacklist.");
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc blacklist add/remove word");
                                    }
                                }
                            } else if (args[1].equalsIgnoreCase("remove")) {
                                if (sender.hasPermission("nukechat.removeblacklist")) {
                                    if (args.length >= 3) {
                                        String swearWord = args[2];
                                        // List.remove(Object) removes only the first equal entry
                                        // and matches case exactly. Removing a word that is not
                                        // present changes nothing, yet the success message is
                                        // still sent.
                                        blacklist.remove(swearWord);
                                        getConfig().set("swear.blacklist", blacklist);
                                        saveConfig();
                                        reloader();
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearWord + " is removed from the blacklist.");
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc blacklist add/remove word");
                                    }
                                }
                            } else {
                                // A second word other than add or remove, such as /nc blacklist
                                // clear, falls through to the generic unknown-command reply.
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown command. Try /nc help.");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc blacklist add/remove word");
                        }


                        //Below is used for adding/removing words from the whitelist in config.yml
                    } else if (args[0].equalsIgnoreCase("whitelist")) {
                        if (args.length >= 2) {
                            // The whitelist branch mirrors the blacklist one: permission per
                            // action, the word in args[2], and saveConfig before reloader.
                            if (args[1].equalsIgnoreCase("add")) {
                                if (sender.hasPermission("nukechat.addwhitelist")) {
                                    if (args.length >= 3) {
                                        String swearWord = args[2];
                                        whitelist.add(swearWord);
                                        getConfig().set("swear.whitelist", whitelist);
                                        saveConfig();
                                        reloader();
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearWord + " is added to the whitelist.");
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc whitelist add/remove word");
                                    }
                                }
                            } else if (args[1].equalsIgnoreCase("remove")) {
                                if (sender.hasPermission("nukechat.removewhitelist")) {
                                    if (args.length >= 3) {
                                        String swearWord = args[2];
                                        // As with the blacklist, only the first exact match is
                                        // removed, and the reply is the same whether or not the
                                        // word was present.
                                        whitelist.remove(swearWord);
                                        getConfig().set("swear.whitelist", whitelist);
                                        saveConfig();
                                        reloader();
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Word " + swearWord + " is removed from the whitelist.");
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc whitelist add/remove word");
                                    }
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown command. Try /nc help.");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc whitelist add/remove word");
                        }


                        //Below is used to display the commands that this plugin has
                    } else if (args[0].equalsIgnoreCase("?") || args[0].equalsIgnoreCase("help")) {
                        // The help text is sent only with nukechat.help. Without it, /nc help
                        // produces no output.
                        if (sender.hasPermission("nukechat.help")) {
                            sender.sendMessage(ChatColor.YELLOW + "====================" + ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]" + ChatColor.YELLOW + "====================");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Whitelist add word: /nc whitelist add word");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Blacklist add word: /nc blacklist add word");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Whitelist remove word: /nc whitelist remove word");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Blacklist remove word: /nc blacklist remove word");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Reload Config.yml: /nc reload");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Help Guide: /nc help");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Plugin Version: /nc version");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Config List: /nc config");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Nickname: /nc nick username newnickname");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Config Set: /nc config code string/boolean/integer");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Join channel: /nc join channelname (staff, local, global, trade, vip, or helpme)");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "Leave channel: /nc leave channelname (staff, local, global, trade, vip, or helpme)");
                        }


                        //Below is used to reload the information stored in config.yml
                    } else if (args[0].equalsIgnoreCase("reload")) {
                        //Below is used to determine if sender has permission to reload config.yml settings
                        if (sender.hasPermission("nukechat.reload")) {
                            //Executes the reloader() method
                            reloader();
                            // reloader rereads every field from disk, so any in-memory config
                            // change that was not saved before this call is discarded.
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Config.yml reloaded!");
                        }
                        //Used to get information of what NukeChat plugin's version is
                    } else if (args[0].equalsIgnoreCase("version")) {
                        //Used to see if sender has permission to execute this code
                        if (sender.hasPermission("nukechat.version")) {
                            // The version reply is fixed text, not read from the plugin
                            // description.
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Version 12.0");
                        }
                        //THE FOLLOWING BELOW IS USED FOR CHANNELS TO JOIN
                        //
                        //This below is used to join the trade channel
                    } else if (args[0].equalsIgnoreCase("trade") || args[0].equalsIgnoreCase("$") || args[0].equalsIgnoreCase("t")) {
                        // This shortcut has the same effect as /nc join trade. The name is added
                        // to the trade store, saved to its file, and recorded as the current
                        // channel.
                        if (sender.hasPermission("nukechat.trade") && sender instanceof Player) {
                            // This branch needs the sender to be a Player. Any other sender, such
                            // as the console, gets no reply, and no store is touched.
                            Player player = (Player) sender;
                            //We then turn the player into a string value
                            String playerName = player.getName();
                            // save follows each add, so a crash after this point still leaves the
                            // trade file holding the name.
                            trade.add(playerName);
                            trade.save();
                            joinedchannel.put(playerName, "trade");
                            //Now we display out a message telling the player they joined the trade channel
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the trade channel!");
                        }

                        //This below is used to join the helpme channel
                    } else if (args[0].equalsIgnoreCase("helpme") || args[0].equalsIgnoreCase("h")) {
                        // The helpme shortcut works like the trade one. The sender must hold
                        // nukechat.helpme and be a Player, or the command does nothing.
                        if (sender.hasPermission("nukechat.helpme") && sender instanceof Player) {
                            Player player = (Player) sender;
                            //We then turn the player into a string value
                            String playerName = player.getName();
                            helpme.add(playerName);
                            helpme.save();
                            joinedchannel.put(playerName, "helpme");
                            //Now we display out a message telling the player they joined the helpme channel
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the helpme channel!");
                        }

                        //This below is used to join the staff channel
                    } else if (args[0].equalsIgnoreCase("staff") || args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("st")) {
                        // The staff shortcut accepts staff, s and st, the same set of aliases
                        // registered for the /staff command.
                        if (sender.hasPermission("nukechat.staff") && sender instanceof Player) {
                            Player player = (Player) sender;
                            String playerName = player.getName();
                            staff.add(playerName);
                            staff.save();
                            joinedchannel.put(playerName, "staff");
                            //Display the joined channel message
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the staff channel!");
                        }

                        //This below is used to join the global channel
                    } else if (args[0].equalsIgnoreCase("global") || args[0].equalsIgnoreCase("g")) {
                        // Joining global adds the player to the global store, which is the store
                        // read at enable to seed default channels.
                        if (sender.hasPermission("nukechat.global") && sender instanceof Player) {
                            Player player = (Player) sender;
                            String playerName = player.getName();
                            global.add(playerName);
                            global.save();
                            joinedchannel.put(playerName, "global");
                            //Display the joined global channel message
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the global channel!");
                        }

                        //This below is used to join the local channel
                    } else if (args[0].equalsIgnoreCase("local") || args[0].equalsIgnoreCase("l")) {
                        // The local shortcut accepts local and l.
                        if (sender.hasPermission("nukechat.local") && sender instanceof Player) {
                            Player player = (Player) sender;
                            String playerName = player.getName();
                            local.add(playerName);
                            local.save();
                            joinedchannel.put(playerName, "local");
                            //Then display the joined local channel message
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the local channel!");
                        }

                        //This below is used to join the vip channel
                    } else if (args[0].equalsIgnoreCase("vip") || args[0].equalsIgnoreCase("v")) {
                        // The vip shortcut accepts vip and v. channelhelp lists only vip, but v is
                        // also accepted here.
                        if (sender.hasPermission("nukechat.vip") && sender instanceof Player) {
                            Player player = (Player) sender;
                            String playerName = player.getName();
                            vip.add(playerName);
                            vip.save();
                            joinedchannel.put(playerName, "vip");
                            //Then display the message
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the VIP channel!");
                        }

                        //Below is used to display the channel help guide
                    } else if (args[0].equalsIgnoreCase("channelhelp")) {
                        //Check for permission if this code works
                        if (sender.hasPermission("nukechat.channelhelp")) {
                            //Display the following information
                            sender.sendMessage(ChatColor.YELLOW + "====================" + ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]" + ChatColor.YELLOW + "====================");
                            // This list of channel names is plain text and is not built from the
                            // branches that actually parse the names.
                            sender.sendMessage(ChatColor.YELLOW + "The channel choices are:");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "staff or s");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "local or l");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "global or g");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "trade or t or $");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "helpme or h");
                            sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "vip");
                        }

                        //Below is used to join the channels
                    } else if (args[0].equalsIgnoreCase("join")) {
                        //To see if there is a channel name (like /nc join trade)
                        if (args.length > 1) {
                            //If staff channel
                            if (args[1].equalsIgnoreCase("staff") || args[1].equalsIgnoreCase("s")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.staff") && sender instanceof Player) {
                                    // /nc join staff accepts staff or s, but not st, unlike the
                                    // staff shortcut handled earlier.
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    // The join branches repeat the shortcut logic: add to the
                                    // store, save, then set joinedchannel. A change to one copy
                                    // needs the same change in the other.
                                    staff.add(playerName);
                                    staff.save();
                                    joinedchannel.put(playerName, "staff");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the staff channel!");
                                }
                                //If local channel
                            } else if (args[1].equalsIgnoreCase("local") || args[1].equalsIgnoreCase("l")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.local") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    local.add(playerName);
                                    local.save();
                                    joinedchannel.put(playerName, "local");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the local channel!");
                                }

                                //If global channel
                            } else if (args[1].equalsIgnoreCase("global") || args[1].equalsIgnoreCase("g")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.global") && sender instanceof Player) {
                                    // Joining global again leaves the store with whatever
                                    // duplicate behaviour DataBase.add has, and the map is simply
                                    // set to global again.
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    global.add(playerName);
                                    global.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the global channel!");
                                }

                                //If helpme channel
                            } else if (args[1].equalsIgnoreCase("helpme") || args[1].equalsIgnoreCase("h")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.helpme") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    helpme.add(playerName);
                                    helpme.save();
                                    joinedchannel.put(playerName, "helpme");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the helpme channel!");
                                }

                                //If trade chanel
                            } else if (args[1].equalsIgnoreCase("trade") || args[1].equalsIgnoreCase("t") || args[1].equalsIgnoreCase("$")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.trade") && sender instanceof Player) {
                                    // The trade name accepts the same three forms here as the
                                    // shortcut: trade, t or $.
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    trade.add(playerName);
                                    trade.save();
                                    joinedchannel.put(playerName, "trade");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the trade channel!");
                                }

                                //If vip channel
                            } else if (args[1].equalsIgnoreCase("vip") || args[1].equalsIgnoreCase("v")) {
                                //Check for permissions
                                if (sender.hasPermission("nukechat.vip") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    vip.add(playerName);
                                    vip.save();
                                    joinedchannel.put(playerName, "vip");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined the VIP channel!");
                                }

                                //If doesn't match anything listed above
                            } else {
                                // A name outside the listed forms gets a pointer to /nc
                                // channelhelp, and nothing is stored.
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown channel name. Try: /nc channelhelp");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc join channelname");
                        }

                        //For leaving channels
                    } else if (args[0].equalsIgnoreCase("leave")) {
                        // Every leave branch removes the name from that channel's store, saves the
                        // file, and then sets joinedchannel to global. Leaving global itself does
                        // the same, so the map says global while the global store no longer holds
                        // the name.
                        if (args.length > 1) {
                            if (args[1].equalsIgnoreCase("staff") || args[1].equalsIgnoreCase("s")) {
                                if (sender.hasPermission("nukechat.staff") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    // Leaving only touches the named store. Any other stores that
                                    // still hold the player are left unchanged.
                                    staff.remove(playerName);
                                    staff.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the staff channel!");
                                }
                            } else if (args[1].equalsIgnoreCase("local") || args[1].equalsIgnoreCase("l")) {
                                if (sender.hasPermission("nukechat.local") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    local.remove(playerName);
                                    local.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the local channel!");
                                }
                            } else if (args[1].equalsIgnoreCase("global") || args[1].equalsIgnoreCase("g")) {
                                if (sender.hasPermission("nukechat.global") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    global.remove(playerName);
                                    global.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the global channel!");
                                }
                            } else if (args[1].equalsIgnoreCase("helpme") || args[1].equalsIgnoreCase("h")) {
                                if (sender.hasPermission("nukechat.helpme") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    helpme.remove(playerName);
                                    helpme.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the helpme channel!");
                                }
                            } else if (args[1].equalsIgnoreCase("trade") || args[1].equalsIgnoreCase("t") || args[1].equalsIgnoreCase("$")) {
                                if (sender.hasPermission("nukechat.trade") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    trade.remove(playerName);
                                    trade.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the trade channel!");
                                }
                            } else if (args[1].equalsIgnoreCase("vip")) {
                                if (sender.hasPermission("nukechat.vip") && sender instanceof Player) {
                                    Player player = (Player) sender;
                                    String playerName = player.getName();
                                    vip.remove(playerName);
                                    vip.save();
                                    joinedchannel.put(playerName, "global");
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have left the VIP channel!");
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown channel name. Try: /nc channelhelp");
                            }

                        } else {
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc leave channelname");
                        }

                        //UP ABOVE THIS LINE ARE THE CODES FOR CHANNELS
                        //BELOW THIS LINE ARE THE CODES FOR CHAT COMMANDS
                        //Below is used to set a players nickname
                    } else if (args[0].equalsIgnoreCase("nick") || args[0].equalsIgnoreCase("nickname")) {
                        //Check for permission
                        if (sender.hasPermission("nukechat.nickname")) {
                            // The nickname form is /nc nick <player> <nickname>. With fewer than
                            // three arguments, the usage line is sent.
                            if (args.length > 1) {
                                if (args.length > 2) {
                                    //Remove a players nickname
                                    if (args[2].equalsIgnoreCase("off")) {
                                        // A third argument of off, in any case, removes the
                                        // nickname instead of setting one, so off itself cannot be
                                        // used as a nickname.
                                        String name = args[1];
                                        // getOfflinePlayer looks the player up by name. The online
                                        // and played-before test that follows is what rejects a
                                        // name never seen on this server.
                                        OfflinePlayer trueornotPlayer = Bukkit.getOfflinePlayer(name);
                                        //To see if the player is online or has played before
                                        if (trueornotPlayer.isOnline() || trueornotPlayer.hasPlayedBefore()) {
                                            // The name used as the key is the one the server
                                            // reports. This can differ in case from what was
                                            // typed, so lookups stay consistent.
                                            String playerName = trueornotPlayer.getName();
                                            // Only the in-memory map changes here. config.yml is
                                            // rewritten from nicknamedata in onDisable.
                                            nicknamedata.remove(playerName);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + "'s nickname is removed!");
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + name + " doesnt exist in the database!");
                                        }
                                    } else {
                                        //Set a players nickname to args[2] nickname
                                        String name = args[1];
                                        String nickname = args[2];
                                        OfflinePlayer trueornotPlayer = Bukkit.getOfflinePlayer(name);
                                        //To see if the player is online or has played before
                                        if (trueornotPlayer.isOnline() || trueornotPlayer.hasPlayedBefore()) {
                                            String playerName = trueornotPlayer.getName();
                                            // The nickname is stored raw. For example, /nc nick
                                            // Steve &cBob stores &cBob under Steve.
                                            nicknamedata.put(playerName, nickname);
                                            // translateAlternateColorCodes turns & codes into
                                            // Minecraft colour codes for this reply only.
                                            // ChatColor.YELLOW is appended afterwards so the
                                            // closing text does not inherit the nickname's colour.
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + "'s nickname is set to " + (ChatColor.translateAlternateColorCodes('&', nickname)) + ChatColor.YELLOW + ".");
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + name + " doesnt exist in the database!");
                                        }
                                    }
                                } else {
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc nick playername nickname");
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc nick playername nickname");
                            }
                        }

                        //Used to view and set config.yml settings up
                    } else if (args[0].equalsIgnoreCase("config")) {
                        // The config subcommand needs nukechat.config. Without it, the sender gets
                        // the generic unknown-command reply, unlike most branches above, which
                        // stay silent.
                        if (sender.hasPermission("nukechat.config")) {
                            if (args.length > 1) {
                                // The listed names are fixed text. Several settings that are read
                                // from config, such as the fine switches and channel colours, have
                                // no setter here.
                                if (args[1].equalsIgnoreCase("list")) {
                                    sender.sendMessage(ChatColor.YELLOW + "====================" + ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]" + ChatColor.YELLOW + "====================");
                                    sender.sendMessage(ChatColor.YELLOW + "Config List (/nc config code boolean/string/value):");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "secondsbetweenmessage number");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "chatformat true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "swearkick true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "swearwarn true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "capskick true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "capswarn true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "capsreducemessage true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "advertisekick true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "advertisewarn true/false");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "swearkickmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "capskickmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "swearwarnmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "capswarnmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "advertisekickmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "advertisewarnmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "joinmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "quitmessage string");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "chatformat string (Please look at config.yml!)");
                                    sender.sendMessage(ChatColor.RED + " - " + ChatColor.YELLOW + "localradius number");


                                } else if (args[1].equalsIgnoreCase("secondsbetweenmessage")) {
                                    if (args.length >= 3) {
                                        // Integer.valueOf throws NumberFormatException on input
                                        // like ten. Because set comes after this call, the config
                                        // is left unchanged when that happens.
                                        int seconds = Integer.valueOf(args[2]);
                                        // The number is stored as given, so zero or a negative
                                        // value is written without any range check.
                                        getConfig().set("spam.seconds-between-message", seconds);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Seconds between messages set to " + String.valueOf(seconds));
                                        saveConfig();
                                        reloader();
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config secondsbetweenmessage number");
                                    }
                                } else if (args[1].equalsIgnoreCase("chatformat")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        // Only true or false, in any case, is accepted. Any other
                                        // word, such as yes, gets the usage line and writes
                                        // nothing.
                                        if (answer.equalsIgnoreCase("true")) {
                                            // Each boolean setter writes one fixed key, sends its
                                            // reply, and then saves and reloads, so the static
                                            // field takes the new value.
                                            getConfig().set("chat-format.chat-format", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Chat-Format set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("chat-format.chat-format", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Chat-Format set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config chatformat true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config chatformat true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("swearkick")) {
                                    // swearkick through advertisewarn all repeat the chatformat
                                    // pattern, each writing a different key.
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("swear.kick-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Kick Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("swear.kick-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Kick Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearkick true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearkick true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("swearwarn")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("swear.warn-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Warn Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("swear.warn-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Warn Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearwarn true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearwarn true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("capskick")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("caps.kick-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Kick Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("caps.kick-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Kick Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capskick true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capskick true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("capswarn")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("caps.warn-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Warn Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("caps.warn-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Warn Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capswarn true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capswarn true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("capsreducemessage")) {
                                    // capsreducemessage writes the caps.reduce-message-player key
                                    // that the load code reads into caps_reduce_message.
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("caps.reduce-message-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Reduce Message Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("caps.reduce-message-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Reduce Message Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capsreducemessage true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capsreducemessage true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("advertisekick")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("advertise.kick-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Kick Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("advertise.kick-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Kick Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisekick true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisekick true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("advertisewarn")) {
                                    if (args.length >= 3) {
                                        String answer = args[2];
                                        if (answer.equalsIgnoreCase("true")) {
                                            getConfig().set("advertise.warn-player", true);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Warn Player set to true!");
                                            saveConfig();
                                            reloader();
                                        } else if (answer.equalsIgnoreCase("false")) {
                                            getConfig().set("advertise.warn-player", false);
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Warn Player set to false!");
                                            saveConfig();
                                            reloader();
                                        } else {
                                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisewarn true/false");
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisewarn true/false");
                                    }
                                } else if (args[1].equalsIgnoreCase("swearkickmessage")) {
                                    if (args.length >= 2) {
                                        // The message is rebuilt from every argument after the key
                                        // name. For example, args {config, swearkickmessage, You,
                                        // swore} gives You swore with a trailing space, and trim
                                        // then removes that space.
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // The text is stored exactly as typed, with any & codes
                                        // left untranslated, and the reply shows it in white.
                                        getConfig().set("swear.kick-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Kick Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        // Returning here stops the usage line below from being
                                        // sent after a successful change.
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearkickmessage message");
                                } else if (args[1].equalsIgnoreCase("capskickmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // capskickmessage uses the same joining loop and writes
                                        // caps.kick-message.
                                        getConfig().set("caps.kick-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Kick Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capskickmessage message");
                                } else if (args[1].equalsIgnoreCase("swearwarnmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // swearwarnmessage writes swear.warn-message. The joined
                                        // text keeps single spaces between words, because the
                                        // command framework has already split the input on
                                        // whitespace.
                                        getConfig().set("swear.warn-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Swear Warn Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config swearwarnmessage message");
                                } else if (args[1].equalsIgnoreCase("capswarnmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // capswarnmessage writes caps.warn-message, following the
                                        // same sequence of set, reply, save, reload and return.
                                        getConfig().set("caps.warn-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Caps Warn Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config capswarnmessage message");
                                } else if (args[1].equalsIgnoreCase("advertisekickmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // advertisekickmessage writes advertise.kick-message.
                                        getConfig().set("advertise.kick-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Kick Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisekickmessage message");
                                } else if (args[1].equalsIgnoreCase("advertisewarnmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // advertisewarnmessage writes advertise.warn-message.
                                        getConfig().set("advertise.warn-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Advertise Warn Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config advertisewarnmessage message");
                                } else if (args[1].equalsIgnoreCase("joinmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // The join text is written to the join/quit-message
                                        // section and read back into join_message by reloader.
                                        getConfig().set("join/quit-message.join-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Join Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config joinmessage message");
                                } else if (args[1].equalsIgnoreCase("quitmessage")) {
                                    if (args.length >= 2) {
                                        String message = "";
                                        for (int i = 2; i < args.length; i++) {
                                            message += args[i] + " ";
                                        }
                                        message = message.trim();
                                        // The quit text is stored the same way as the join text,
                                        // under its own key.
                                        getConfig().set("join/quit-message.quit-message", message);
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Quit Message set to: " + ChatColor.WHITE + message);
                                        saveConfig();
                                        reloader();
                                        return true;
                                    }
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config quitmessage message");
                                } else if (args[1].equalsIgnoreCase("localradius")) {
                                    if (args.length >= 3) {
                                        // A non-number throws here, before set, just as for the
                                        // spam gap. This branch reloads before replying, while the
                                        // other setters reply first, but the stored result is the
                                        // same.
                                        int radius = Integer.valueOf(args[2]);
                                        getConfig().set("channel.local.radius", radius);
                                        saveConfig();
                                        reloader();
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Local radius set to: " + ChatColor.WHITE + String.valueOf(radius));
                                    } else {
                                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /nc config localradius number");
                                    }
                                } else {
                                    // An unknown key after config, such as /nc config colour,
                                    // points the sender to /nc config list.
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown config command. Try /nc config list.");
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown config command. Try /nc config list.");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown command. Try /nc help.");
                        }
                    } else {
                        // Any first argument not matched above ends here with the unknown-command
                        // reply.
                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Unknown command. Try /nc help.");
                    }
                }
            }
        }
        //Below is used to mute/unmute players
        if (cmd.getName().equalsIgnoreCase("mute")) {
            // mute toggles the named player. A sender without nukechat.mute gets no reply.
            if (sender.hasPermission("nukechat.mute")) {
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Usage: /mute playername");
                } else {
                    // The lookup is by the typed name.
                    OfflinePlayer trueornotPlayer = Bukkit.getServer().getOfflinePlayer(args[0]);
                    if (trueornotPlayer != null) {
                        // An online target gets the bypass check and a direct message. An offline
                        // one is handled in the else branch without either.
                        if (trueornotPlayer.isOnline()) {
                            Player player = trueornotPlayer.getPlayer();
                            String playerName = player.getName();
                            // list refers to the same object as mutedlist, so add and remove
                            // change the static list before it is written. reloader then replaces
                            // mutedlist with a new list read from the saved file.
                            List<String> list = mutedlist;
                            // The bypass permission is checked on the target, not on the sender.
                            if (!player.hasPermission("nukechat.bypassmute")) {
                                // Whether the name is already in the list decides the action:
                                // absent means mute, present means unmute. Running /mute Steve
                                // twice therefore mutes and then unmutes.
                                if (!list.contains(playerName)) {
                                    list.add(playerName);
                                    getConfig().set("muted-players", list);
                                    saveConfig();
                                    reloader();
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " is muted.");
                                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have been muted!");
                                } else {
                                    list.remove(playerName);
                                    getConfig().set("muted-players", list);
                                    saveConfig();
                                    reloader();
                                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " is unmuted.");
                                    player.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have been unmuted!");
                                }
                            } else {
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: You cannot mute this person!");
                            }
                        } else {
                            // For an offline player, there is no permission check on the target
                            // and no message is sent to the target.
                            String playerName = trueornotPlayer.getName();
                            List<String> list = mutedlist;
                            if (!list.contains(playerName)) {
                                list.add(playerName);
                                getConfig().set("muted-players", list);
                                saveConfig();
                                reloader();
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " is muted.");
                            } else {
                                list.remove(playerName);
                                getConfig().set("muted-players", list);
                                saveConfig();
                                reloader();
                                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "Player " + playerName + " is unmuted.");
                            }
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: Player " + args[0] + " doesnt exist in the database!");
                    }
                }
            }
            //Below is used to activate/deactivate the chat spy
        } else if (cmd.getName().equalsIgnoreCase("spychat")) {
            // spychat toggles the sender's own name in active_spychatters. It needs both the
            // permission and a Player sender.
            if (sender.hasPermission("nukechat.spychat") && sender instanceof Player) {
                // This branch needs the sender to be a Player; any other sender gets no reply.
                Player player = (Player) sender;
                String playerName = player.getName();
                if (active_spychatters.contains(playerName)) {
                    // The change is written to active-spychat-player-list and saved before
                    // reloader reads it back. Without that save, the toggle would be lost.
                    active_spychatters.remove(playerName);
                    getConfig().set("active-spychat-player-list", active_spychatters);
                    saveConfig();
                    reloader();
                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have deactivated the spychat mode!");
                } else {
                    active_spychatters.add(playerName);
                    getConfig().set("active-spychat-player-list", active_spychatters);
                    saveConfig();
                    reloader();
                    sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have activated the spychat mode!");
                }
            }

            //This below is used to join the staff channel
        } else if (cmd.getName().equalsIgnoreCase("staff") || cmd.getName().equalsIgnoreCase("s") || cmd.getName().equalsIgnoreCase("st")) {
            // This branch handles the /staff, /s and /st command names themselves, as opposed to
            // the /nc subcommands. The reply colours the channel name with the configured staff
            // colour.
            if (sender.hasPermission("nukechat.staff") && sender instanceof Player) {
                Player player = (Player) sender;
                String playerName = player.getName();
                staff.add(playerName);
                staff.save();
                // The store and map updates match those in /nc join staff. Only the reply text
                // differs.
                joinedchannel.put(playerName, "staff");
                //Get staff_color to later get color converting
                String color = staff_color;
                //Display the joined channel message
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + colorconverter.get(color) + "Staff" + ChatColor.YELLOW + " channel!");
            }
            //Below is used to join the local channel
        } else if (cmd.getName().equalsIgnoreCase("local") || cmd.getName().equalsIgnoreCase("l")) {
            // The local command mirrors the staff one, using local_color for the reply.
            if (sender.hasPermission("nukechat.local") && sender instanceof Player) {
                Player player = (Player) sender;
                String playerName = player.getName();
                local.add(playerName);
                local.save();
                joinedchannel.put(playerName, "local");
                //Get local_color to later get color converting
                String color = local_color;
                //Then display the joined local channel message
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + colorconverter.get(color) + "Local" + ChatColor.YELLOW + " channel!");
            }
        } else if (cmd.getName().equalsIgnoreCase("trade") || cmd.getName().equalsIgnoreCase("$") || cmd.getName().equalsIgnoreCase("t")) {
            // The trade command accepts trade, $ and t and colours its reply with trade_color.
            if (sender.hasPermission("nukechat.trade") && sender instanceof Player) {
                Player player = (Player) sender;
                //We then turn the player into a string value
                String playerName = player.getName();
                trade.add(playerName);
                trade.save();
                joinedchannel.put(playerName, "trade");
                //We now need to get the color of the trade_color
                String color = trade_color;
                //Now we display out a message telling the player they joined the trade channel
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + colorconverter.get(color) + "Trade" + ChatColor.YELLOW + " channel!");
            }
        } else if (cmd.getName().equalsIgnoreCase("helpme") || cmd.getName().equalsIgnoreCase("h")) {
            // The helpme command accepts helpme and h and colours its reply with helpme_color.
            if (sender.hasPermission("nukechat.helpme") && sender instanceof Player) {
                Player player = (Player) sender;
                //We then turn the player into a string value
                String playerName = player.getName();
                helpme.add(playerName);
                helpme.save();
                joinedchannel.put(playerName, "helpme");
                //We now need to get the color of the helpme_color
                String color = helpme_color;
                //Now we display out a message telling the player they joined the helpme channel
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + colorconverter.get(color) + "HelpMe" + ChatColor.YELLOW + " channel!");
            }
            //Below is used to join the global channel
        } else if (cmd.getName().equalsIgnoreCase("global") || cmd.getName().equalsIgnoreCase("g")) {
            // The global reply always uses ChatColor.WHITE, because no global colour key is read
            // from config.
            if (sender.hasPermission("nukechat.global") && sender instanceof Player) {
                Player player = (Player) sender;
                String playerName = player.getName();
                global.add(playerName);
                global.save();
                joinedchannel.put(playerName, "global");
                //Display the joined global channel message
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + ChatColor.WHITE + "Global" + ChatColor.YELLOW + " channel!");
            }
            //Below is used to join the vips private channel
        } else if (cmd.getName().equalsIgnoreCase("vip")) {
            // The vip command accepts only vip as its command name and colours its reply with
            // vip_color.
            if (sender.hasPermission("nukechat.vip") && sender instanceof Player) {
                Player player = (Player) sender;
                String playerName = player.getName();
                vip.add(playerName);
                vip.save();
                joinedchannel.put(playerName, "vip");
                //Get vip_color to later get color converting
                String color = vip_color;
                //Then display the message
                sender.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "NukeChat" + ChatColor.RED + "]: " + ChatColor.YELLOW + "You have joined " + colorconverter.get(color) + "VIP" + ChatColor.YELLOW + " channel!");
            }
        }
        // Returning true for every command means Bukkit never adds a usage line. Errors are
        // reported only through the messages sent above.
        return true;
    }

    /**
     * Below is used to setup color configurations that will turn a
     * color string name into a format that is readable.
     */
    public void setupColor() {
        // The keys are the lower-case names that config colour values are expected to use. white
        // maps to WHITE and magic maps to the MAGIC format code.
        colorconverter.put("white", ChatColor.WHITE);
        colorconverter.put("black", ChatColor.BLACK);
        colorconverter.put("darkblue", ChatColor.DARK_BLUE);
        colorconverter.put("darkgreen", ChatColor.DARK_GREEN);
        colorconverter.put("darkaqua", ChatColor.DARK_AQUA);
        colorconverter.put("darkred", ChatColor.DARK_RED);
        colorconverter.put("darkpurple", ChatColor.DARK_PURPLE);
        colorconverter.put("gold", ChatColor.GOLD);
        colorconverter.put("gray", ChatColor.GRAY);
        colorconverter.put("darkgray", ChatColor.DARK_GRAY);
        colorconverter.put("blue", ChatColor.BLUE);
        colorconverter.put("green", ChatColor.GREEN);
        colorconverter.put("aqua", ChatColor.AQUA);
        colorconverter.put("red", ChatColor.RED);
        colorconverter.put("lightpurple", ChatColor.LIGHT_PURPLE);
        colorconverter.put("yellow", ChatColor.YELLOW);
        colorconverter.put("magic", ChatColor.MAGIC);
    }

    /**
     * Below is an array containing color codes
     */
    public void setupColorCodes() {
        // The list holds the & form of the codes, with both lower and upper case letters, for 21
        // entries in all. It is appended to on each call, so a second call would add duplicates.
        colorcodes.add("&1");
        colorcodes.add("&2");
        colorcodes.add("&3");
        colorcodes.add("&4");
        colorcodes.add("&5");
        colorcodes.add("&6");
        colorcodes.add("&7");
        colorcodes.add("&8");
        colorcodes.add("&9");
        colorcodes.add("&a");
        colorcodes.add("&b");
        colorcodes.add("&c");
        colorcodes.add("&d");
        colorcodes.add("&e");
        colorcodes.add("&f");
        colorcodes.add("&A");
        colorcodes.add("&B");
        colorcodes.add("&C");
        colorcodes.add("&D");
        colorcodes.add("&E");
        colorcodes.add("&F");
    }

    /**
     * Below is an arraylist containing colors
     */
    public void setupColorChecker() {
        // The names are matched with equals by every colour check in onEnable and reloader. A
        // config value not in this list is replaced in memory with white.
        colorchecker.add("black");
        colorchecker.add("darkblue");
        colorchecker.add("darkgreen");
        colorchecker.add("darkaqua");
        colorchecker.add("darkred");
        colorchecker.add("darkpurple");
        colorchecker.add("gold");
        colorchecker.add("gray");
        colorchecker.add("darkgray");
        colorchecker.add("blue");
        colorchecker.add("green");
        colorchecker.add("aqua");
        colorchecker.add("red");
        colorchecker.add("lightpurple");
        colorchecker.add("yellow");
        colorchecker.add("magic");
    }

    /**
     * Below is used to reload the config.yml file
     */
    public void reloader() {
        //Below is used to reset the muted-list
        mutedlist = new ArrayList();
        //Below is used to reload the config.yml content
        reloadConfig();
        //Debug message that this code works all the way to here.
        Logger.getLogger("Minecraft").info("[NukeChat] Loading configuration information...");
        //Here we will get all the settings from the config.yml file
        chatFormat = getConfig().getBoolean("chat-format.chat-format");
        // reloader clears mutedlist and calls reloadConfig before this read, so values come from
        // the file on disk. Any in-memory set that was not followed by saveConfig is gone by this
        // point.
        chat_format = getConfig().getString("chat-format.display-chat-format");
        swear_kick = getConfig().getBoolean("swear.kick-player");
        swear_warn = getConfig().getBoolean("swear.warn-player");
        swear_replace_word = getConfig().getBoolean("swear.replace-word-player");
        swear_fine = getConfig().getBoolean("swear.fine-player");
        swear_fine_cost = getConfig().getInt("swear.fine-cost");
        swear_kick_message = getConfig().getString("swear.kick-message");
        swear_warn_message = getConfig().getString("swear.warn-message");
        // blacklist and whitelist become new list objects here. Code still holding the old lists
        // will not see changes made through the new ones.
        blacklist = getConfig().getStringList("swear.blacklist");
        whitelist = getConfig().getStringList("swear.whitelist");
        caps_kick = getConfig().getBoolean("caps.kick-player");
        caps_warn = getConfig().getBoolean("caps.warn-player");
        caps_reduce_message = getConfig().getBoolean("caps.reduce-message-player");
        caps_fine = getConfig().getBoolean("caps.fine-player");
        caps_fine_cost = getConfig().getInt("caps.fine-cost");
        caps_kick_message = getConfig().getString("caps.kick-message");
        caps_warn_message = getConfig().getString("caps.warn-message");
        advertise_kick = getConfig().getBoolean("advertise.kick-player");
        advertise_warn = getConfig().getBoolean("advertise.warn-player");
        advertise_fine = getConfig().getBoolean("advertise.fine-player");
        advertise_fine_cost = getConfig().getInt("advertise.fine-cost");
        advertise_kick_message = getConfig().getString("advertise.kick-message");
        advertise_warn_message = getConfig().getString("advertise.warn-message");
        replace_periods_player = getConfig().getBoolean("URL.replace-periods-player");
        seconds_between_message = getConfig().getInt("spam.seconds-between-message");
        spam_kick_message = getConfig().getString("spam.kick-message");
        join_message = getConfig().getString("join/quit-message.join-message");
        quit_message = getConfig().getString("join/quit-message.quit-message");
        remove_join_message = getConfig().getBoolean("join/quit-message.remove-join-message");
        remove_quit_message = getConfig().getBoolean("join/quit-message.remove-quit-message");
        channel_format = getConfig().getString("channel.chat-channel-format");

        // The colour checks are the same ones onEnable runs, with the same in-memory fallback to
        // white.
        helpme_color = getConfig().getString("channel.helpme.color");
        if (!colorchecker.contains(helpme_color)) {
            getConfig().set("channel.helpme.color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.helpme.color' is set wrong! Setting it to white...");
        }
        helpme_active_worlds = getConfig().getStringList("channel.helpme.active-worlds");

        trade_color = getConfig().getString("channel.trade.color");
        if (!colorchecker.contains(trade_color)) {
            getConfig().set("channel.trade.color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.trade.color' is set wrong! Setting it to white...");
        }
        trade_active_worlds = getConfig().getStringList("channel.trade.active-worlds");

        staff_color = getConfig().getString("channel.staff.color");
        if (!colorchecker.contains(staff_color)) {
            getConfig().set("channel.staff.color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.staff.color' is set wrong! Setting it to white...");
        }
        staff_active_worlds = getConfig().getStringList("channel.staff.active-worlds");

        local_color = getConfig().getString("channel.local.color");
        if (!colorchecker.contains(local_color)) {
            getConfig().set("channel.local.color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.local.color' is set wrong! Setting it to white...");
        }
        local_active_worlds = getConfig().getStringList("channel.local.active-worlds");
        global_active_worlds = getConfig().getStringList("channel.global.active-worlds");

        vip_color = getConfig().getString("channel.vip.color");
        if (!colorchecker.contains(vip_color)) {
            getConfig().set("channel.vip.color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'channel.vip.color' is set wrong! Setting it to white...");
        }
        vip_active_worlds = getConfig().getStringList("channel.vip.active-worlds");

        // A changed radius takes effect here, right after /nc config localradius saves it.
        localradius = getConfig().getInt("channel.local.radius");
        private_message_color = getConfig().getString("other.private-message-color");
        if (!colorchecker.contains(private_message_color)) {
            getConfig().set("other.private-message-color", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.private-message-color' is set wrong! Setting it to white...");
        }
        custom_broadcast_title = getConfig().getString("other.custom-broadcast-title");
        nickname_color_symbol = getConfig().getString("other.nickname-color-symbol");
        if (!colorchecker.contains(nickname_color_symbol)) {
            getConfig().set("other.nickname-color-symbol", "white");
            Logger.getLogger("Minecraft").info("[NukeChat] Color name in 'other.nickname-color-symbol' is set wrong! Setting it to white...");
        }

        blocked_color_codes = getConfig().getStringList("blocked-color-codes");
        // mutedlist is replaced by a new list read from muted-players. A local variable pointing
        // at the old list, like the one in the mute branch, keeps pointing at the old object.
        mutedlist = (ArrayList) getConfig().getStringList("muted-players");
        // active_spychatters is re-read, so a spychat toggle becomes visible to other classes only
        // once this line has run.
        active_spychatters = getConfig().getStringList("active-spychat-player-list");
        //Debug message that this code works all the way to here.
        Logger.getLogger("Minecraft").info("[NukeChat] Configuration information loaded!");
    }

    /**
     * Below is used to hook into Vault's chat service through the Bukkit server.
     * @return true if a chat provider was found
     */
    private boolean setupChat() {
        // getRegistration returns null when no plugin has registered a Chat service, for example
        // when Vault is installed without a chat provider.
        RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager().getRegistration(Chat.class);
        if (rsp == null) {
            return false;
        }
        chat = rsp.getProvider();
        // The result is true only when a provider object was actually returned.
        return chat != null;
    }

    /**
     * Hooks Vault's economy service into econ. It returns false when Vault is missing, when no
     * Economy service is registered, or when the provider is null.
     */
    private boolean setupEconomy() {
        // onEnable calls this only inside the Vault branch, so this check passes on that path.
        if (this.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = this.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        // econ is written only on success. On any failure it keeps its earlier value, which is
        // null on first load.
        econ = rsp.getProvider();
        return econ != null;
    }
}
