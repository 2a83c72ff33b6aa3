/*
 * Builds and opens the plugin's chest menus: the main menu, enchantment and level selection, the
 * gamble screen, a slot-layout demo and the disenchant screen. Every menu starts from a background
 * fill, then places buttons whose persistent-data tags carry the choice: an action name, an
 * enchantment key string, a level or a disenchant key. The public key getters expose those tag
 * keys so the tags can be read back. Selection menus size themselves from their option count and
 * the config, and place options on configured slots before falling back to the first free ones.
 * PluginConfig is fetched fresh on each open.
 */
package org.mirotro.lovelyenchant.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.config.PluginConfig;
import org.mirotro.lovelyenchant.util.Enchantments;

/**
 * Each tag key is created once per manager, so every item it builds and every reader of the
 * getters use identical keys.
 */
public class GUIManager {

    /**
     * Raw titles with '&' colour codes; they go through color() when the inventory is created.
     */
    public static final String GAMBLE_TITLE = "&8Đang cược...";
    public static final String LAYOUT_DEMO_TITLE = "&8Demo slot GUI";

    /**
     * Three rows minimum and six rows maximum for computed selection sizes; the option lists are
     * also capped against the maximum so options plus reserved preview slots fit.
     */
    private static final int MIN_ENCHANT_GUI_SIZE = 27;
    private static final int MAX_ENCHANT_GUI_SIZE = 54;

    private final LovelyEnchant plugin;
    private final NamespacedKey enchantKey;
    private final NamespacedKey levelKey;
    private final NamespacedKey disenchantKey;
    private final NamespacedKey menuActionKey;

    public GUIManager(LovelyEnchant plugin) {
        this.plugin = plugin;
        // The same enchant key is written on both enchantment buttons and level buttons, so either
        // kind reveals which enchantment was clicked.
        this.enchantKey = new NamespacedKey(plugin, "enchant_key");
        this.levelKey = new NamespacedKey(plugin, "enchant_level");
        this.disenchantKey = new NamespacedKey(plugin, "disenchant_key");
        this.menuActionKey = new NamespacedKey(plugin, "menu_action");
    }

    public void openMainMenu(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        // config.mainMenuSize must be a multiple of 9 no larger than 54, as Bukkit requires for
        // chest inventories.
        Inventory gui = Bukkit.createInventory(null, config.mainMenuSize, color(config.mainMenuTitle));

        // The fill comes first so the two buttons placed next overwrite the background in their
        // slots.
        fill(gui);

        gui.setItem(config.mainMenuEnchantSlot, createMenuItem(
                Material.ENCHANTING_TABLE,
                "&aCường hóa",
                List.of(
                        "&7Mua cường hóa cụ thể",
                        "&7cho vật phẩm đang cầm."
                ),
                "enchant"
        ));

        gui.setItem(config.mainMenuGambleSlot, createMenuItem(
                Material.DRAGON_BREATH,
                "&6Cược vật phẩm",
                List.of(
                        "&7Cược các cường hóa hiện có!",
                        "&7Thắng một cường hóa ngẫu nhiên,",
                        "&7hoặc mất toàn bộ cường hóa.",
                        "",
                        "&cCảnh báo: Không thể hoàn tác!"
                ),
                "gamble"
        ));

        player.openInventory(gui);
    }

    /**
     * The gamble inventory is only created and filled here; the caller decides what to place in it
     * and when to open it.
     */
    public Inventory createGambleGUI() {
        Inventory gui = Bukkit.createInventory(null, 27, color(GAMBLE_TITLE));
        fill(gui);
        return gui;
    }

    public void openEnchantSelectionGUI(Player player, List<Enchantment> applicableEnchantments) {
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        PluginConfig config = plugin.getConfigManager().getConfig();

        // Keeps non-curse, non-blacklisted enchantments that can be offered for the held item and
        // still have a level available, sorts them by key string for a stable order, and caps them
        // at 53 so one slot stays free for the held-item preview.
        List<Enchantment> allowedEnchantments = applicableEnchantments.stream()
                .filter(enchantment -> !enchantment.isCursed())
                .filter(enchantment -> !isBlacklisted(enchantment))
                .filter(enchantment -> Enchantments.canOfferForItem(itemInHand, enchantment, config))
                .filter(enchantment -> !Enchantments.availableLevels(itemInHand, enchantment, config).isEmpty())
                .sorted(Comparator.comparing(enchantment -> enchantment.getKey().toString()))
                .limit(MAX_ENCHANT_GUI_SIZE - 1L)
                .collect(Collectors.toList());

        if (allowedEnchantments.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("item_not_enchantable"));
            player.closeInventory();
            return;
        }

