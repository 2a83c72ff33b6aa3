/*
 * Builds the in-game admin editor for the enchant shop's settings out of Paper dialogs and chest
 * inventories, and writes each change into the shared PluginConfig held by ConfigManager. openMain
 * is the hub: each of its buttons opens a form dialog whose save callback reads the answers by
 * input key, updates the config, saves it and returns to the hub. Per-enchant cost, rule and
 * visibility pages and the slot pickers are chest inventories instead. Their items carry action,
 * enchant, slot and mode tags in persistent data, which handleInventoryClick reads to decide what
 * to do. handleInventoryClick must be fed clicks from inventories that isAdminInventoryTitle
 * recognizes by title.
 */
package org.mirotro.lovelyenchant.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.action.DialogActionCallback;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.config.ConfigManager;
import org.mirotro.lovelyenchant.config.PluginConfig;
import org.mirotro.lovelyenchant.util.Enchantments;

/**
 * Holds no per-player state. Everything it edits lives in the config object from ConfigManager,
 * and each dialog callback or inventory click reads that object afresh, so two admins editing at
 * once act on the same values.
 */
public class AdminDialogManager {
    /**
     * Six rows. The enchant list pages put entries in slots 0 to 44 and keep the bottom row for
     * controls: back at 45 and, on the cost page, "set all" at 53.
     */
    private static final int ADMIN_INVENTORY_SIZE = 54;
    /**
     * The ACTION_ values are written onto items under adminActionKey by createActionItem and
     * compared in handleInventoryClick. An item without one of these tags is ignored when clicked.
     */
    private static final String ACTION_BACK = "back";
    private static final String ACTION_COST_EDIT = "cost_edit";
    private static final String ACTION_COST_SET_ALL = "cost_set_all";
    private static final String ACTION_VISIBILITY_TOGGLE = "visibility_toggle";
    private static final String ACTION_RULES_EDIT = "rules_edit";
    /**
     * Single-select picker tag. Slot items in modes whose multiSelect is false get it, and a click
     * replaces the chosen slot.
     */
    private static final String ACTION_LAYOUT_SET = "layout_set";
    /**
     * Multi-select picker tag, used by the two option-list modes. A click adds or removes the slot
     * from its list.
     */
    private static final String ACTION_LAYOUT_TOGGLE = "layout_toggle";
    /**
     * The three titles are passed through color before use, and isAdminInventoryTitle compares the
     * colored form. Changing one here changes both the page and how it is recognized.
     */
    private static final String ENCHANT_COST_TITLE = "&8ESA: Giá cường hóa";
    private static final String ENCHANT_VISIBILITY_TITLE = "&8ESA: Ẩn/hiện cường hóa";
    private static final String ENCHANT_RULES_TITLE = "&8ESA: Luật cường hóa";

    private final LovelyEnchant plugin;
    /**
     * Persistent-data keys under the plugin's namespace. They tag admin items with the action, the
     * enchant key string, the slot index and the LayoutSlotMode name respectively.
     */
    private final NamespacedKey adminActionKey;
    private final NamespacedKey adminEnchantKey;
    private final NamespacedKey adminSlotKey;
    private final NamespacedKey adminLayoutModeKey;

    public AdminDialogManager(LovelyEnchant plugin) {
        this.plugin = plugin;
        this.adminActionKey = new NamespacedKey(plugin, "admin_action");
        this.adminEnchantKey = new NamespacedKey(plugin, "admin_enchant");
        this.adminSlotKey = new NamespacedKey(plugin, "admin_slot");
        this.adminLayoutModeKey = new NamespacedKey(plugin, "admin_layout_mode");
    }

    /**
     * Two-column hub dialog. Each button goes through withPlayer, so a click from an audience that
     * is not a Player does nothing. The exit button has no callback.
     */
    public void openMain(Player player) {
        player.showDialog(dialog(
                "Quản trị LovelyEnchant",
                List.of(body("Chỉnh cài đặt trực tiếp. Thay đổi sẽ lưu ngay vào config.json.")),
                List.of(),
                List.of(
                        button("Kinh tế & Sách", "Công thức, bật/tắt sách, hệ số giá sách.",
                                (response, audience) -> withPlayer(audience, this::openEconomyBooks)),
                        button("Cược", "Tỉ lệ thắng và tỉ lệ thêm cường hóa.",
                                (response, audience) -> withPlayer(audience, this::openGamble)),
                        button("Gỡ cường hóa", "Phần trăm hoàn tiền.",
                                (response, audience) -> withPlayer(audience, this::openDisenchant)),
                        button("Tiêu đề menu", "Chỉnh tiêu đề GUI.",
                                (response, audience) -> withPlayer(audience, this::openTitles)),
                        button("Bố cục GUI", "Chỉnh size, vị trí slot và mở bảng chọn trực quan.",
                                (response, audience) -> withPlayer(audience, this::openGuiLayout)),
                        button("Âm thanh", "Chỉnh tên âm thanh đã cấu hình.",
                                (response, audience) -> withPlayer(audience, this::openSounds)),
                        button("Giá Cường hóa", "Chọn cường hóa trong danh sách để đặt giá.",
                                (response, audience) -> withPlayer(audience, this::openEnchantCost)),
                        button("Luật Cường hóa", "Chọn cường hóa trong danh sách để đổi luật.",
                                (response, audience) -> withPlayer(audience, this::openEnchantRules)),
                        button("Ẩn/hiện Cường hóa", "Nhấn cường hóa để ẩn hoặc hiện lại trong shop.",
                                (response, audience) -> withPlayer(audience, this::openEnchantVisibility)),
                        button("Thông báo", "Chỉnh một thông báo theo key.",
                                (response, audience) -> withPlayer(audience, this::openMessageText)),
                        button("Tải lại cấu hình", "Tải lại config.json từ ổ đĩa.",
                                (response, audience) -> withPlayer(audience, this::reloadConfig))
                ),
                closeButton(),
                2
        ));
    }

