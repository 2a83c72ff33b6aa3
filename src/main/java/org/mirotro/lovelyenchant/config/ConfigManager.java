/*
 * Loads the plugin's settings from config.json in the data folder with Gson, repairs them, writes
 * the repaired copy back and answers price and message lookups from the result. loadConfig reads
 * or creates the file, runs normalizeConfig to fill gaps, clamp numbers, replace earlier built-in
 * values and keep menu slots inside their inventories, then builds a Rhino script engine for the
 * cost formula. getEnchantmentCost and getPurchaseCost evaluate that formula for an enchantment
 * and level, and getMessage and color turn '&' codes into chat colours. Every lookup uses the
 * config and engine set by the latest loadConfig.
 */
package org.mirotro.lovelyenchant.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.util.Enchantments;
import org.mozilla.javascript.engine.RhinoScriptEngineFactory;

public class ConfigManager {

    /**
     * Price used for any enchantment key missing from enchantmentBaseCosts, for null entries, and
     * for migrated earlier default prices.
     */
    public static final double DEFAULT_ENCHANTMENT_BASE_COST = 5000.0;

    /**
     * Bold codes in both letter cases, removed from titles and messages by stripBold so stored
     * text never carries bold.
     */
    private static final String BOLD_CODE = "&l";
    private static final String UPPER_BOLD_CODE = "&L";

    private final LovelyEnchant plugin;
    /**
     * Pretty printing keeps the saved config.json readable for hand edits.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set only by loadConfig, so saveConfig writes to the file chosen at the last load.
     */
    private File configFile;
    /**
     * Replaced on each load; getConfig hands out this same object, so callers see later changes
     * made through it.
     */
    private PluginConfig config;
    /**
     * Built at the end of loadConfig, after the config is repaired, and used only by
     * getEnchantmentCost.
     */
    private ScriptEngine scriptEngine;

