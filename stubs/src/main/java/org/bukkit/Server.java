// Stand-in for the Paper server (org.bukkit.Server): online players, one world, plugin commands
// from plugin.yml, permission defaults, events, services and the tick scheduler. Everything a
// player would see goes to one printer.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final Consumer<String> printer;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(Consumer<String> printer) {
        this.printer = printer;
    }

    public void print(String line) {
        printer.accept(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase());
        // This stub matches case exactly, unlike Bukkit's getPlayerExact, which ignores case:
        // after join("Steve"), getPlayerExact("steve") finds that player under key "steve", sees
        // that "Steve" differs from "steve", and returns null.
        return player != null && player.getName().equals(name) ? player : null;
    }

    public Player join(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name, world));
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    /** A plugin.yml default: true, false, op or "not op". Nodes without one default to op. */
    public void setPermissionDefault(String node, String value) {
        permissionDefaults.put(node, value);
    }

    public boolean defaultPermission(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            // Only "not op" and "!op" negate here; Bukkit also reads spellings such as "notop" or
            // "!operator", which fall to op in this stub.
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /** Runs a command line such as "/eshop reload" for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions offered for the last word of the line, which may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