    /**
     * Each input id here must match the key that saveEconomyBooks reads. A mismatch makes the
     * response value null, and the save then quietly keeps the old value.
     */
    private void openEconomyBooks(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Kinh tế & Sách",
                List.of(
                        body("Biến trong công thức: base_cost và level. Giới hạn vanilla dùng cấp tối đa, xung đột cường hóa và giới hạn anvil."),
                        body("Hệ số giá sách nhân thêm vào giá khi người chơi cầm sách thường để mua sách cường hóa.")
                ),
                List.of(
                        DialogInput.text("cost_formula", 300, text("Công thức giá"), true, config.costFormula, 120, null),
                        DialogInput.bool("books_enabled", text("Cho phép mua sách cường hóa"), config.enchantedBooksEnabled, "true", "false"),
                        DialogInput.numberRange("book_multiplier", 300, text("Hệ số giá sách"), "%s: %s",
                                0.0f, 10.0f, config.enchantedBookCostMultiplier.floatValue(), 0.05f),
                        DialogInput.bool("auto_table", text("Bàn phù phép mở /eshop"), config.autoOpenEnchantingTable, "true", "false"),
                        DialogInput.bool("auto_grindstone", text("Đá mài mở /disenchant"), config.autoOpenGrindstone, "true", "false"),
                        DialogInput.bool("per_enchant_permissions", text("Yêu cầu quyền mua theo từng cường hóa"), config.perEnchantPermissions, "true", "false"),
                        DialogInput.bool("vanilla_limits", text("Giới hạn cường hóa giống vanilla"), config.enforceVanillaLimits, "true", "false"),
                        DialogInput.bool("anvil_limit", text("Áp dụng giới hạn Too Expensive của anvil"), config.enforceAnvilCostLimit, "true", "false"),
                        DialogInput.numberRange("max_anvil_cost", 300, text("Cấp anvil tối đa"), "%s: %s",
                                1.0f, 255.0f, (float) config.maxAnvilCost, 1.0f)),
                List.of(button("Lưu", "Lưu cài đặt kinh tế và sách.", this::saveEconomyBooks)),
                backButton(),
                1));
    }

    /**
     * Every field falls back to its current config value when the response has no usable answer
     * for it, so a partly answered form leaves the rest unchanged.
     */
    private void saveEconomyBooks(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            // A blank formula is not stored, because textValue returns the old formula for blank
            // input.
            config.costFormula = textValue(response, "cost_formula", config.costFormula);
            config.enchantedBooksEnabled = boolValue(response, "books_enabled", config.enchantedBooksEnabled);
            config.enchantedBookCostMultiplier = doubleValue(response, "book_multiplier", config.enchantedBookCostMultiplier);
            config.autoOpenEnchantingTable = boolValue(response, "auto_table", config.autoOpenEnchantingTable);
            config.autoOpenGrindstone = boolValue(response, "auto_grindstone", config.autoOpenGrindstone);
            config.perEnchantPermissions = boolValue(response, "per_enchant_permissions", config.perEnchantPermissions);
            config.enforceVanillaLimits = boolValue(response, "vanilla_limits", config.enforceVanillaLimits);
            config.enforceAnvilCostLimit = boolValue(response, "anvil_limit", config.enforceAnvilCostLimit);
            // The slider returns a float, so it is rounded and held at a minimum of 1. For
            // example, 39.6 becomes 40 and 0.4 becomes 1.
            config.maxAnvilCost = Math.max(1, Math.round((float) doubleValue(response, "max_anvil_cost", config.maxAnvilCost)));
            saveAndReturn(player, "Đã lưu cài đặt kinh tế và sách.");
        });
    }

    private void openGamble(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Cài đặt cược",
                List.of(body("Điều chỉnh tỉ lệ thắng và tỉ lệ nhận thêm cường hóa.")),
                List.of(
                        DialogInput.numberRange("win_chance", 300, text("Tỉ lệ thắng (%)"), "%s: %s",
                                0.0f, 100.0f, (float) config.gambleChanceToWinPercent, 1.0f),
                        DialogInput.numberRange("extra_chance", 300, text("Tỉ lệ thêm cường hóa (%)"), "%s: %s",
                                0.0f, 100.0f, (float) config.gambleChanceForSecondEnchantPercent, 1.0f)),
                List.of(button("Lưu", "Lưu cài đặt cược.", this::saveGamble)),
                backButton(),
                1));
    }

    /**
     * percentValue rounds and clamps both chances to whole numbers from 0 to 100. For example,
     * 66.5 becomes 67.
     */
    private void saveGamble(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            config.gambleChanceToWinPercent = percentValue(response, "win_chance", config.gambleChanceToWinPercent);
            config.gambleChanceForSecondEnchantPercent = percentValue(response, "extra_chance", config.gambleChanceForSecondEnchantPercent);
            saveAndReturn(player, "Đã lưu cài đặt cược.");
        });
    }

    private void openDisenchant(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Cài đặt gỡ cường hóa",
                List.of(body("Tiền hoàn lại dựa trên giá cường hóa đã cấu hình.")),
                List.of(DialogInput.numberRange("refund", 300, text("Phần trăm hoàn tiền"), "%s: %s",
                        0.0f, 100.0f, config.disenchantRefundPercentage.floatValue(), 1.0f)),
                List.of(button("Lưu", "Lưu cài đặt hoàn tiền.", this::saveDisenchant)),
                backButton(),
                1));
    }

    /**
     * The refund is stored as the raw slider value without rounding. Only the slider itself limits
     * it to 0 to 100.
     */
    private void saveDisenchant(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            config.disenchantRefundPercentage = doubleValue(response, "refund", config.disenchantRefundPercentage);
            saveAndReturn(player, "Đã lưu cài đặt gỡ cường hóa.");
        });
    }

    /**
     * Four single-line text inputs of up to 80 characters, each preloaded with the current title.
     * Blank answers keep the old title.
     */
    private void openTitles(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Tiêu đề menu",
                List.of(body("Dùng mã màu &.")),
                List.of(
                        DialogInput.text("main_title", 300, text("Tiêu đề menu chính"), true, config.mainMenuTitle, 80, null),
                        DialogInput.text("enchant_title", 300, text("Tiêu đề chọn Cường hóa"), true, config.enchantSelectTitle, 80, null),
                        DialogInput.text("level_title", 300, text("Tiêu đề chọn cấp"), true, config.levelSelectTitle, 80, null),
                        DialogInput.text("disenchant_title", 300, text("Tiêu đề gỡ cường hóa"), true, config.disenchantGUITitle, 80, null)),
                List.of(button("Lưu", "Lưu cài đặt tiêu đề.", this::saveTitles)),
                backButton(),
                1));
    }

    private void saveTitles(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            config.mainMenuTitle = textValue(response, "main_title", config.mainMenuTitle);
            config.enchantSelectTitle = textValue(response, "enchant_title", config.enchantSelectTitle);
            config.levelSelectTitle = textValue(response, "level_title", config.levelSelectTitle);
            config.disenchantGUITitle = textValue(response, "disenchant_title", config.disenchantGUITitle);
            saveAndReturn(player, "Đã lưu tiêu đề menu.");
        });
    }

    /**
     * Sizes and slots are plain text inputs rather than sliders, so saveGuiLayout parses and
     * range-checks them and rejects the whole form on bad input.
     */
    private void openGuiLayout(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Bố cục GUI /eshop",
                List.of(
                        body("Slot demo:\n" + slotDemo(config.enchantSelectGuiSize)),
                        body("Các ô chọn dùng danh sách số hoặc range, ví dụ: 4-8,13-17,22-26.")),
                List.of(
                        DialogInput.text("main_size", 300, text("Size menu chính"), true, String.valueOf(config.mainMenuSize), 8, null),
                        DialogInput.text("main_enchant_slot", 300, text("Slot nút Cường hóa"), true, String.valueOf(config.mainMenuEnchantSlot), 8, null),
                        DialogInput.text("main_gamble_slot", 300, text("Slot nút Cược"), true, String.valueOf(config.mainMenuGambleSlot), 8, null),
                        DialogInput.text("enchant_size", 300, text("Size trang chọn Cường hóa"), true, String.valueOf(config.enchantSelectGuiSize), 8, null),
                        DialogInput.text("level_size", 300, text("Size trang chọn cấp"), true, String.valueOf(config.levelSelectGuiSize), 8, null),
                        DialogInput.text("held_item_slot", 300, text("Slot item đang cầm"), true, String.valueOf(config.heldItemPreviewSlot), 8, null),
                        DialogInput.text("selected_enchant_slot", 300, text("Slot sách đã chọn"), true, String.valueOf(config.selectedEnchantPreviewSlot), 8, null),
                        DialogInput.text("enchant_slots", 300, text("Slot sách Cường hóa"), true, slotList(config.enchantSelectSlots), 180, TextDialogInput.MultilineOptions.create(2, 80)),
                        DialogInput.text("level_slots", 300, text("Slot chọn cấp"), true, slotList(config.levelSelectSlots), 180, TextDialogInput.MultilineOptions.create(2, 80))),
                List.of(
                        button("Lưu", "Lưu bố cục GUI.", (response, audience) -> saveGuiLayout(response, audience, false)),
                        button("Mở demo", "Lưu và mở GUI demo có số slot.", (response, audience) -> saveGuiLayout(response, audience, true)),
                        button("Chọn slot", "Lưu và mở bảng chọn slot trực quan.", (response, audience) -> saveGuiLayout(response, audience, GuiLayoutAfterSave.MODE_MENU))),
                backButton(),
                1));
    }

    /**
     * Maps the boolean form used by the first two buttons onto GuiLayoutAfterSave: true opens the
     * demo, false returns to the hub.
     */
    private void saveGuiLayout(DialogResponseView response, Audience audience, boolean openDemo) {
        saveGuiLayout(response, audience, openDemo ? GuiLayoutAfterSave.DEMO : GuiLayoutAfterSave.MAIN);
    }

    /**
     * Parses sizes first, because every slot bound depends on them. Any failure reopens the form
     * with the old config untouched.
     */
    private void saveGuiLayout(DialogResponseView response, Audience audience, GuiLayoutAfterSave afterSave) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            try {
                int mainSize = inventorySizeValue(response, "main_size", config.mainMenuSize);
                int enchantSize = inventorySizeValue(response, "enchant_size", config.enchantSelectGuiSize);
                int levelSize = inventorySizeValue(response, "level_size", config.levelSelectGuiSize);
                // The held item preview appears on both the enchant page and the level page, so
                // its slot must fit the smaller of the two. For example, with sizes 54 and 27,
                // slot 30 is rejected.
                int sharedPreviewSize = Math.min(enchantSize, levelSize);
                // Every slot below is checked against the new sizes, and nothing is stored until
                // the whole form is valid, so a rejected form leaves the live config as it was.
                int mainEnchantSlot = slotValue(response, "main_enchant_slot", config.mainMenuEnchantSlot, mainSize);
                int mainGambleSlot = slotValue(response, "main_gamble_slot", config.mainMenuGambleSlot, mainSize);
                int heldItemSlot = slotValue(response, "held_item_slot", config.heldItemPreviewSlot, sharedPreviewSize);
                // The selected-enchant preview is bounded only by the level page size, which is
                // the page that shows it.
                int selectedEnchantSlot = slotValue(response, "selected_enchant_slot", config.selectedEnchantPreviewSlot, levelSize);
                // The reserved sets hold the preview slots just parsed above, not the old ones.
                List<Integer> enchantSlots = slotListValue(response, "enchant_slots", config.enchantSelectSlots, enchantSize, Set.of(heldItemSlot));
                List<Integer> levelSlots = slotListValue(response, "level_slots", config.levelSelectSlots, levelSize, Set.of(heldItemSlot, selectedEnchantSlot));
                config.mainMenuSize = mainSize;
                config.enchantSelectGuiSize = enchantSize;
                config.levelSelectGuiSize = levelSize;
                config.mainMenuEnchantSlot = mainEnchantSlot;
                config.mainMenuGambleSlot = mainGambleSlot;
                config.heldItemPreviewSlot = heldItemSlot;
                config.selectedEnchantPreviewSlot = selectedEnchantSlot;
                config.enchantSelectSlots = enchantSlots;
                config.levelSelectSlots = levelSlots;
            } catch (IllegalArgumentException exception) {
                // Besides NumberFormatException, Set.of throws IllegalArgumentException when both
                // previews are given the same slot, which the level page cannot show.
                player.sendMessage(plugin.getConfigManager().color("&cSlot hoặc size không hợp lệ."));
                openGuiLayout(player);
                return;
            }
            // Reached only after every field was accepted. The config is saved to disk first and
            // then the plugin reloads its configuration.
            plugin.getConfigManager().saveConfig();
            plugin.reloadPluginConfig();
            player.sendMessage(plugin.getConfigManager().color("&aĐã lưu bố cục GUI."));
            if (afterSave == GuiLayoutAfterSave.DEMO) {
                plugin.getGuiManager().openLayoutDemo(player);
            } else if (afterSave == GuiLayoutAfterSave.MODE_MENU) {
                openGuiLayoutModeMenu(player);
            } else {
                openMain(player);
            }
        });
    }

    /**
     * Sound names are stored as typed. Nothing here checks that a name exists, and blank answers
     * keep the old name.
     */
    private void openSounds(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        player.showDialog(dialog(
                "Cài đặt âm thanh",
                List.of(body("Dùng tên Bukkit sound enum, ví dụ ENTITY_PLAYER_LEVELUP.")),
                List.of(
                        DialogInput.text("success_sound", 300, text("Âm thanh thành công"), true, config.successSound, 80, null),
                        DialogInput.text("fail_sound", 300, text("Âm thanh thất bại"), true, config.failSound, 80, null),
                        DialogInput.text("tick_sound", 300, text("Âm thanh quay cược"), true, config.gambleTickSound, 80, null),
                        DialogInput.text("win_sound", 300, text("Âm thanh thắng cược"), true, config.gambleWinSound, 80, null),
                        DialogInput.text("lose_sound", 300, text("Âm thanh thua cược"), true, config.gambleLoseSound, 80, null),
                        DialogInput.text("extra_sound", 300, text("Âm thanh thêm cường hóa"), true, config.gambleDoubleSound, 80, null)),
                List.of(button("Lưu", "Lưu cài đặt âm thanh.", this::saveSounds)),
                backButton(),
                1));
    }

    private void saveSounds(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            config.successSound = textValue(response, "success_sound", config.successSound);
            config.failSound = textValue(response, "fail_sound", config.failSound);
            config.gambleTickSound = textValue(response, "tick_sound", config.gambleTickSound);
            config.gambleWinSound = textValue(response, "win_sound", config.gambleWinSound);
            config.gambleLoseSound = textValue(response, "lose_sound", config.gambleLoseSound);
            config.gambleDoubleSound = textValue(response, "extra_sound", config.gambleDoubleSound);
            saveAndReturn(player, "Đã lưu cài đặt âm thanh.");
        });
    }

    /**
     * Kept as a separate entry point so the hub button has a Player consumer to call.
     */
    private void openEnchantCost(Player player) {
        openEnchantCostInventory(player);
    }

    /**
     * The dialog's exit button returns to the cost list inventory instead of the hub, so editing
     * several enchants stays in one loop.
     */
    private void openEnchantCostEditor(Player player, Enchantment enchantment) {
        // The default base cost is the fallback for enchants without a stored cost. It matches the
        // value written by the "set all" button.
        double currentCost = plugin.getConfigManager().getConfig().enchantmentBaseCosts.getOrDefault(enchantment.getKey().toString(), ConfigManager.DEFAULT_ENCHANTMENT_BASE_COST);
        player.showDialog(dialog(
                "Giá cơ bản " + Enchantments.formatName(enchantment),
                List.of(body("Key: " + enchantment.getKey() + "\nGiá hiện tại: " + plugin.getEconomyManager().format(currentCost))),
                List.of(DialogInput.text("base_cost", 300, text("Giá cơ bản"), true, String.valueOf(currentCost), 40, null)),
                List.of(button("Lưu", "Lưu giá cơ bản.", (response, audience) -> saveEnchantCost(response, audience, enchantment))),
                button("Danh sách", "Quay lại danh sách giá cường hóa.", (response, audience) -> withPlayer(audience, this::openEnchantCostInventory)),
                1));
    }

    private void saveEnchantCost(DialogResponseView response, Audience audience, Enchantment enchantment) {
        withPlayer(audience, player -> {
            double cost;
            try {
                // A blank answer becomes "0" through textValue's default, so clearing the field
                // sets a cost of 0. Negative input is raised to 0, so "-5" is stored as 0.0.
                cost = Math.max(0.0, Double.parseDouble(textValue(response, "base_cost", "0")));
            } catch (NumberFormatException exception) {
                // Unparsable input reuses the configured "invalid_level" message and reopens the
                // same editor without saving.
                player.sendMessage(plugin.getConfigManager().getMessage("invalid_level"));
                openEnchantCostEditor(player, enchantment);
                return;
            }
            // Costs are keyed by the full namespaced key string, the same form used when reading
            // them in the editor and the list.
            plugin.getConfigManager().getConfig().enchantmentBaseCosts.put(enchantment.getKey().toString(), cost);
            plugin.getConfigManager().saveConfig();
            player.sendMessage(plugin.getConfigManager().color("&aĐã lưu giá cơ bản cho " + Enchantments.formatName(enchantment) + "."));
            openEnchantCostInventory(player);
        });
    }

    private void openEnchantRules(Player player) {
        openEnchantRulesInventory(player);
    }

    /**
     * An empty text field means no override exists. The vanilla maximum is shown in the body for
     * comparison.
     */
    private void openEnchantRuleEditor(Player player, Enchantment enchantment) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        String namespacedKey = enchantment.getKey().toString();
        String currentOverride = config.maxLevelOverrides.containsKey(namespacedKey)
                ? String.valueOf(config.maxLevelOverrides.get(namespacedKey))
                : "";
        boolean blacklisted = isBlacklisted(config, namespacedKey);
        player.showDialog(dialog(
                "Luật " + Enchantments.formatName(enchantment),
                List.of(body("Key: " + namespacedKey + "\nCấp vanilla tối đa: " + enchantment.getMaxLevel())),
                List.of(
                        DialogInput.text("max_level", 300, text("Cấp tối đa, để trống để xóa"), true, currentOverride, 20, null),
                        DialogInput.bool("blacklisted", text("Ẩn/chặn khỏi shop"), blacklisted, "true", "false")),
                List.of(button("Lưu", "Lưu luật cường hóa.", (response, audience) -> saveEnchantRules(response, audience, enchantment))),
                button("Danh sách", "Quay lại danh sách luật cường hóa.", (response, audience) -> withPlayer(audience, this::openEnchantRulesInventory)),
                1));
    }

    private void saveEnchantRules(DialogResponseView response, Audience audience, Enchantment enchantment) {
        withPlayer(audience, player -> {
            PluginConfig config = plugin.getConfigManager().getConfig();
            String namespacedKey = enchantment.getKey().toString();
            String maxLevelText = textValue(response, "max_level", "");
            // Blank input removes the override, so the shop falls back to whatever
            // Enchantments.getConfiguredMaxLevel uses without one.
            if (maxLevelText.isBlank()) {
                config.maxLevelOverrides.remove(namespacedKey);
            } else {
                try {
                    // Values below 1 are raised to 1. For example, "0" stores 1 and "-3" stores 1.
                    int maxLevel = Math.max(1, Integer.parseInt(maxLevelText));
                    config.maxLevelOverrides.put(namespacedKey, maxLevel);
                } catch (NumberFormatException exception) {
                    // Returns before the blacklist is touched or anything is saved, so a bad level
                    // leaves both settings as they were.
                    player.sendMessage(plugin.getConfigManager().getMessage("invalid_level"));
                    openEnchantRuleEditor(player, enchantment);
                    return;
                }
            }

            boolean blacklisted = boolValue(response, "blacklisted", false);
            // Every case-insensitive match is removed before the key is added back, so the list
            // never holds two spellings of the same enchant after this save.
            config.enchantmentBlacklist.removeIf(entry -> entry.equalsIgnoreCase(namespacedKey));
            if (blacklisted) {
                config.enchantmentBlacklist.add(namespacedKey);
            }
            plugin.getConfigManager().saveConfig();
            player.sendMessage(plugin.getConfigManager().color("&aĐã lưu luật cho " + Enchantments.formatName(enchantment) + "."));
            openEnchantRulesInventory(player);
        });
    }

    private void openEnchantVisibility(Player player) {
        openEnchantVisibilityInventory(player);
    }

    /**
     * The inputs always start with the same fixed key and text. They do not load the stored
     * message for that key, so the admin must type both.
     */
    private void openMessageText(Player player) {
        player.showDialog(dialog(
                "Nội dung thông báo",
                List.of(body("Chỉnh một mục trong messages. Dùng mã màu &.")),
                List.of(
                        DialogInput.text("message_key", 300, text("Key thông báo"), true, "prefix", 80, null),
                        DialogInput.text("message_text", 300, text("Nội dung thông báo"), true, "&8[&dCường hóa&8] &r", 240,
                                TextDialogInput.MultilineOptions.create(4, 80))),
                List.of(button("Lưu", "Lưu nội dung thông báo.", this::saveMessageText)),
                backButton(),
                1));
    }

    private void saveMessageText(DialogResponseView response, Audience audience) {
        withPlayer(audience, player -> {
            // Keys are lowercased before storing. For example, "Prefix" and "prefix" update the
            // same entry.
            String key = textValue(response, "message_key", "").toLowerCase();
            if (key.isBlank()) {
                player.sendMessage(plugin.getConfigManager().color("&cKey thông báo không được để trống."));
                openMessageText(player);
                return;
            }
            // A blank message is stored as an empty string through the "" default. It does not
            // keep the previous text.
            String message = textValue(response, "message_text", "");
            // Any key is accepted, including ones the plugin never reads. The entry is simply
            // added to the messages map.
            plugin.getConfigManager().getConfig().messages.put(key, message);
            saveAndReturn(player, "Đã lưu thông báo cho " + key + ".");
        });
    }

    /**
     * Reloads from disk, which discards any edits that were made in memory but not yet saved.
     */
    private void reloadConfig(Player player) {
        plugin.reloadPluginConfig();
        player.sendMessage(plugin.getConfigManager().getMessage("config_reloaded"));
        openMain(player);
    }

    /**
     * Besides the three list pages, every slot-picker title from LayoutSlotMode counts, so picker
     * clicks reach handleInventoryClick too.
     */
    public boolean isAdminInventoryTitle(String title) {
        return title.equals(color(ENCHANT_COST_TITLE))
                || title.equals(color(ENCHANT_VISIBILITY_TITLE))
                || title.equals(color(ENCHANT_RULES_TITLE))
                || Arrays.stream(LayoutSlotMode.values()).anyMatch(mode -> title.equals(color(mode.title)));
    }

    /**
     * Routes by the action tag on the clicked item. Items without a tag, such as background panes
     * and blocked picker slots, fall through at the first check.
     */
    public void handleInventoryClick(Player player, InventoryClickEvent event) {
        PersistentDataContainer data = getData(event.getCurrentItem());
        if (data == null || !data.has(adminActionKey, PersistentDataType.STRING)) {
            return;
        }

        String action = data.get(adminActionKey, PersistentDataType.STRING);
        if (ACTION_BACK.equals(action)) {
            // The inventory is closed before a dialog is shown, so the two screens never overlap.
            player.closeInventory();
            openMain(player);
            return;
        }

        // Does not close the inventory, because setAllBaseCostsToDefault reopens a fresh cost page
        // over it.
        if (ACTION_COST_SET_ALL.equals(action)) {
            setAllBaseCostsToDefault(player);
            return;
        }

        if (ACTION_COST_EDIT.equals(action)) {
            Enchantment enchantment = getClickedEnchantment(data);
            if (enchantment != null) {
                player.closeInventory();
                openEnchantCostEditor(player, enchantment);
            }
            return;
        }

        // Stays in the inventory: toggleEnchantVisibility saves and reopens the visibility page
        // with the item flipped.
        if (ACTION_VISIBILITY_TOGGLE.equals(action)) {
            Enchantment enchantment = getClickedEnchantment(data);
            if (enchantment != null) {
                toggleEnchantVisibility(player, enchantment);
            }
            return;
        }

        if (ACTION_RULES_EDIT.equals(action)) {
            Enchantment enchantment = getClickedEnchantment(data);
            if (enchantment != null) {
                player.closeInventory();
                openEnchantRuleEditor(player, enchantment);
            }
            return;
        }

        // Both picker actions need the mode and slot tags that createLayoutSlotItem adds only to
        // unblocked slots. A missing or unknown tag ends the click here.
        if (ACTION_LAYOUT_SET.equals(action) || ACTION_LAYOUT_TOGGLE.equals(action)) {
            LayoutSlotMode mode = getLayoutMode(data);
            Integer slot = data.get(adminSlotKey, PersistentDataType.INTEGER);
            if (mode == null || slot == null) {
                return;
            }

            // The fourth argument picks toggling over setting. A right click is passed as the flag
            // that sends the admin back to the mode menu after a toggle.
            applyLayoutSlotClick(player, mode, slot, ACTION_LAYOUT_TOGGLE.equals(action), event.isRightClick());
        }
    }

    /**
     * Fills the background first, then overwrites slots 0 to 44 with enchants in key order. Only
     * the first 45 enchants from sortedEnchantments get an entry here.
     */
    private void openEnchantCostInventory(Player player) {
        Inventory inventory = Bukkit.createInventory(null, ADMIN_INVENTORY_SIZE, color(ENCHANT_COST_TITLE));
        fill(inventory);
        List<Enchantment> enchantments = sortedEnchantments();
        for (int index = 0; index < enchantments.size() && index < 45; index++) {
            Enchantment enchantment = enchantments.get(index);
            // Enchants without a stored cost show the default base cost, matching the fallback
            // used by the editor.
            double baseCost = plugin.getConfigManager().getConfig().enchantmentBaseCosts.getOrDefault(enchantment.getKey().toString(), ConfigManager.DEFAULT_ENCHANTMENT_BASE_COST);
            inventory.setItem(index, createEnchantActionItem(
                    enchantment,
                    Material.EMERALD,
                    "&a" + Enchantments.formatName(enchantment),
                    List.of(
                            "&7Key: &f" + enchantment.getKey(),
                            "&7Giá cơ bản: &e" + plugin.getEconomyManager().format(baseCost),
                            "&7Công thức vẫn dùng hệ số &flevel&7.",
                            "",
                            "&eNhấn để đổi giá."),
                    ACTION_COST_EDIT));
        }

        inventory.setItem(45, createActionItem(Material.ARROW, "&eQuay lại", List.of("&7Trở về menu quản trị."), ACTION_BACK));
        // Slot 53 is the bottom-right corner, clear of the 45 entry slots and the back button.
        inventory.setItem(53, createActionItem(
                Material.GOLD_INGOT,
                "&65,000 cho tất cả",
                List.of("&7Đặt toàn bộ giá cơ bản về &e" + plugin.getEconomyManager().format(ConfigManager.DEFAULT_ENCHANTMENT_BASE_COST) + "&7."),
                ACTION_COST_SET_ALL));
        player.openInventory(inventory);
    }

    /**
     * Red dye means the enchant is on the blacklist and lime dye means it is not. Each click flips
     * the state through toggleEnchantVisibility.
     */
    private void openEnchantVisibilityInventory(Player player) {
        Inventory inventory = Bukkit.createInventory(null, ADMIN_INVENTORY_SIZE, color(ENCHANT_VISIBILITY_TITLE));
        fill(inventory);
        PluginConfig config = plugin.getConfigManager().getConfig();
        List<Enchantment> enchantments = sortedEnchantments();
        for (int index = 0; index < enchantments.size() && index < 45; index++) {
            Enchantment enchantment = enchantments.get(index);
            boolean hidden = isBlacklisted(config, enchantment.getKey().toString());
            inventory.setItem(index, createEnchantActionItem(
                    enchantment,
                    hidden ? Material.RED_DYE : Material.LIME_DYE,
                    (hidden ? "&cẨn: " : "&aHiện: ") + Enchantments.formatName(enchantment),
                    List.of(
                            "&7Key: &f" + enchantment.getKey(),
                            hidden ? "&7Shop: &cđang ẩn" : "&7Shop: &ađang hiện",
                            "",
                            hidden ? "&eNhấn để hiện lại." : "&eNhấn để ẩn khỏi shop."),
                    ACTION_VISIBILITY_TOGGLE));
        }

        inventory.setItem(45, createActionItem(Material.ARROW, "&eQuay lại", List.of("&7Trở về menu quản trị."), ACTION_BACK));
        player.openInventory(inventory);
    }

    /**
     * Each entry shows the vanilla maximum, the level the shop will use and the raw override, so
     * the effect of an override can be compared at a glance.
     */
    private void openEnchantRulesInventory(Player player) {
        Inventory inventory = Bukkit.createInventory(null, ADMIN_INVENTORY_SIZE, color(ENCHANT_RULES_TITLE));
        fill(inventory);
        PluginConfig config = plugin.getConfigManager().getConfig();
        List<Enchantment> enchantments = sortedEnchantments();
        for (int index = 0; index < enchantments.size() && index < 45; index++) {
            Enchantment enchantment = enchantments.get(index);
            String namespacedKey = enchantment.getKey().toString();
            boolean hidden = isBlacklisted(config, namespacedKey);
            Integer override = config.maxLevelOverrides.get(namespacedKey);
            inventory.setItem(index, createEnchantActionItem(
                    enchantment,
                    hidden ? Material.REDSTONE_TORCH : Material.ENCHANTED_BOOK,
                    (hidden ? "&c" : "&d") + Enchantments.formatName(enchantment),
                    List.of(
                            "&7Key: &f" + namespacedKey,
                            "&7Cấp vanilla: &f" + enchantment.getMaxLevel(),
                            "&7Cấp shop: &e" + Enchantments.getConfiguredMaxLevel(config, enchantment),
                            override == null ? "&7Override: &8không có" : "&7Override: &f" + override,
                            hidden ? "&7Shop: &cẩn/chặn" : "&7Shop: &ađang hiện",
                            "",
                            "&eNhấn để sửa luật."),
                    ACTION_RULES_EDIT));
        }

        inventory.setItem(45, createActionItem(Material.ARROW, "&eQuay lại", List.of("&7Trở về menu quản trị."), ACTION_BACK));
        player.openInventory(inventory);
    }

    /**
     * Each button opens a slot picker for one LayoutSlotMode. Its exit button goes back to the GUI
     * layout form, not the hub.
     */
    private void openGuiLayoutModeMenu(Player player) {
        player.showDialog(dialog(
                "Chọn phần bố cục",
                List.of(body("Chọn phần GUI muốn chỉnh bằng bảng slot trực quan.")),
                List.of(),
                List.of(
                        button("Nút Cường hóa", "Chọn slot nút Cường hóa ở menu chính.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.MAIN_ENCHANT))),
                        button("Nút Cược", "Chọn slot nút Cược ở menu chính.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.MAIN_GAMBLE))),
                        button("Item đang cầm", "Chọn slot preview item đang cầm.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.HELD_ITEM))),
                        button("Sách đã chọn", "Chọn slot preview cường hóa đã chọn.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.SELECTED_ENCHANT))),
                        button("Slot Cường hóa", "Bật/tắt các slot chọn cường hóa.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.ENCHANT_OPTIONS))),
                        button("Slot cấp", "Bật/tắt các slot chọn cấp.",
                                (response, audience) -> withPlayer(audience, p -> openGuiLayoutSlotPicker(p, LayoutSlotMode.LEVEL_OPTIONS)))),
                button("Quay lại", "Quay lại form bố cục GUI.", (response, audience) -> withPlayer(audience, this::openGuiLayout)),
                2));
    }

    /**
     * The picker has one item per slot and no background fill. Its size follows the page the
     * chosen part lives on, as layoutInventorySize decides.
     */
    private void openGuiLayoutSlotPicker(Player player, LayoutSlotMode mode) {
        int inventorySize = layoutInventorySize(mode);
        Inventory inventory = Bukkit.createInventory(null, inventorySize, color(mode.title));
        PluginConfig config = plugin.getConfigManager().getConfig();

        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, createLayoutSlotItem(mode, slot, config));
        }

        player.openInventory(inventory);
    }

    /**
     * Writes the default cost for every enchant Enchantments.all returns, including any past the
     * 45 shown on the cost page. Any custom cost is overwritten.
     */
    private void setAllBaseCostsToDefault(Player player) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        sortedEnchantments().forEach(enchantment -> config.enchantmentBaseCosts.put(enchantment.getKey().toString(), ConfigManager.DEFAULT_ENCHANTMENT_BASE_COST));
        plugin.getConfigManager().saveConfig();
        player.sendMessage(color("&aĐã đặt giá cơ bản tất cả cường hóa về " + plugin.getEconomyManager().format(ConfigManager.DEFAULT_ENCHANTMENT_BASE_COST) + "."));
        openEnchantCostInventory(player);
    }

    private void toggleEnchantVisibility(Player player, Enchantment enchantment) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        String namespacedKey = enchantment.getKey().toString();
        // Holds the new state. An enchant that is currently shown becomes hidden, and one that is
        // hidden is removed from the blacklist and shown again.
        boolean hidden = !isBlacklisted(config, namespacedKey);
        config.enchantmentBlacklist.removeIf(entry -> entry.equalsIgnoreCase(namespacedKey));
        if (hidden) {
            config.enchantmentBlacklist.add(namespacedKey);
        }
        plugin.getConfigManager().saveConfig();
        String action = hidden ? "&aĐã ẩn " : "&aĐã hiện lại ";
        player.sendMessage(color(action + Enchantments.formatName(enchantment) + " trong shop."));
        openEnchantVisibilityInventory(player);
    }

    /**
     * Saves after every click, so each picked slot is stored at once. Single-select modes always
     * return to the mode menu. Multi-select modes reopen the picker on a left click and return on
     * a right click.
     */
    private void applyLayoutSlotClick(Player player, LayoutSlotMode mode, int slot, boolean multiSelect, boolean returnToModeMenu) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        if (multiSelect) {
            toggleLayoutSlot(config, mode, slot);
        } else {
            setLayoutSlot(config, mode, slot);
        }
        plugin.getConfigManager().saveConfig();
        player.sendMessage(color("&aĐã cập nhật " + mode.label + "."));
        if (!multiSelect || returnToModeMenu) {
            // The inventory is closed before the dialog opens, in the same way as the other
            // inventory-to-dialog paths.
            player.closeInventory();
            openGuiLayoutModeMenu(player);
        } else {
            openGuiLayoutSlotPicker(player, mode);
        }
    }

    /**
     * The slot's look follows its state: a barrier for a slot held by another preview, lime glass
     * for a slot in use, gray glass for a free one. The lore explains the matching click.
     */
    private ItemStack createLayoutSlotItem(LayoutSlotMode mode, int slot, PluginConfig config) {
        boolean blocked = isLayoutSlotBlocked(config, mode, slot);
        boolean selected = isLayoutSlotSelected(config, mode, slot);
        Material material = blocked ? Material.BARRIER : (selected ? Material.LIME_STAINED_GLASS_PANE : Material.GRAY_STAINED_GLASS_PANE);
        String name = (blocked ? "&c" : (selected ? "&a" : "&7")) + "Slot " + slot;
        List<String> lore = new ArrayList<>();
        lore.add("&7Đang chỉnh: &f" + mode.label);
        if (blocked) {
            lore.add("&cSlot này đang được giữ cho phần khác.");
        } else if (mode.multiSelect) {
            lore.add(selected ? "&aĐang dùng." : "&7Chưa dùng.");
            lore.add("&eChuột trái: bật/tắt.");
            lore.add("&eChuột phải: bật/tắt và quay lại.");
        } else {
            lore.add(selected ? "&aĐang được chọn." : "&eNhấn để chọn slot này.");
        }

        // Blocked slots get an empty action, which createActionItem does not store, so clicking
        // them does nothing.
        ItemStack item = createActionItem(material, name, lore, blocked ? "" : (mode.multiSelect ? ACTION_LAYOUT_TOGGLE : ACTION_LAYOUT_SET));
        ItemMeta meta = item.getItemMeta();
        // Slot and mode tags are added only when an action exists, since handleInventoryClick
        // needs both to apply the click.
        if (meta != null && !blocked) {
            meta.getPersistentDataContainer().set(adminSlotKey, PersistentDataType.INTEGER, slot);
            meta.getPersistentDataContainer().set(adminLayoutModeKey, PersistentDataType.STRING, mode.name());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Adds the enchant's key string so getClickedEnchantment can find the enchant again when the
     * item is clicked.
     */
    private ItemStack createEnchantActionItem(Enchantment enchantment, Material material, String name, List<String> lore, String action) {
        ItemStack item = createActionItem(material, name, lore, action);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(adminEnchantKey, PersistentDataType.STRING, enchantment.getKey().toString());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * If the material has no meta, the item comes back bare, without name, lore or action tag, and
     * clicks on it are ignored.
     */
    private ItemStack createActionItem(Material material, String name, List<String> lore, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(color(name));
        // Each lore line is colored on its own. An empty string stays as a blank spacer line.
        meta.setLore(lore.stream().map(this::color).collect(Collectors.toList()));
        if (action != null && !action.isBlank()) {
            meta.getPersistentDataContainer().set(adminActionKey, PersistentDataType.STRING, action);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Each slot gets its own clone of one named pane, so later setItem calls on other slots do not
     * share a stack.
     */
    private void fill(Inventory inventory) {
        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = background.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            background.setItemMeta(meta);
        }

        for (int slot = 0; slot < inventory.getSize(); slot++) {
            // The blank-named pane has no action tag, so clicks on the background are ignored.
            inventory.setItem(slot, background.clone());
        }
    }

    /**
     * Sorted by the full key string, so the namespace sorts first. For example,
     * "minecraft:aqua_affinity" comes before "minecraft:bane_of_arthropods". The same order is
     * used on all three list pages.
     */
    private List<Enchantment> sortedEnchantments() {
        return Enchantments.all().stream()
                .sorted(Comparator.comparing(enchantment -> enchantment.getKey().toString()))
                .toList();
    }

    /**
     * The result can be null when the key is missing or not found. Every caller in
     * handleInventoryClick checks for that before use.
     */
    private Enchantment getClickedEnchantment(PersistentDataContainer data) {
        return Enchantments.find(data.get(adminEnchantKey, PersistentDataType.STRING));
    }

    /**
     * Returns null for a missing tag or a name that no longer matches a constant. The tag was
     * written with name(), so valueOf reads it back.
     */
    private LayoutSlotMode getLayoutMode(PersistentDataContainer data) {
        String modeName = data.get(adminLayoutModeKey, PersistentDataType.STRING);
        if (modeName == null) {
            return null;
        }
        try {
            return LayoutSlotMode.valueOf(modeName);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Air and meta-less items have no container, so the click handler can treat them like untagged
     * items.
     */
    private PersistentDataContainer getData(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer();
    }

    /**
     * Case-insensitive, so a blacklist entry typed with different casing in the config still
     * counts as a match.
     */
    private boolean isBlacklisted(PluginConfig config, String namespacedKey) {
        return config.enchantmentBlacklist.stream().anyMatch(entry -> entry.equalsIgnoreCase(namespacedKey));
    }

    /**
     * Matches the bounds saveGuiLayout enforces. The held item picker uses the smaller of the two
     * option page sizes because that preview appears on both pages.
     */
    private int layoutInventorySize(LayoutSlotMode mode) {
        PluginConfig config = plugin.getConfigManager().getConfig();
        return switch (mode) {
            case MAIN_ENCHANT, MAIN_GAMBLE -> config.mainMenuSize;
            case HELD_ITEM -> Math.min(config.enchantSelectGuiSize, config.levelSelectGuiSize);
            case SELECTED_ENCHANT, LEVEL_OPTIONS -> config.levelSelectGuiSize;
            case ENCHANT_OPTIONS -> config.enchantSelectGuiSize;
        };
    }

    /**
     * A slot is blocked when another preview shown on the same page already uses it. The enchant
     * page holds only the held item preview, while the level page also holds the selected-enchant
     * preview.
     */
    private boolean isLayoutSlotBlocked(PluginConfig config, LayoutSlotMode mode, int slot) {
        return switch (mode) {
            case SELECTED_ENCHANT, ENCHANT_OPTIONS -> slot == config.heldItemPreviewSlot;
            case LEVEL_OPTIONS -> slot == config.heldItemPreviewSlot || slot == config.selectedEnchantPreviewSlot;
            // The main menu buttons and the held item preview have nothing blocking them. Their
            // collisions are resolved in setLayoutSlot instead.
            default -> false;
        };
    }

    private boolean isLayoutSlotSelected(PluginConfig config, LayoutSlotMode mode, int slot) {
        return switch (mode) {
            case MAIN_ENCHANT -> config.mainMenuEnchantSlot == slot;
            case MAIN_GAMBLE -> config.mainMenuGambleSlot == slot;
            case HELD_ITEM -> config.heldItemPreviewSlot == slot;
            case SELECTED_ENCHANT -> config.selectedEnchantPreviewSlot == slot;
            case ENCHANT_OPTIONS -> config.enchantSelectSlots.contains(slot);
            case LEVEL_OPTIONS -> config.levelSelectSlots.contains(slot);
        };
    }

    /**
     * Picking a slot already used by the paired part moves that part to the first free slot. For
     * example, with the enchant button at 11 and the gamble button at 15, picking 15 for the
     * enchant button moves the gamble button to slot 0.
     */
    private void setLayoutSlot(PluginConfig config, LayoutSlotMode mode, int slot) {
        switch (mode) {
            case MAIN_ENCHANT -> {
                config.mainMenuEnchantSlot = slot;
                if (config.mainMenuGambleSlot == slot) {
                    config.mainMenuGambleSlot = firstFreeSlot(config.mainMenuSize, slot, Set.of(slot));
                }
            }
            case MAIN_GAMBLE -> {
                config.mainMenuGambleSlot = slot;
                if (config.mainMenuEnchantSlot == slot) {
                    config.mainMenuEnchantSlot = firstFreeSlot(config.mainMenuSize, slot, Set.of(slot));
                }
            }
            case HELD_ITEM -> {
                config.heldItemPreviewSlot = slot;
                if (config.selectedEnchantPreviewSlot == slot) {
                    // The selected-enchant preview is moved out of the way within the level page
                    // size, so the two previews never share a slot.
                    config.selectedEnchantPreviewSlot = firstFreeSlot(config.levelSelectGuiSize, slot, Set.of(slot));
                }
                // The new held slot is removed from both option lists. The level list also loses
                // the selected-enchant slot, which may have just moved above.
                config.enchantSelectSlots.removeIf(value -> value == slot);
                config.levelSelectSlots.removeIf(value -> value == slot || value.equals(config.selectedEnchantPreviewSlot));
            }
            case SELECTED_ENCHANT -> {
                // Refuses to put the selected-enchant preview on the held item slot. That slot is
                // already blocked in the picker, and this check keeps the rule even if the click
                // arrives anyway.
                if (slot == config.heldItemPreviewSlot) {
                    return;
                }
                config.selectedEnchantPreviewSlot = slot;
                // The option at that slot is removed from the level list so the preview does not
                // cover it.
                config.levelSelectSlots.removeIf(value -> value == slot);
            }
            default -> {
                // Multi-select modes use toggleLayoutSlot.
            }
        }
    }

    /**
     * Edits the config list in place. The list for the last remaining slot is never emptied: a
     * click on it keeps it selected.
     */
    private void toggleLayoutSlot(PluginConfig config, LayoutSlotMode mode, int slot) {
        if (isLayoutSlotBlocked(config, mode, slot)) {
            return;
        }

        List<Integer> slots = mode == LayoutSlotMode.ENCHANT_OPTIONS ? config.enchantSelectSlots : config.levelSelectSlots;
        if (slots.contains(slot)) {
            if (slots.size() > 1) {
                slots.removeIf(value -> value == slot);
            }
        } else {
            slots.add(slot);
            // The list is sorted again after each addition. For example, [4, 8] plus 6 becomes [4,
            // 6, 8].
            slots.sort(Integer::compareTo);
        }
    }

    /**
     * Scans from slot 0 for the first slot that is neither avoided nor reserved. For example, with
     * size 27, avoided slot 0 and reserved {0}, it returns 1. It falls back to 0 if nothing in
     * range is free.
     */
    private int firstFreeSlot(int inventorySize, int avoidedSlot, Set<Integer> reservedSlots) {
        for (int slot = 0; slot < inventorySize; slot++) {
            if (slot != avoidedSlot && !reservedSlots.contains(slot)) {
                return slot;
            }
        }
        return 0;
    }

    /**
     * Every dialog can be closed with Escape, does not pause the game and closes after any button
     * is clicked. Buttons that need to show more open a new dialog from their callback.
     */
    private Dialog dialog(String title, List<DialogBody> body, List<DialogInput> inputs, List<ActionButton> actions, ActionButton exitAction, int columns) {
        return Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(text(title))
                        .canCloseWithEscape(true)
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.CLOSE)
                        .body(body)
                        .inputs(inputs)
                        .build())
                .type(DialogType.multiAction(actions, exitAction, columns)));
    }

    /**
     * Each callback fires at most once and expires after ten minutes. Every screen builds new
     * buttons when it opens, so reopening a screen gives fresh callbacks.
     */
    private ActionButton button(String label, String tooltip, DialogActionCallback callback) {
        return ActionButton.builder(text(label))
                .tooltip(text(tooltip))
                .width(200)
                .action(DialogAction.customClick(callback, ClickCallback.Options.builder()
                        .uses(1)
                        .lifetime(Duration.ofMinutes(10))
                        .build()))
                .build();
    }

    private ActionButton backButton() {
        return button("Quay lại", "Trở về menu quản trị.", (response, audience) -> withPlayer(audience, this::openMain));
    }

    /**
     * No action is attached, so this exit button carries no callback and runs no code when
     * clicked.
     */
    private ActionButton closeButton() {
        return ActionButton.builder(text("Đóng")).width(120).build();
    }

    /**
     * Bodies are plain text 340 wide. Component.text does not parse & color codes, so dialog text
     * shows them literally.
     */
    private DialogBody body(String message) {
        return DialogBody.plainMessage(text(message), 340);
    }

    private Component text(String text) {
        return Component.text(text);
    }

    private String color(String text) {
        return plugin.getConfigManager().color(text);
    }

    /**
     * The common ending of the form saves: write the config, confirm in green and go back to the
     * hub. Unlike saveGuiLayout, it does not reload the plugin config.
     */
    private void saveAndReturn(Player player, String message) {
        plugin.getConfigManager().saveConfig();
        player.sendMessage(plugin.getConfigManager().color("&a" + message));
        openMain(player);
    }

    /**
     * Dialog callbacks receive an Audience. Only a Player gets the action, and any other audience
     * is ignored.
     */
    private void withPlayer(Audience audience, PlayerAction action) {
        if (audience instanceof Player player) {
            action.accept(player);
        }
    }

    @FunctionalInterface
    private interface PlayerAction {
        void accept(Player player);
    }

    /**
     * Null and blank answers both fall back to the default. This is why a blank text field can
     * never clear a value in the save methods above.
     */
    private String textValue(DialogResponseView response, String key, String defaultValue) {
        String value = response.getText(key);
        return value == null || value.isBlank() ? defaultValue : value;
    }

    private boolean boolValue(DialogResponseView response, String key, boolean defaultValue) {
        Boolean value = response.getBoolean(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Number sliders report floats, so they are widened to double. A missing answer returns the
     * caller's default unchanged.
     */
    private double doubleValue(DialogResponseView response, String key, double defaultValue) {
        Float value = response.getFloat(key);
        return value == null ? defaultValue : value.doubleValue();
    }

    /**
     * Rounds to the nearest whole number and clamps it to 0 to 100. For example, 49.5 becomes 50
     * and 120 becomes 100.
     */
    private int percentValue(DialogResponseView response, String key, int defaultValue) {
        return Math.max(0, Math.min(100, Math.round((float) doubleValue(response, key, defaultValue))));
    }

    /**
     * Clamps to 9 to 54, then rounds up to a whole number of rows. For example, "20" becomes 27,
     * "3" becomes 9 and "100" becomes 54. Text that is not a number throws NumberFormatException,
     * which saveGuiLayout catches.
     */
    private int inventorySizeValue(DialogResponseView response, String key, int defaultValue) {
        int size = Integer.parseInt(textValue(response, key, String.valueOf(defaultValue)).trim());
        size = Math.max(9, Math.min(54, size));
        return Math.max(9, (int) Math.ceil(size / 9.0) * 9);
    }

    /**
     * Slots are zero-based, so a size of 27 accepts 0 to 26. Anything outside that throws, which
     * rejects the whole layout form.
     */
    private int slotValue(DialogResponseView response, String key, int defaultValue, int inventorySize) {
        int slot = Integer.parseInt(textValue(response, key, String.valueOf(defaultValue)).trim());
        if (slot < 0 || slot >= inventorySize) {
            throw new NumberFormatException();
        }
        return slot;
    }

    /**
     * Accepts numbers and ranges separated by commas or whitespace and keeps the first-seen order
     * without duplicates. For example, "4-6, 5 9" becomes [4, 5, 6, 9]. Any bad token rejects the
     * whole form.
     */
    private List<Integer> slotListValue(DialogResponseView response, String key, List<Integer> defaultValue, int inventorySize, Set<Integer> reservedSlots) {
        String input = textValue(response, key, slotList(defaultValue)).trim();
        LinkedHashSet<Integer> slots = new LinkedHashSet<>();
        if (!input.isBlank()) {
            for (String token : input.split("[,\\s]+")) {
                addSlotToken(slots, token, inventorySize, reservedSlots);
            }
        }
        // If no slot was parsed, the old list is used, minus any slot that is out of range for the
        // new size or now reserved.
        if (slots.isEmpty()) {
            defaultValue.stream()
                    .filter(slot -> slot >= 0 && slot < inventorySize && !reservedSlots.contains(slot))
                    .forEach(slots::add);
        }
        return new ArrayList<>(slots);
    }

    /**
     * A token with a dash is read as an inclusive range split at the first dash. For example,
     * "22-26" adds 22 to 26. "8-4", "4-" and "-3" all fail, the last two because an empty side
     * does not parse.
     */
    private void addSlotToken(LinkedHashSet<Integer> slots, String token, int inventorySize, Set<Integer> reservedSlots) {
        if (token.isBlank()) {
            return;
        }

        if (token.contains("-")) {
            String[] range = token.split("-", 2);
            int start = Integer.parseInt(range[0].trim());
            int end = Integer.parseInt(range[1].trim());
            if (start > end) {
                throw new NumberFormatException();
            }
            for (int slot = start; slot <= end; slot++) {
                addSlot(slots, slot, inventorySize, reservedSlots);
            }
            return;
        }

        addSlot(slots, Integer.parseInt(token.trim()), inventorySize, reservedSlots);
    }

    /**
     * Out-of-range or reserved slots throw instead of being skipped, so the admin sees the form
     * rejected rather than losing a slot silently.
     */
    private void addSlot(LinkedHashSet<Integer> slots, int slot, int inventorySize, Set<Integer> reservedSlots) {
        if (slot < 0 || slot >= inventorySize || reservedSlots.contains(slot)) {
            throw new NumberFormatException();
        }
        slots.add(slot);
    }

    /**
     * Joins slots with commas and no spaces, for example "4,5,6", which slotListValue parses back
     * unchanged.
     */
    private String slotList(List<Integer> slots) {
        return slots.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Prints two-digit slot numbers, nine to a line like a chest row. A size of 27 gives three
     * lines starting 00, 09 and 18.
     */
    private String slotDemo(int inventorySize) {
        StringBuilder builder = new StringBuilder();
        for (int slot = 0; slot < inventorySize; slot++) {
            if (slot > 0) {
                builder.append(slot % 9 == 0 ? "\n" : " ");
            }
            builder.append(String.format("%02d", slot));
        }
        return builder.toString();
    }

    /**
     * Chooses what saveGuiLayout opens after a successful save: the hub, the plugin's layout demo
     * or the slot picker menu.
     */
    private enum GuiLayoutAfterSave {
        MAIN,
        DEMO,
        MODE_MENU
    }

    /**
     * One constant per layout part the picker can edit. Its title names the picker inventory, its
     * label appears in lore and messages, and multiSelect chooses toggling a list over setting one
     * slot.
     */
    private enum LayoutSlotMode {
        MAIN_ENCHANT("&8ESA: Slot nút cường hóa", "Nút Cường hóa", false),
        MAIN_GAMBLE("&8ESA: Slot nút cược", "Nút Cược", false),
        HELD_ITEM("&8ESA: Slot item đang cầm", "Item đang cầm", false),
        SELECTED_ENCHANT("&8ESA: Slot sách đã chọn", "Sách đã chọn", false),
        ENCHANT_OPTIONS("&8ESA: Slot sách cường hóa", "Slot sách Cường hóa", true),
        LEVEL_OPTIONS("&8ESA: Slot chọn cấp", "Slot chọn cấp", true);

        private final String title;
        private final String label;
        private final boolean multiSelect;

        LayoutSlotMode(String title, String label, boolean multiSelect) {
            this.title = title;
            this.label = label;
            this.multiSelect = multiSelect;
        }
    }
}
