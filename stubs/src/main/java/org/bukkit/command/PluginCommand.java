// Stand-in for the Paper server's org.bukkit.command.PluginCommand: a plugin.yml command. The
// permission is checked before the executor runs; an executor that returns false shows the usage.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, String permission, Plugin owner) {
        super(name, usage, permission);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        // With the owner disabled, Bukkit throws CommandException instead of sending a message.
        // With no executor set, Bukkit runs the owning plugin, while this stub reports the plugin
        // as disabled.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Plugin " + owner.getName() + " is disabled; /" + label + " cannot run.");
        } else if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command.");
        } else if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owner.isEnabled() || tabCompleter == null) {
            return List.of();
        }
        List<String> completions = tabCompleter.onTabComplete(sender, this, alias, args);
        // When there is no completer or it returns null, Bukkit offers matching online player
        // names; this stub gives an empty list.
        return completions == null ? List.of() : completions;
    }
}
