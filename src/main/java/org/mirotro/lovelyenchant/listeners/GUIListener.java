/*
 * Routes clicks and closes for the plugin's menus by comparing the open view's title with the
 * configured titles after colour translation, then acting on the persistent-data tags carried by
 * the clicked item. The main menu either opens the enchantment list or starts a Gambler on the
 * held item. The enchantment list opens a level picker, and a level click validates, charges and
 * enchants the held item or turns one plain book into an enchanted book. The disenchant view
 * strips an enchantment from the item in slot 13 and refunds part of its cost, and closing that
 * view hands the item back.
 */
package org.mirotro.lovelyenchant.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.mirotro.lovelyenchant.Gambler;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.config.PluginConfig;
import org.mirotro.lovelyenchant.gui.GUIManager;
import org.mirotro.lovelyenchant.util.Enchantments;
import org.mirotro.lovelyenchant.util.Permissions;
import org.mirotro.lovelyenchant.util.Sounds;

public class GUIListener implements Listener {
    /**
     * The only shared state; config, GUI tag keys, economy and admin dialogs are all fetched
     * through it on each event rather than cached here.
     */
    private final LovelyEnchant plugin;

    public GUIListener(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Titles are rebuilt on every click and matched by exact string equality, so a view whose
        // title differs from the coloured config value in any character falls through untouched.
        String title = event.getView().getTitle();
        String mainMenuTitle = color(plugin.getConfigManager().getConfig().mainMenuTitle);
        String enchantSelectTitle = color(plugin.getConfigManager().getConfig().enchantSelectTitle);
        String levelSelectTitle = color(plugin.getConfigManager().getConfig().levelSelectTitle);
        String disenchantTitle = color(plugin.getConfigManager().getConfig().disenchantGUITitle);
        String gamblingTitle = color(GUIManager.GAMBLE_TITLE);
        String layoutDemoTitle = color(GUIManager.LAYOUT_DEMO_TITLE);

        // Admin views are tested first, so an admin title that equals a player menu title goes to
        // the admin manager. The click is cancelled before delegating, so items stay put whatever
        // the handler does.
        if (plugin.getAdminDialogManager().isAdminInventoryTitle(title)) {
            event.setCancelled(true);
            plugin.getAdminDialogManager().handleInventoryClick(player, event);
            return;
        }

        // Gamble and layout-demo views are display-only; clicks are cancelled and nothing else
        // happens.
        if (title.equals(gamblingTitle) || title.equals(layoutDemoTitle)) {
            event.setCancelled(true);
            return;
        }

        if (title.equals(mainMenuTitle)) {
            event.setCancelled(true);
            handleMainMenuClick(player, event.getCurrentItem());
            return;
        }

        // Shop list + level selection
        if (title.equals(enchantSelectTitle) || title.equals(levelSelectTitle)) {
            event.setCancelled(true);
            // The flag tells the two views apart; if both titles are configured identically, the
            // first comparison always wins and level clicks are treated as enchantment picks.
            handleEnchantShopClick(player, event.getCurrentItem(), title.equals(enchantSelectTitle));
            return;
        }

        // The title check covers the whole view, so clicks on the player's own inventory rows are
        // cancelled too.
        if (title.equals(disenchantTitle)) {
            event.setCancelled(true);
            handleDisenchantClick(event, player);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        String disenchantTitle = color(plugin.getConfigManager().getConfig().disenchantGUITitle);

        if (!event.getView().getTitle().equals(disenchantTitle)) {
            return;
        }

        // Slot 13 holds the item placed for disenchanting; give it back on close
        ItemStack item = event.getInventory().getItem(13);
        // An empty slot means nothing was placed, so there is nothing to give back.
        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        // addItem returns whatever did not fit, keyed by argument index; those stacks are dropped
        // at the player's feet so the item is not lost when the inventory is full.
        HashMap<Integer, ItemStack> leftovers = event.getPlayer().getInventory().addItem(item);
        leftovers.values().forEach(leftover -> event.getPlayer().getWorld()
                .dropItemNaturally(event.getPlayer().getLocation(), leftover));
        // Clearing the slot after handing the item back leaves the top inventory without a second
        // copy of it.
        event.getInventory().setItem(13, new ItemStack(Material.AIR));
    }

    private void handleMainMenuClick(Player player, ItemStack clickedItem) {
        PersistentDataContainer data = getData(clickedItem);

        // Clicks on untagged items, such as fillers or empty slots, are ignored.
        if (data == null || !data.has(plugin.getGuiManager().getMenuActionKey(), PersistentDataType.STRING)) {
            return;
        }

        String action = data.get(plugin.getGuiManager().getMenuActionKey(), PersistentDataType.STRING);
        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        // Checked before the action is read, so both actions need something in the main hand; an
        // unknown action string with a held item does nothing.
        if (itemInHand.getType() == Material.AIR) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_item_in_hand"));
            player.closeInventory();
            return;
        }

        if ("enchant".equals(action)) {
            // Only a plain BOOK is blocked here; any other held item goes on to the enchantment
            // list.
            if (itemInHand.getType() == Material.BOOK && !plugin.getConfigManager().getConfig().enchantedBooksEnabled) {
                player.sendMessage(plugin.getConfigManager().getMessage("books_disabled"));
                player.closeInventory();
                Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1f, 1f);
                return;
            }

            // Curses are never offered; the rest are narrowed by whether Enchantments allows them
            // on the held item under the current config.
            List<Enchantment> enchantments = Enchantments.all().stream()
                    .filter(enchantment -> !enchantment.isCursed())
                    .filter(enchantment -> Enchantments.canOfferForItem(itemInHand, enchantment, plugin.getConfigManager().getConfig()))
                    .toList();
            plugin.getGuiManager().openEnchantSelectionGUI(player, enchantments);
            return;
        }