    public ConfigManager(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before any lookup, since config, configFile and scriptEngine are all assigned here
     * and reloads go through the same path.
     */
    public void loadConfig() {
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Kh\u00f4ng th\u1ec3 t\u1ea1o th\u01b0 m\u1ee5c d\u1eef li\u1ec7u plugin.");
        }

        // The path is assigned before the existence check because saveConfig, called on the first
        // run, writes to it.
        this.configFile = new File(plugin.getDataFolder(), "config.json");
        boolean readFailed = false;
        if (!configFile.exists()) {
            plugin.getLogger().info("Kh\u00f4ng t\u00ecm th\u1ea5y config.json, \u0111ang t\u1ea1o file m\u1edbi.");
            this.config = new PluginConfig();
            // A new file is written with plain defaults first; normalizeConfig then fills
            // enchantment costs and the second save stores the full result.
            saveConfig();
        } else {
            try (FileReader reader = new FileReader(configFile, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file; normalizeConfig turns that null into a full
                // default config.
                this.config = gson.fromJson(reader, PluginConfig.class);
            } catch (IOException | JsonParseException e) {
                // A file that cannot be read or parsed, such as one with a syntax error from a
                // hand edit, gives defaults for this session.
                plugin.getLogger().severe("Kh\u00f4ng th\u1ec3 \u0111\u1ecdc config.json. \u0110ang d\u00f9ng c\u1ea5u h\u00ecnh m\u1eb7c \u0111\u1ecbnh cho phi\u00ean n\u00e0y.");
                e.printStackTrace();
                this.config = new PluginConfig();
                readFailed = true;
            }
        }

        // Normalising comes before saving so the file on disk always holds the repaired values.
        // After a read error the file is left as it is, so the owner can mend it and reload.
        normalizeConfig();
        // readFailed keeps the broken file from being overwritten by the defaults used for this
        // session.
        if (!readFailed) saveConfig();
        // A fresh engine on every load, so no script state carries over between reloads.
        this.scriptEngine = new RhinoScriptEngineFactory().getScriptEngine();
    }

    public void saveConfig() {
        // UTF-8 matches the reader in loadConfig, so non-ASCII messages survive a save and reload.
        try (FileWriter writer = new FileWriter(configFile, StandardCharsets.UTF_8)) {
            gson.toJson(config, writer);
        } catch (IOException e) {
            plugin.getLogger().severe("Kh\u00f4ng th\u1ec3 l\u01b0u config.json.");
            e.printStackTrace();
        }
    }

    public PluginConfig getConfig() {
        return config;
    }

    /**
     * The formula sees base_cost and level as variables, e.g. base_cost 5000 and level 3 with the
     * formula returning 15000. Negative results become 0.
     */
    public double getEnchantmentCost(Enchantment enchantment, int level) {
        double baseCost = config.enchantmentBaseCosts
                .getOrDefault(enchantment.getKey().toString(), DEFAULT_ENCHANTMENT_BASE_COST);

        // Without an engine the linear price is used, e.g. 5000 × 3 = 15000.
        if (scriptEngine == null) {
            return Math.max(0, baseCost * level);
        }

        try {
            Bindings bindings = scriptEngine.createBindings();
            bindings.put("base_cost", baseCost);
            bindings.put("level", level);
            Object result = scriptEngine.eval(config.costFormula, bindings);
            // A result that is not a Number, such as a string or undefined, falls through to the
            // linear price below.
            if (result instanceof Number number) {
                return Math.max(0, number.doubleValue());
            }
        } catch (ScriptException e) {
            plugin.getLogger().warning("C\u00f4ng th\u1ee9c gi\u00e1 trong config.json kh\u00f4ng h\u1ee3p l\u1ec7: " + config.costFormula);
        }
        // Falls back to a linear cost when the formula fails or yields no number
        return Math.max(0, baseCost * level);
    }

    /**
     * Books cost the item price times enchantedBookCostMultiplier, e.g. 5000 × 1.5 = 7500 for a
     * level-1 book; a negative multiplier counts as 0.
     */
    public double getPurchaseCost(Enchantment enchantment, int level, boolean enchantedBook) {
        double baseCost = getEnchantmentCost(enchantment, level);
        if (!enchantedBook) {
            return baseCost;
        }
        return baseCost * Math.max(0, config.enchantedBookCostMultiplier);
    }

    /**
     * The prefix is itself a message entry, so editing "prefix" changes every message; a missing
     * key yields a visible placeholder containing the key rather than null.
     */
    public String getMessage(String key) {
        String message = config.messages.getOrDefault(key, "&cKh\u00f4ng t\u00ecm th\u1ea5y th\u00f4ng b\u00e1o: " + key);
        String prefix = config.messages.getOrDefault("prefix", "&8[&dC\u01b0\u1eddng h\u00f3a&8] &r");
        return color(prefix + message);
    }

    public String color(String text) {
        // A null text becomes an empty string instead of reaching the colour translation.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    private void normalizeConfig() {
        // A fresh default instance supplies every fallback value used below.
        PluginConfig defaults = new PluginConfig();

        // A null config, as from an empty file, is replaced by defaults with no further repair.
        if (config == null) {
            config = defaults;
            return;
        }
        if (config.costFormula == null || config.costFormula.isBlank()) {
            config.costFormula = defaults.costFormula;
        }
        if (config.enchantmentBaseCosts == null) {
            config.enchantmentBaseCosts = new HashMap<>();
        }
        // Adds only the default keys the user lacks, so edited prices stay as they are.
        defaults.enchantmentBaseCosts.forEach(config.enchantmentBaseCosts::putIfAbsent);
        // Migration runs before normalizeBaseCosts so exact earlier defaults are compared before
        // any clamping.
        migrateOldDefaultBaseCosts();
        normalizeBaseCosts();

        // Titles still equal to their earlier built-in text get the current default; any other
        // title only loses bold codes.
        config.mainMenuTitle = migrateTextValue(config.mainMenuTitle, "&8Main Menu", defaults.mainMenuTitle);
        config.enchantSelectTitle = migrateTextValue(config.enchantSelectTitle, "&1&lSelect an Enchantment", defaults.enchantSelectTitle);
        config.levelSelectTitle = migrateTextValue(config.levelSelectTitle, "&1&lSelect a Level", defaults.levelSelectTitle);
        config.disenchantGUITitle = migrateTextValue(config.disenchantGUITitle, "&8&lDisenchanter", defaults.disenchantGUITitle);
        // Runs after the titles and before the booleans; it reads and rewrites the menu sizes and
        // slots only.
        normalizeGuiLayout(defaults);

        if (config.autoOpenEnchantingTable == null) config.autoOpenEnchantingTable = defaults.autoOpenEnchantingTable;
        if (config.autoOpenGrindstone == null) config.autoOpenGrindstone = defaults.autoOpenGrindstone;
        if (config.enchantedBooksEnabled == null) config.enchantedBooksEnabled = defaults.enchantedBooksEnabled;
        // Null takes the default; a negative multiplier is raised to 0.
        config.enchantedBookCostMultiplier = config.enchantedBookCostMultiplier == null
                ? defaults.enchantedBookCostMultiplier
                : Math.max(0, config.enchantedBookCostMultiplier);
        if (config.enforceVanillaLimits == null) config.enforceVanillaLimits = defaults.enforceVanillaLimits;
        if (config.enforceAnvilCostLimit == null) config.enforceAnvilCostLimit = defaults.enforceAnvilCostLimit;
        // The anvil cost cap is at least 1.
        config.maxAnvilCost = config.maxAnvilCost == null ? defaults.maxAnvilCost : Math.max(1, config.maxAnvilCost);

        config.successSound = valueOrDefault(config.successSound, defaults.successSound);
        config.failSound = valueOrDefault(config.failSound, defaults.failSound);
        config.gambleTickSound = valueOrDefault(config.gambleTickSound, defaults.gambleTickSound);
        config.gambleWinSound = valueOrDefault(config.gambleWinSound, defaults.gambleWinSound);
        config.gambleLoseSound = valueOrDefault(config.gambleLoseSound, defaults.gambleLoseSound);
        config.gambleDoubleSound = valueOrDefault(config.gambleDoubleSound, defaults.gambleDoubleSound);

        // Both gamble chances are forced into 0 to 100, e.g. 150 becomes 100 and −5 becomes 0.
        config.gambleChanceToWinPercent = clampPercent(config.gambleChanceToWinPercent, defaults.gambleChanceToWinPercent);
        config.gambleChanceForSecondEnchantPercent =
                clampPercent(config.gambleChanceForSecondEnchantPercent, defaults.gambleChanceForSecondEnchantPercent);

        if (config.perEnchantPermissions == null) config.perEnchantPermissions = defaults.perEnchantPermissions;
        // Null takes the default refund; negative values become 0.
        config.disenchantRefundPercentage = config.disenchantRefundPercentage == null
                ? defaults.disenchantRefundPercentage
                : Math.max(0, config.disenchantRefundPercentage);

        if (config.messages == null) config.messages = new HashMap<>();
        // The messages map must exist before merging, since mergeMessages reads and writes it
        // directly.
        mergeMessages(defaults);

        if (config.enchantmentBlacklist == null) config.enchantmentBlacklist = new ArrayList<>();
        if (config.maxLevelOverrides == null) config.maxLevelOverrides = new HashMap<>();
    }

    // Replaces base costs still set to earlier built-in values with the current default
    private void migrateOldDefaultBaseCosts() {
        // A price counts as old only when it exactly equals these numbers, e.g. sharpness at
        // 1000.0 becomes 5000.0 but 1001.0 is kept.
        Map<String, Double> oldDefaults = Map.of(
                "minecraft:sharpness", 1000.0,
                "minecraft:protection", 1200.0,
                "minecraft:efficiency", 800.0,
                "minecraft:unbreaking", 1500.0,
                "minecraft:mending", 10000.0
        );

        oldDefaults.forEach((key, oldValue) -> {
            Double currentValue = config.enchantmentBaseCosts.get(key);
            if (currentValue != null && Double.compare(currentValue, oldValue) == 0) {
                config.enchantmentBaseCosts.put(key, DEFAULT_ENCHANTMENT_BASE_COST);
            }
        });
    }

    private void normalizeBaseCosts() {
        // Null entries get the default price and negative ones become 0, e.g. −10 turns into 0.
        config.enchantmentBaseCosts.replaceAll((key, value) -> value == null ? DEFAULT_ENCHANTMENT_BASE_COST : Math.max(0, value));

        // Every enchantment from Enchantments.all() gets an entry, so the saved file lists a price
        // for each.
        Enchantments.all().forEach(enchantment -> config.enchantmentBaseCosts
                .putIfAbsent(enchantment.getKey().toString(), DEFAULT_ENCHANTMENT_BASE_COST));
    }

    /**
     * Blank strings, such as whitespace-only sound names, count as missing.
     */
    private String valueOrDefault(String value, String defaultValue) {
        return value == null || value.isBlank() ? defaultValue : value;
    }

    private void normalizeGuiLayout(PluginConfig defaults) {
        // Sizes are fixed first because every slot check below depends on them.
        config.mainMenuSize = normalizeInventorySize(config.mainMenuSize, defaults.mainMenuSize);
        config.enchantSelectGuiSize = normalizeInventorySize(config.enchantSelectGuiSize, defaults.enchantSelectGuiSize);
        config.levelSelectGuiSize = normalizeInventorySize(config.levelSelectGuiSize, defaults.levelSelectGuiSize);

        config.mainMenuEnchantSlot = normalizeSlot(config.mainMenuEnchantSlot, defaults.mainMenuEnchantSlot, config.mainMenuSize);
        config.mainMenuGambleSlot = normalizeSlot(config.mainMenuGambleSlot, defaults.mainMenuGambleSlot, config.mainMenuSize);
        // The gamble button cannot share the enchant button's slot; it moves to its default slot
        // or the lowest free one.
        if (config.mainMenuGambleSlot.equals(config.mainMenuEnchantSlot)) {
            config.mainMenuGambleSlot = firstFreeSlot(config.mainMenuSize, defaults.mainMenuGambleSlot, Set.of(config.mainMenuEnchantSlot));
        }

        // The held item preview appears in both menus, so it must fit the smaller one
        int sharedPreviewSize = Math.min(config.enchantSelectGuiSize, config.levelSelectGuiSize);
        config.heldItemPreviewSlot = normalizeSlot(config.heldItemPreviewSlot, defaults.heldItemPreviewSlot, sharedPreviewSize);
        config.selectedEnchantPreviewSlot = normalizeSlot(
                config.selectedEnchantPreviewSlot,
                defaults.selectedEnchantPreviewSlot,
                config.levelSelectGuiSize
        );
        // The enchant preview cannot sit on the held-item preview; a clash moves it to a free slot
        // in the level menu.
        if (config.selectedEnchantPreviewSlot.equals(config.heldItemPreviewSlot)) {
            config.selectedEnchantPreviewSlot = firstFreeSlot(
                    config.levelSelectGuiSize,
                    defaults.selectedEnchantPreviewSlot,
                    Set.of(config.heldItemPreviewSlot)
            );
        }

        // Enchant buttons skip the held-item preview slot; level buttons also skip the enchant
        // preview slot.
        config.enchantSelectSlots = normalizeSlotList(
                config.enchantSelectSlots,
                defaults.enchantSelectSlots,
                config.enchantSelectGuiSize,
                Set.of(config.heldItemPreviewSlot)
        );
        config.levelSelectSlots = normalizeSlotList(
                config.levelSelectSlots,
                defaults.levelSelectSlots,
                config.levelSelectGuiSize,
                Set.of(config.heldItemPreviewSlot, config.selectedEnchantPreviewSlot)
        );
    }

    private int normalizeInventorySize(Integer value, int defaultValue) {
        int size = value == null ? defaultValue : value;
        size = Math.max(9, Math.min(54, size));
        // Clamps to 9..54 and rounds up to a whole row, e.g. 20 becomes 27, 60 becomes 54 and 0
        // becomes 9.
        return Math.max(9, (int) Math.ceil(size / 9.0) * 9);
    }

    private int normalizeSlot(Integer value, int defaultValue, int inventorySize) {
        int slot = value == null ? defaultValue : value;
        // An out-of-range slot takes the default, capped at the last slot, e.g. slot 30 in a
        // 27-slot menu with default 40 gives 26.
        return slot >= 0 && slot < inventorySize ? slot : Math.min(defaultValue, inventorySize - 1);
    }

    private List<Integer> normalizeSlotList(List<Integer> values, List<Integer> defaultValues, int inventorySize, Set<Integer> reservedSlots) {
        // The linked set drops duplicates but keeps the user's order, e.g. [10, 11, 10] becomes
        // [10, 11].
        LinkedHashSet<Integer> slots = new LinkedHashSet<>();
        if (values != null) {
            values.stream()
                    .filter(slot -> slot != null && slot >= 0 && slot < inventorySize && !reservedSlots.contains(slot))
                    .forEach(slots::add);
        }
        // Defaults are used only when no user slot survives the filter, and can still give an
        // empty list if none fit.
        if (slots.isEmpty()) {
            defaultValues.stream()
                    .filter(slot -> slot >= 0 && slot < inventorySize && !reservedSlots.contains(slot))
                    .forEach(slots::add);
        }
        return new ArrayList<>(slots);
    }

    /**
     * Returns the preferred slot if usable, else the lowest unreserved slot, and 0 when every slot
     * is reserved.
     */
    private int firstFreeSlot(int inventorySize, int preferredSlot, Set<Integer> reservedSlots) {
        if (preferredSlot >= 0 && preferredSlot < inventorySize && !reservedSlots.contains(preferredSlot)) {
            return preferredSlot;
        }
        for (int slot = 0; slot < inventorySize; slot++) {
            if (!reservedSlots.contains(slot)) {
                return slot;
            }
        }
        return 0;
    }

    private String migrateTextValue(String value, String oldDefaultValue, String newDefaultValue) {
        String currentValue = valueOrDefault(value, newDefaultValue);
        // Blank values first become the new default, which is then stripped of bold too, e.g.
        // "&6&lShop" becomes "&6Shop".
        return currentValue.equals(oldDefaultValue) ? newDefaultValue : stripBold(currentValue);
    }

    // Keeps customised messages, but resets missing or outdated default ones
    private void mergeMessages(PluginConfig defaults) {
        Map<String, String> oldMessages = oldDefaultMessages();
        // Missing, blank or exactly earlier-default messages are reset; custom ones are kept
        // without bold.
        defaults.messages.forEach((key, defaultMessage) -> {
            String currentMessage = config.messages.get(key);
            if (currentMessage == null || currentMessage.isBlank() || currentMessage.equals(oldMessages.get(key))) {
                config.messages.put(key, defaultMessage);
            } else {
                config.messages.put(key, stripBold(currentMessage));
            }
        });
        // Also strips bold from keys not among the defaults, and null messages become empty
        // strings.
        config.messages.replaceAll((key, message) -> stripBold(message));
    }

    private String stripBold(String text) {
        return text == null ? "" : text.replace(BOLD_CODE, "").replace(UPPER_BOLD_CODE, "");
    }

    /**
     * Each listed text is treated as outdated; a stored message equal to one of them is replaced
     * by the current default in mergeMessages.
     */
    private Map<String, String> oldDefaultMessages() {
        Map<String, String> messages = new HashMap<>();
        messages.put("prefix", "&8[&dLovelyEnchant&8] &r");
        messages.put("no_permission", "&cYou do not have permission to use this command.");
        messages.put("no_enchant_permission", "&cYou do not have permission to purchase this enchantment.");
        messages.put("no_item_in_hand", "&cYou must be holding an item!");
        messages.put("item_not_enchantable", "&cThe item in your hand cannot be enchanted.");
        messages.put("books_disabled", "&cCreating enchanted books is currently disabled.");
        messages.put("not_enough_money", "&cYou do not have enough money! You need &e{cost}&c.");
        messages.put("enchant_conflict", "&cThat enchantment conflicts with an enchantment already on this item.");
        messages.put("enchant_too_expensive", "&cThis item is too expensive to enchant further under the vanilla anvil limit.");
        messages.put("enchant_no_upgrade", "&cThis item already has that enchantment at the same or a higher level.");
        messages.put("enchant_success", "&aSuccessfully enchanted your item with &e{enchant} {level} &afor &e{cost}&a!");
        messages.put("config_reloaded", "&aConfiguration has been reloaded successfully!");
        messages.put("disenchant_success", "&aSuccessfully disenchanted &e{enchant} {level} &afor &e{refund}&a!");
        messages.put("item_not_disenchantable", "&cThe item in your hand has no enchantments to remove.");
        messages.put("enchanter_usage", "&cUsage: /enchanter <player> <enchant> <level>");
        messages.put("enchanter_success_sender", "&aSuccessfully gave &e{player} &athe enchant &e{enchant} {level}&a!");
        messages.put("enchanter_success_target", "&aYou have been given the enchant &e{enchant} {level}&a!");
        messages.put("player_not_found", "&cPlayer not found.");
        messages.put("enchant_not_found", "&cThat enchantment does not exist.");
        messages.put("invalid_level", "&cInvalid level number.");
        messages.put("must_hold_item_enchanter", "&cThe target player must be holding an item.");
        messages.put("inventory_full", "&cYour inventory is full! The enchanted book was dropped at your feet.");
        messages.put("gamble_no_enchants", "&cThe item you are holding must have at least one enchantment to gamble!");
        messages.put("gamble_no_available_enchants", "&cThis item cannot receive any more random enchantments.");
        messages.put("gamble_win", "&a&lVICTORY! &fYour item has been enchanted with &e{enchant} {level}&f!");
        messages.put("gamble_win_extra", "&6&lJACKPOT! &fYou won an &eEXTRA&f random enchantment: &e{enchant} {level}&f!");
        messages.put("gamble_lose", "&c&lDEFEAT! &fAll enchantments on your item have been &cWIPED&f!");
        return messages;
    }

    private int clampPercent(Integer value, int defaultValue) {
        // A null value takes the default before clamping, so the result always lies in 0..100.
        return Math.max(0, Math.min(100, value == null ? defaultValue : value));
    }
}
