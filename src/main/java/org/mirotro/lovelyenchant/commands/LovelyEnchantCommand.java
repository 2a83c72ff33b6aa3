/*
 * Handles /eshop. A first argument of "reload", in any case, reloads the plugin config for admins
 * from either a player or the console; anything else opens the main menu for a player. The reload
 * branch is checked before the player check, which is why the console can reload but cannot open
 * the menu. Tab completion offers "reload" only to admins whose typed first argument is a prefix
 * of it.
 */
package org.mirotro.lovelyenchant.commands;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.util.Permissions;

/**
 * /eshop opens the main menu; /eshop reload reloads config.json for admins.
 */
public class LovelyEnchantCommand implements CommandExecutor, TabCompleter {

    /**
     * Sent when the console uses a command that needs a player.
     */
    public static final String PLAYERS_ONLY = "Lệnh này chỉ dành cho người chơi.";

    private final LovelyEnchant plugin;

    public LovelyEnchantCommand(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!Permissions.isAdmin(sender)) {
                sender.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
                return true;
            }
            // The reply is fetched after the reload, so it comes from the freshly loaded messages.
            plugin.reloadPluginConfig();
            sender.sendMessage(plugin.getConfigManager().getMessage("config_reloaded"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(PLAYERS_ONLY);
            return true;
        }
        plugin.getGuiManager().openMainMenu(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && Permissions.isAdmin(sender) && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }
}
