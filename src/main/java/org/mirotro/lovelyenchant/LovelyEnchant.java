/*
 * Plugin entry point that builds the managers in order on enable, registers commands and
 * listeners, and on disable closes any of the plugin's GUIs still open before cancelling tasks and
 * dropping every manager reference. Other classes reach the managers through the getters or the
 * static getInstance. Those return null before enable and after disable, and when economy setup
 * fails everything after the economy manager stays null.
 */
package org.mirotro.lovelyenchant;

import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.mirotro.lovelyenchant.commands.DisenchantCommand;
import org.mirotro.lovelyenchant.commands.EnchantShopAdminCommand;
import org.mirotro.lovelyenchant.commands.EnchanterCommand;
import org.mirotro.lovelyenchant.commands.LovelyEnchantCommand;
import org.mirotro.lovelyenchant.config.ConfigManager;
import org.mirotro.lovelyenchant.config.PluginConfig;
import org.mirotro.lovelyenchant.economy.EconomyManager;
import org.mirotro.lovelyenchant.gui.AdminDialogManager;
import org.mirotro.lovelyenchant.gui.GUIManager;
import org.mirotro.lovelyenchant.listeners.EnchantingTableListener;
import org.mirotro.lovelyenchant.listeners.GUIListener;

public final class LovelyEnchant extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable.
     */
    private static LovelyEnchant instance;
    private ConfigManager configManager;
    private EconomyManager economyManager;
    private GUIManager guiManager;
    private AdminDialogManager adminDialogManager;

    @Override
    public void onEnable() {
        instance = this;

        configManager = new ConfigManager(this);
        configManager.loadConfig();

        economyManager = new EconomyManager(this);
        // Returning here leaves no GUI managers, commands or listeners. disablePlugin runs
        // onDisable against this partly built state, which its null checks allow for.
        if (!economyManager.setupEconomy()) {
            getLogger().severe("Không tìm thấy Vault hoặc plugin kinh tế tương thích. Đang tắt LovelyEnchant.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        guiManager = new GUIManager(this);
        adminDialogManager = new AdminDialogManager(this);

        registerCommands();
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new EnchantingTableListener(this), this);

        getLogger().info("LovelyEnchant đã bật thành công.");
    }

    @Override
    public void onDisable() {
        // Runs first, while configManager and adminDialogManager are still set, because title
        // matching needs them.
        closeManagedInventories();
        // Cancelling tasks stops any gamble reel before its outcome runs, so those items are left
        // unchanged, and drops any pending delayed closes.
        getServer().getScheduler().cancelTasks(this);
        HandlerList.unregisterAll(this);
        getServer().getServicesManager().unregisterAll(this);
        getServer().getMessenger().unregisterIncomingPluginChannel(this);
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);

        configManager = null;
        economyManager = null;
        guiManager = null;
        adminDialogManager = null;
        instance = null;

        getLogger().info("LovelyEnchant đã tắt.");
    }

    /**
     * Reloads into the same ConfigManager; no other manager is rebuilt.
     */
    public void reloadPluginConfig() {
        getLogger().info("Đang tải lại cấu hình...");
        configManager.loadConfig();
    }

    private void closeManagedInventories() {
        // With no loaded config the GUI titles cannot be built, so nothing is closed.
        if (configManager == null || configManager.getConfig() == null) return;

        for (Player player : getServer().getOnlinePlayers()) {
            String title = player.getOpenInventory().getTitle();
            // Only the plugin's own GUIs are closed; other open inventories are left alone.
            if (!isManagedInventoryTitle(title)) continue;

            Inventory top = player.getOpenInventory().getTopInventory();
            // Of the managed GUIs, only the disenchant GUI has its slot-13 item handed back here.
            if (title.equals(configManager.color(configManager.getConfig().disenchantGUITitle))) {
                returnDisenchantItem(player, top);
            }
            player.closeInventory();
        }
    }

    /**
     * Titles are compared after colour translation, with the same fixed gamble and demo titles that
     * GUIManager opens those GUIs with.
     */
    private boolean isManagedInventoryTitle(String title) {
        PluginConfig config = configManager.getConfig();
        return title.equals(configManager.color(config.mainMenuTitle))
                || title.equals(configManager.color(config.enchantSelectTitle))
                || title.equals(configManager.color(config.levelSelectTitle))
                || title.equals(configManager.color(config.disenchantGUITitle))
                || title.equals(configManager.color(GUIManager.GAMBLE_TITLE))
                || title.equals(configManager.color(GUIManager.LAYOUT_DEMO_TITLE))
                || (adminDialogManager != null && adminDialogManager.isAdminInventoryTitle(title));
    }

    private void returnDisenchantItem(Player player, Inventory inventory) {
        ItemStack item = inventory.getItem(13);
        // An empty slot gives nothing to return.
        if (item == null || item.getType() == Material.AIR) return;

        // addItem returns whatever did not fit, and those stacks are dropped at the player's feet
        // so the item is not lost.
        HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
        leftovers.values().forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
        // Emptied afterwards, so the slot no longer holds the returned item when the inventory is
        // closed.
        inventory.setItem(13, new ItemStack(Material.AIR));
    }

    private void registerCommands() {
        LovelyEnchantCommand lovelyEnchantCommand = new LovelyEnchantCommand(this);
        // Fails fast with a named NullPointerException if plugin.yml does not declare the command.
        PluginCommand eshopCommand = Objects.requireNonNull(getCommand("eshop"), "eshop command missing from plugin.yml");
        eshopCommand.setExecutor(lovelyEnchantCommand);
        eshopCommand.setTabCompleter(lovelyEnchantCommand);

        EnchantShopAdminCommand eshopAdminCommand = new EnchantShopAdminCommand(this);
        PluginCommand eshopAdmin = Objects.requireNonNull(getCommand("eshopadmin"), "eshopadmin command missing from plugin.yml");
        eshopAdmin.setExecutor(eshopAdminCommand);
        eshopAdmin.setTabCompleter(eshopAdminCommand);

        DisenchantCommand disenchantCommand = new DisenchantCommand(this);
        PluginCommand disenchant = Objects.requireNonNull(getCommand("disenchant"), "disenchant command missing from plugin.yml");
        // The disenchant command gets an executor but no tab completer.
        disenchant.setExecutor(disenchantCommand);

        EnchanterCommand enchanterCommand = new EnchanterCommand(this);
        PluginCommand enchanter = Objects.requireNonNull(getCommand("enchanter"), "enchanter command missing from plugin.yml");
        enchanter.setExecutor(enchanterCommand);
        enchanter.setTabCompleter(enchanterCommand);
    }

    /**
     * Null before onEnable and after onDisable.
     */
    public static LovelyEnchant getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public AdminDialogManager getAdminDialogManager() {
        return adminDialogManager;
    }
}
