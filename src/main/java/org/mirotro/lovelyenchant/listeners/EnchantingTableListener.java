/*
 * Replaces right-clicks on an enchanting table or grindstone with the plugin's own menus. Each
 * block has its own config switch, read on every click, so a change takes effect at once. The
 * listener keeps its own DisenchantCommand, so the grindstone path gives the same held-item checks
 * and messages as /disenchant.
 */
package org.mirotro.lovelyenchant.listeners;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.commands.DisenchantCommand;
import org.mirotro.lovelyenchant.config.PluginConfig;

/**
 * While switched on in config.json, an enchanting table opens the /eshop menu and a grindstone the
 * /disenchant menu in place of the vanilla screens.
 */
public class EnchantingTableListener implements Listener {

    private final LovelyEnchant plugin;
    private final DisenchantCommand disenchantCommand;

    public EnchantingTableListener(LovelyEnchant plugin) {
        this.plugin = plugin;
        this.disenchantCommand = new DisenchantCommand(plugin);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand right-clicks on a block pass; the off-hand event for the same click is
        // skipped, so a menu opens only once.
        if (event.getHand() != EquipmentSlot.HAND || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }

        PluginConfig config = plugin.getConfigManager().getConfig();
        Material type = event.getClickedBlock().getType();
        if (type == Material.ENCHANTING_TABLE && config.autoOpenEnchantingTable) {
            // Cancelling stops the vanilla screen from opening in place of the plugin menu.
            event.setCancelled(true);
            plugin.getGuiManager().openMainMenu(event.getPlayer());
        } else if (type == Material.GRINDSTONE && config.autoOpenGrindstone) {
            event.setCancelled(true);
            disenchantCommand.openFor(event.getPlayer());
        }
    }
}
