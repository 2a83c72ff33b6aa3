/*
 * Handles /eshopadmin: only a player with the admin permission gets the main admin dialog from the
 * admin dialog manager. The console receives the players-only message and other players the
 * configured no_permission message. Arguments are ignored, and tab completion always offers
 * nothing.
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
 * /eshopadmin opens the admin dialog. It takes no arguments.
 */
public class EnchantShopAdminCommand implements CommandExecutor, TabCompleter {

    private final LovelyEnchant plugin;

    public EnchantShopAdminCommand(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(LovelyEnchantCommand.PLAYERS_ONLY);
            return true;
        }
        // The player check comes first, so the console never reaches this permission check.
        if (!Permissions.isAdmin(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return true;
        }
        plugin.getAdminDialogManager().openMain(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
