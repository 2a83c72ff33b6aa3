/*
 * Handles /disenchant for players and exposes openFor so other code can open the same menu, while
 * the console gets the shared players-only message. openFor checks the main-hand item in order: an
 * empty hand and an item with no enchantments each get a configured message. Only an item that
 * passes both checks reaches the GUI manager's disenchant menu.
 */
package org.mirotro.lovelyenchant.commands;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.util.Enchantments;

/**
 * /disenchant opens the disenchant menu for the held item.
 */
public class DisenchantCommand implements CommandExecutor {

    private final LovelyEnchant plugin;

    public DisenchantCommand(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(LovelyEnchantCommand.PLAYERS_ONLY);
            return true;
        }
        openFor(player);
        return true;
    }

    /**
     * Also used by the grindstone, so both open the menu the same way.
     */
    public void openFor(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        // An empty main hand reports AIR, so this is tested before any enchantment lookup.
        if (item.getType() == Material.AIR) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_item_in_hand"));
            return;
        }
        // hasEnchantments reads the stored enchantments of an enchanted book and the item's own
        // enchantments otherwise, so a book with stored enchantments is accepted.
        if (!Enchantments.hasEnchantments(item)) {
            player.sendMessage(plugin.getConfigManager().getMessage("item_not_disenchantable"));
            return;
        }
        plugin.getGuiManager().openDisenchantGUI(player, item);
    }
}