        if ("gamble".equals(action)) {
            // Gambling needs an item that already has enchantments; the live held stack is passed
            // to Gambler.
            if (!Enchantments.hasEnchantments(itemInHand)) {
                player.sendMessage(plugin.getConfigManager().getMessage("gamble_no_enchants"));
                player.closeInventory();
                Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1f, 1f);
                return;
            }

            new Gambler(plugin, player, itemInHand).start();
        }
    }

    private void handleEnchantShopClick(Player player, ItemStack clickedItem, boolean selectingEnchantment) {
        PersistentDataContainer data = getData(clickedItem);
        // Null means the slot was empty or the item had no meta, so it cannot be a tagged button.
        if (data == null) {
            return;
        }

        if (selectingEnchantment) {
            handleEnchantSelection(player, data);
        } else {
            handleLevelSelection(player, data);
        }
    }

    private void handleDisenchantClick(InventoryClickEvent event, Player player) {
        Inventory topInventory = event.getView().getTopInventory();
        // Slot 13 of the top inventory holds the item being stripped; the clicked button only
        // names which enchantment to remove.
        ItemStack itemToDisenchant = topInventory.getItem(13);

        PersistentDataContainer data = getData(event.getCurrentItem());
        if (itemToDisenchant == null || itemToDisenchant.getType() == Material.AIR || data == null) {
            return;
        }

        if (!data.has(plugin.getGuiManager().getDisenchantKey(), PersistentDataType.STRING)) {
            return;
        }

        Enchantment enchantment = Enchantments.find(data.get(plugin.getGuiManager().getDisenchantKey(), PersistentDataType.STRING));
        if (enchantment == null) {
            return;
        }

        int level = Enchantments.getLevel(itemToDisenchant, enchantment);
        // A level of zero or less means the item does not carry that enchantment, so nothing is
        // removed or refunded.
        if (level <= 0) {
            return;
        }

        double originalCost = plugin.getConfigManager().getEnchantmentCost(enchantment, level);
        // The refund is a percentage of the configured cost at the item's current level, e.g. a
        // cost of 200 with a percentage of 50 gives 200 × 0.5 = 100.
        double refundAmount = originalCost * (plugin.getConfigManager().getConfig().disenchantRefundPercentage / 100.0);

        // The enchantment is removed from the stack in slot 13 in place, before the money is
        // deposited.
        Enchantments.removeEnchantment(itemToDisenchant, enchantment);
        plugin.getEconomyManager().depositMoney(player, refundAmount);

        player.sendMessage(plugin.getConfigManager().getMessage("disenchant_success")
                .replace("{enchant}", Enchantments.formatName(enchantment))
                .replace("{level}", String.valueOf(level))
                .replace("{refund}", plugin.getEconomyManager().format(refundAmount)));

        Sounds.play(plugin, player, plugin.getConfigManager().getConfig().successSound, 1f, 1f);
        // The view is rebuilt after the removal, so it is built from the item's new enchantments.
        plugin.getGuiManager().updateDisenchantGUI(topInventory, player);
    }

    private void handleEnchantSelection(Player player, PersistentDataContainer data) {
        if (!data.has(plugin.getGuiManager().getEnchantKey(), PersistentDataType.STRING)) {
            return;
        }

        // An unrecognised enchantment name makes find return null, and the click is ignored.
        Enchantment enchantment = Enchantments.find(data.get(plugin.getGuiManager().getEnchantKey(), PersistentDataType.STRING));
        if (enchantment != null) {
            plugin.getGuiManager().openLevelSelectionGUI(player, enchantment);
        }
    }

    private void handleLevelSelection(Player player, PersistentDataContainer data) {
        // A level button must carry both the enchantment name and an integer level; missing either
        // makes the click a no-op.
        if (!data.has(plugin.getGuiManager().getEnchantKey(), PersistentDataType.STRING)
                || !data.has(plugin.getGuiManager().getLevelKey(), PersistentDataType.INTEGER)) {
            return;
        }

        Enchantment enchantment = Enchantments.find(data.get(plugin.getGuiManager().getEnchantKey(), PersistentDataType.STRING));
        Integer level = data.get(plugin.getGuiManager().getLevelKey(), PersistentDataType.INTEGER);

        if (enchantment == null || level == null) {
            return;
        }

        // The permission check uses the key's path part, e.g. "sharpness" from
        // minecraft:sharpness, and applies only when per-enchant permissions are on.
        if (plugin.getConfigManager().getConfig().perEnchantPermissions && !Permissions.canBuy(player, enchantment.getKey().getKey())) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_enchant_permission"));
            Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1f, 1f);
            player.closeInventory();
            return;
        }

        // The menu closes before any purchase, so the held item is read now, not as it was when
        // the menu opened.
        player.closeInventory();

        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        // A plain BOOK becomes a separate enchanted book; any other non-air item is enchanted
        // directly.
        if (itemInHand.getType() == Material.BOOK) {
            if (!plugin.getConfigManager().getConfig().enchantedBooksEnabled) {
                player.sendMessage(plugin.getConfigManager().getMessage("books_disabled"));
                Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1f, 1f);
                return;
            }

            handleBookPurchase(player, enchantment, level);
        } else if (itemInHand.getType() != Material.AIR) {
            handleItemPurchase(player, itemInHand, enchantment, level);
        } else {
            player.sendMessage(plugin.getConfigManager().getMessage("no_item_in_hand"));
        }
    }

    private void handleItemPurchase(Player player, ItemStack itemToEnchant, Enchantment enchantment, int level) {
        if (!validatePurchase(player, itemToEnchant, enchantment, level)) {
            return;
        }

        // The false flag selects the item price; the book path passes true.
        double cost = plugin.getConfigManager().getPurchaseCost(enchantment, level, false);
        if (!checkMoneyAndPlaySound(player, cost)) {
            return;
        }

        // The enchantment is applied only when the withdrawal reports success; a failed withdrawal
        // after the balance check ends without a message.
        if (plugin.getEconomyManager().withdrawMoney(player, cost)) {
            Enchantments.addValidatedEnchantment(itemToEnchant, enchantment, level, plugin.getConfigManager().getConfig());
            sendSuccessMessage(player, enchantment, level, cost);
            Sounds.play(plugin, player, plugin.getConfigManager().getConfig().successSound, 1f, 1f);
        }
    }

    private void handleBookPurchase(Player player, Enchantment enchantment, int level) {
        // The held stack is read again here; the enchanted book replaces one book from it.
        ItemStack bookStack = player.getInventory().getItemInMainHand();

        if (!validatePurchase(player, bookStack, enchantment, level)) {
            return;
        }

        double cost = plugin.getConfigManager().getPurchaseCost(enchantment, level, true);
        if (!checkMoneyAndPlaySound(player, cost)) {
            return;
        }

        if (!plugin.getEconomyManager().withdrawMoney(player, cost)) {
            return;
        }

        ItemStack enchantedBook = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = enchantedBook.getItemMeta();

        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            // Passing true as the last argument ignores vanilla level limits, so the configured
            // level is stored as given.
            storageMeta.addStoredEnchant(enchantment, level, true);
            enchantedBook.setItemMeta(storageMeta);
        }

        // Takes one book from the held stack; a stack of 1 drops to 0 and becomes empty.
        bookStack.setAmount(bookStack.getAmount() - 1);

        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(enchantedBook);
        // A new enchanted book that does not fit is dropped at the player's location, and the
        // player is told their inventory was full.
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
            player.sendMessage(plugin.getConfigManager().getMessage("inventory_full"));
        }

        sendSuccessMessage(player, enchantment, level, cost);
        Sounds.play(plugin, player, plugin.getConfigManager().getConfig().successSound, 1f, 1f);
    }

    /**
     * Checks run in a fixed order (empty item, curse, applicability, anvil limit); the first
     * failure sends its message, plays the fail sound and returns false.
     */
    private boolean validatePurchase(Player player, ItemStack item, Enchantment enchantment, int level) {
        PluginConfig config = plugin.getConfigManager().getConfig();

        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_item_in_hand"));
            Sounds.play(plugin, player, config.failSound, 1f, 1f);
            return false;
        }

        if (enchantment.isCursed()) {
            player.sendMessage(plugin.getConfigManager().getMessage("item_not_enchantable"));
            Sounds.play(plugin, player, config.failSound, 1f, 1f);
            return false;
        }

        if (!Enchantments.canApplyAtLevel(item, enchantment, level, config)) {
            String messageKey = "item_not_enchantable";
            // The message key is chosen by the first matching reason, e.g. an item with level 3
            // asked for level 2 gives enchant_no_upgrade, and a level below the start level gives
            // invalid_level. When no reason matches, the generic item_not_enchantable stays.
            if (Enchantments.hasSameOrHigherLevel(item, enchantment, level)) {
                messageKey = "enchant_no_upgrade";
            } else if (level < enchantment.getStartLevel() || level > Enchantments.getConfiguredMaxLevel(config, enchantment)) {
                messageKey = "invalid_level";
            } else if (Enchantments.hasConflict(item, enchantment, config)) {
                messageKey = "enchant_conflict";
            }

            player.sendMessage(plugin.getConfigManager().getMessage(messageKey));
            Sounds.play(plugin, player, config.failSound, 1f, 1f);
            return false;
        }

        // Reached only when the enchantment can be applied; this test is separate from the
        // applicability check above.
        if (Enchantments.wouldExceedAnvilLimit(item, enchantment, level, config)) {
            player.sendMessage(plugin.getConfigManager().getMessage("enchant_too_expensive"));
            Sounds.play(plugin, player, config.failSound, 1f, 1f);
            return false;
        }

        return true;
    }

    private boolean checkMoneyAndPlaySound(Player player, double cost) {
        // A sufficient balance returns true without sound; only failure plays a sound and sends
        // the formatted cost.
        if (plugin.getEconomyManager().hasEnoughMoney(player, cost)) {
            return true;
        }

        player.sendMessage(plugin.getConfigManager().getMessage("not_enough_money")
                .replace("{cost}", plugin.getEconomyManager().format(cost)));
        Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1f, 1f);
        return false;
    }

    private void sendSuccessMessage(Player player, Enchantment enchantment, int level, double cost) {
        // Shared by both purchase paths; the cost is formatted by the economy manager, not printed
        // as a raw double.
        player.sendMessage(plugin.getConfigManager().getMessage("enchant_success")
                .replace("{enchant}", Enchantments.formatName(enchantment))
                .replace("{level}", String.valueOf(level))
                .replace("{cost}", plugin.getEconomyManager().format(cost)));
    }

    private PersistentDataContainer getData(ItemStack item) {
        // Callers treat null as "not a button", so empty slots, air and meta-less items are
        // ignored.
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer();
    }

    private String color(String text) {
        // Config titles go through the same colour translation, so they can be compared with the
        // view titles that players actually see.
        return plugin.getConfigManager().color(text);
    }
}