        // The larger of the configured and computed sizes wins; e.g. 20 options plus 1 preview
        // need 21 slots, which is 3 rows or 27 slots, so a configured 45 is used instead.
        int invSize = Math.max(config.enchantSelectGuiSize, inventorySizeForOptions(allowedEnchantments.size(), 1));
        Inventory gui = Bukkit.createInventory(null, invSize, color(config.enchantSelectTitle));

        fill(gui);
        // The preview is drawn after the fill so it stays visible, and its slot is passed as
        // reserved below so no option covers it.
        setHeldItemPreview(gui, player);

        List<Integer> optionSlots = optionSlots(config.enchantSelectSlots, gui.getSize(), config.heldItemPreviewSlot);

        // Both bounds are checked because the slot list can be shorter than the option list.
        for (int index = 0; index < allowedEnchantments.size() && index < optionSlots.size(); index++) {
            gui.setItem(optionSlots.get(index), createEnchantOptionItem(allowedEnchantments.get(index)));
        }

        player.openInventory(gui);
    }

    public void openLevelSelectionGUI(Player player, Enchantment enchantment) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        // Capped at 52 because two slots are kept for the held-item and selected-enchantment
        // previews.
        List<Integer> availableLevels = Enchantments.availableLevels(itemInHand, enchantment, config)
                .stream()
                .limit(MAX_ENCHANT_GUI_SIZE - 2L)
                .toList();

        if (availableLevels.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("item_not_enchantable"));
            player.closeInventory();
            return;
        }

        int invSize = Math.max(config.levelSelectGuiSize, inventorySizeForOptions(availableLevels.size(), 2));
        Inventory gui = Bukkit.createInventory(null, invSize, color(config.levelSelectTitle));

        fill(gui);
        setHeldItemPreview(gui, player);
        // This preview carries no tags, so a click on it yields no enchantment or level.
        gui.setItem(config.selectedEnchantPreviewSlot, createSelectedEnchantItem(enchantment));

        List<Integer> optionSlots = optionSlots(
                config.levelSelectSlots,
                gui.getSize(),
                config.heldItemPreviewSlot,
                config.selectedEnchantPreviewSlot
        );

        for (int index = 0; index < availableLevels.size(); index++) {
            int level = availableLevels.get(index);
            // A plain book in hand is priced through the book flag of getPurchaseCost, separately
            // from other items.
            boolean bookPurchase = player.getInventory().getItemInMainHand().getType() == Material.BOOK;
            double cost = plugin.getConfigManager().getPurchaseCost(enchantment, level, bookPurchase);
            gui.setItem(optionSlots.get(index), createLevelOptionItem(enchantment, level, cost));
        }

        player.openInventory(gui);
    }

    public void openLayoutDemo(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        // The larger configured selection size is used so slots from either menu's layout can be
        // shown.
        int invSize = Math.max(config.enchantSelectGuiSize, config.levelSelectGuiSize);
        Inventory gui = Bukkit.createInventory(null, invSize, color(LAYOUT_DEMO_TITLE));

        fill(gui);

        // Every slot is first labelled with its own index; the preview and option slots are then
        // overwritten with distinct materials.
        for (int slot = 0; slot < gui.getSize(); slot++) {
            gui.setItem(slot, createSlotDemoItem(slot, Material.GRAY_STAINED_GLASS_PANE, "&7Ô " + slot));
        }

        gui.setItem(config.heldItemPreviewSlot, createSlotDemoItem(
                config.heldItemPreviewSlot,
                Material.DIAMOND_SWORD,
                "&bItem: ô " + config.heldItemPreviewSlot
        ));

        // The selected-enchantment slot is drawn only when it lies inside the inventory.
        if (config.selectedEnchantPreviewSlot < gui.getSize()) {
            gui.setItem(config.selectedEnchantPreviewSlot, createSlotDemoItem(
                    config.selectedEnchantPreviewSlot,
                    Material.ENCHANTED_BOOK,
                    "&dCường hóa đã chọn: ô " + config.selectedEnchantPreviewSlot
            ));
        }

        // Only the configured enchant slots are shown, with the same null, range and reserved
        // checks as optionSlots but without the fallback fill.
        for (Integer slot : config.enchantSelectSlots) {
            if (slot == null || slot < 0 || slot >= gui.getSize()) {
                continue;
            }
            if (!isReserved(slot, config.heldItemPreviewSlot, config.selectedEnchantPreviewSlot)) {
                gui.setItem(slot, createSlotDemoItem(slot, Material.BOOK, "&aNút chọn: ô " + slot));
            }
        }

        player.openInventory(gui);
    }

    public void openDisenchantGUI(Player player, ItemStack itemToDisenchant) {
        Inventory gui = Bukkit.createInventory(
                null, 27, color(plugin.getConfigManager().getConfig().disenchantGUITitle)
        );
        fill(gui);
        // Slot 13 is the centre of the three-row inventory and holds the item being worked on;
        // updateDisenchantGUI reads it back from there.
        gui.setItem(13, itemToDisenchant);

        // Once the hand is emptied, the item exists only in slot 13 of this inventory.
        player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        updateDisenchantGUI(gui, player);
        player.openInventory(gui);
    }

    public void updateDisenchantGUI(Inventory gui, Player player) {
        // The top row is cleared first so buttons for enchantments that were removed vanish on
        // each refresh.
        for (int slot = 0; slot < 9; slot++) {
            gui.setItem(slot, new ItemStack(Material.AIR));
        }

        ItemStack item = gui.getItem(13);
        // An empty slot 13 or an item without enchantments closes the menu, as there is nothing to
        // remove.
        if (item == null || item.getType() == Material.AIR || !Enchantments.hasEnchantments(item)) {
            player.closeInventory();
            return;
        }

        int slot = 0;
        for (Map.Entry<Enchantment, Integer> entry : Enchantments.getEnchantments(item).entrySet()) {
            // At most nine buttons fit in the top row; further enchantments are not shown.
            if (slot >= 9) {
                break;
            }

            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            double originalCost = plugin.getConfigManager().getEnchantmentCost(enchantment, level);
            // The refund is a percentage of the purchase cost; e.g. a cost of 200 at 25 percent
            // gives 200 × 0.25 = 50.
            double refundAmount = originalCost * (plugin.getConfigManager().getConfig().disenchantRefundPercentage / 100.0);

            ItemStack displayItem = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta meta = displayItem.getItemMeta();
            if (meta == null) {
                // The slot counter is not advanced here, so the next enchantment takes this slot.
                continue;
            }

            meta.setDisplayName(ChatColor.RED + "Gỡ " + Enchantments.formatName(enchantment));
            meta.setLore(List.of(
                    ChatColor.GRAY + "Nhấn để gỡ cường hóa này.",
                    ChatColor.GREEN + "Hoàn lại: " + plugin.getEconomyManager().format(refundAmount)
            ));
            // The full namespaced key string identifies which enchantment the button removes.
            meta.getPersistentDataContainer().set(disenchantKey, PersistentDataType.STRING, enchantment.getKey().toString());
            displayItem.setItemMeta(meta);

            gui.setItem(slot++, displayItem);
        }
    }

    public NamespacedKey getEnchantKey() {
        return enchantKey;
    }

    public NamespacedKey getLevelKey() {
        return levelKey;
    }

    public NamespacedKey getDisenchantKey() {
        return disenchantKey;
    }

    public NamespacedKey getMenuActionKey() {
        return menuActionKey;
    }

    public boolean isBlacklisted(Enchantment enchantment) {
        // Each entry is compared case-insensitively with the full namespaced key, so an entry must
        // include the namespace, e.g. "minecraft:mending"; "mending" alone does not match.
        return plugin.getConfigManager().getConfig().enchantmentBlacklist.stream()
                .anyMatch(entry -> entry.equalsIgnoreCase(enchantment.getKey().toString()));
    }

    private ItemStack createMenuItem(Material material, String name, List<String> lore, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            // Without meta the item is returned bare and carries no action tag.
            return item;
        }

        meta.setDisplayName(color(name));
        meta.setLore(lore.stream().map(this::color).collect(Collectors.toList()));
        meta.getPersistentDataContainer().set(menuActionKey, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createEnchantOptionItem(Enchantment enchantment) {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ChatColor.GOLD + Enchantments.formatName(enchantment));
        meta.setLore(List.of(ChatColor.GRAY + "Nhấn để chọn cường hóa này."));
        // Only the enchant key is set, which separates these buttons from level buttons that also
        // carry a level.
        meta.getPersistentDataContainer().set(enchantKey, PersistentDataType.STRING, enchantment.getKey().toString());
        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createSelectedEnchantItem(Enchantment enchantment) {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ChatColor.GOLD + Enchantments.formatName(enchantment));
        meta.setLore(List.of(ChatColor.GRAY + "Cường hóa đã chọn."));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createLevelOptionItem(Enchantment enchantment, int level, double cost) {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ChatColor.GREEN + "Cấp " + level);
        meta.setLore(List.of(ChatColor.YELLOW + "Giá: " + plugin.getEconomyManager().format(cost)));
        meta.getPersistentDataContainer().set(enchantKey, PersistentDataType.STRING, enchantment.getKey().toString());
        meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, level);
        item.setItemMeta(meta);

        return item;
    }

    private void setHeldItemPreview(Inventory gui, Player player) {
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        if (itemInHand.getType() == Material.AIR) {
            return;
        }
        // A clone is shown so the preview is not the player's own stack; an empty hand leaves the
        // background in that slot.
        gui.setItem(plugin.getConfigManager().getConfig().heldItemPreviewSlot, itemInHand.clone());
    }

    private int inventorySizeForOptions(int optionCount, int reservedSlots) {
        // Example: 10 options plus 2 reserved need 12 slots, giving ceil(12 / 9) = 2 rows, or 18
        // slots, raised to 27; 60 options need 7 rows, or 63 slots, cut down to 54.
        int neededSlots = optionCount + reservedSlots;
        int rows = (int) Math.ceil(neededSlots / 9.0);
        int inventorySize = Math.max(MIN_ENCHANT_GUI_SIZE, rows * 9);
        return Math.min(MAX_ENCHANT_GUI_SIZE, inventorySize);
    }

    /**
     * Configured slots come first in their given order; any remaining free slots follow in
     * ascending order.
     */
    private List<Integer> optionSlots(List<Integer> preferredSlots, int inventorySize, int... reservedSlots) {
        List<Integer> slots = new ArrayList<>();

        for (Integer slot : preferredSlots) {
            // Nulls, out-of-range slots, duplicates and reserved slots are dropped; e.g. preferred
            // slots [10, 11, 11, 99] with size 27 and slot 13 reserved give 10, 11, then 0–9, 12
            // and 14–26.
            if (slot == null || slot < 0 || slot >= inventorySize || slots.contains(slot) || isReserved(slot, reservedSlots)) {
                continue;
            }
            slots.add(slot);
        }

        for (int slot = 0; slot < inventorySize; slot++) {
            if (slots.contains(slot) || isReserved(slot, reservedSlots)) {
                continue;
            }
            slots.add(slot);
        }

        return slots;
    }

    private boolean isReserved(int slot, int... reservedSlots) {
        // A linear scan is enough for the one or two reserved slots callers pass in.
        for (int reservedSlot : reservedSlots) {
            if (slot == reservedSlot) {
                return true;
            }
        }
        return false;
    }

    private ItemStack createSlotDemoItem(int slot, Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(color(name));
        meta.setLore(List.of(ChatColor.GRAY + "Slot: " + slot));
        item.setItemMeta(meta);
        return item;
    }

    private void fill(Inventory gui) {
        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta backgroundMeta = background.getItemMeta();
        if (backgroundMeta != null) {
            // The single-space name leaves the pane without a visible name on hover.
            backgroundMeta.setDisplayName(" ");
            background.setItemMeta(backgroundMeta);
        }

        for (int slot = 0; slot < gui.getSize(); slot++) {
            // Each slot gets its own clone rather than sharing one stack instance.
            gui.setItem(slot, background.clone());
        }
    }

    private String color(String text) {
        // Colour translation is done by the config manager, so every title and label is coloured
        // the same way.
        return plugin.getConfigManager().color(text);
    }
}
