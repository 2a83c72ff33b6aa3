/*
 * Holds the plugin's settings as public mutable fields with built-in defaults: an enchantment cost
 * formula and per-enchantment base costs, GUI titles, sizes and slot layouts, feature toggles,
 * sound names, gamble odds, player-facing message templates, permission and blacklist rules, and
 * the disenchant refund rate. Simple values get their defaults in the field initializers. The
 * constructor then adds the default map and list entries. Any code that reads or replaces these
 * settings works on the same public fields.
 */
package org.mirotro.lovelyenchant.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfig {
    /**
     * Default expression over base_cost and level; for base cost 5000 at level 3 it reads 5000 *
     * (3 * 3) = 45000, so cost grows with the square of the level.
     */
    public String costFormula = "base_cost * (level * level)";
    /**
     * Keys use the namespaced form such as "minecraft:sharpness"; the constructor fills five
     * entries, all at 5000.0.
     */
    public Map<String, Double> enchantmentBaseCosts = new HashMap<>();

    /**
     * Titles and messages use '&' color codes, for example &8 and &1.
     */
    public String mainMenuTitle = "&8Menu chính";
    public String enchantSelectTitle = "&1Chọn Cường hóa";
    public String levelSelectTitle = "&1Chọn cấp Cường hóa";
    public String disenchantGUITitle = "&8Gỡ cường hóa";

    /**
     * Wrapper types such as Integer and Boolean let these fields hold null, which primitives could
     * not.
     */
    public Integer mainMenuSize = 27;
    public Integer mainMenuEnchantSlot = 12;
    public Integer mainMenuGambleSlot = 14;
    public Integer enchantSelectGuiSize = 27;
    public Integer levelSelectGuiSize = 27;

    public Integer heldItemPreviewSlot = 10;
    public Integer selectedEnchantPreviewSlot = 11;

    /**
     * Copying into an ArrayList makes the list modifiable, since List.of returns an immutable
     * list. These 15 indexes are 4-8, 13-17 and 22-26, the right five columns of each row of a
     * 27-slot, three-row layout; the left columns keep room for the preview slots 10 and 11.
     */
    public List<Integer> enchantSelectSlots = new ArrayList<>(List.of(4, 5, 6, 7, 8, 13, 14, 15, 16, 17, 22, 23, 24, 25, 26));
    public List<Integer> levelSelectSlots = new ArrayList<>(List.of(4, 5, 6, 7, 8, 13, 14, 15, 16, 17, 22, 23, 24, 25, 26));

    public Boolean autoOpenEnchantingTable = true;
    public Boolean autoOpenGrindstone = true;
    public Boolean enchantedBooksEnabled = true;
    public Double enchantedBookCostMultiplier = 1.0;
    
    public Boolean enforceVanillaLimits = true;
    public Boolean enforceAnvilCostLimit = true;
    /**
     * 39 sits just under the vanilla anvil's "Too Expensive" threshold of 40 levels.
     */
    public Integer maxAnvilCost = 39;

    /**
     * Sound names are stored as plain strings.
     */
    public String successSound = "ENTITY_PLAYER_LEVELUP";
    public String failSound = "ENTITY_VILLAGER_NO";

    public String gambleTickSound = "BLOCK_NOTE_BLOCK_HAT";
    public String gambleWinSound = "ENTITY_FIREWORK_ROCKET_TWINKLE";
    public String gambleLoseSound = "ENTITY_VILLAGER_DEATH";
    public String gambleDoubleSound = "UI_TOAST_CHALLENGE_COMPLETE";

    /**
     * Whole-number percentages; 50 means even odds.
     */
    public Integer gambleChanceToWinPercent = 50;
    public Integer gambleChanceForSecondEnchantPercent = 20;

    /**
     * Templates carry placeholders such as {cost}, {enchant}, {level}, {player} and {refund};
     * "prefix" is stored alongside the other entries.
     */
    public Map<String, String> messages = new HashMap<>();

    public Boolean perEnchantPermissions = false;
    public List<String> enchantmentBlacklist = new ArrayList<>();
    public Map<String, Integer> maxLevelOverrides = new HashMap<>();
    
    /**
     * Percentage, so 50.0 stands for half.
     */
    public Double disenchantRefundPercentage = 50.0;

    public PluginConfig() {
        enchantmentBaseCosts.put("minecraft:sharpness", 5000.0);
        enchantmentBaseCosts.put("minecraft:protection", 5000.0);
        enchantmentBaseCosts.put("minecraft:efficiency", 5000.0);
        enchantmentBaseCosts.put("minecraft:unbreaking", 5000.0);
        enchantmentBaseCosts.put("minecraft:mending", 5000.0);

        messages.put("prefix", "&8[&dCường hóa&8] &r");
        messages.put("no_permission", "&cBạn không có quyền sử dụng lệnh này.");
        messages.put("no_enchant_permission", "&cBạn không có quyền mua cường hóa này.");
        messages.put("no_item_in_hand", "&cBạn phải cầm một vật phẩm!");
        messages.put("item_not_enchantable", "&cVật phẩm trên tay bạn không thể cường hóa.");
        messages.put("books_disabled", "&cTạo sách cường hóa hiện đang bị tắt.");
        messages.put("not_enough_money", "&cBạn không đủ tiền! Cần &e{cost}&c.");
        messages.put("enchant_conflict", "&cCường hóa này xung đột với cường hóa hiện có trên vật phẩm.");
        messages.put("enchant_too_expensive", "&cVật phẩm này đã quá đắt để cường hóa thêm theo giới hạn anvil vanilla.");
        messages.put("enchant_no_upgrade", "&cVật phẩm đã có cường hóa này ở cấp bằng hoặc cao hơn.");
        messages.put("enchant_success", "&aĐã cường hóa vật phẩm với &e{enchant} {level} &avới giá &e{cost}&a!");
        messages.put("config_reloaded", "&aĐã tải lại cấu hình thành công!");
        messages.put("disenchant_success", "&aĐã gỡ &e{enchant} {level} &avà hoàn lại &e{refund}&a!");
        messages.put("item_not_disenchantable", "&cVật phẩm trên tay bạn không có cường hóa nào để gỡ.");

        messages.put("enchanter_usage", "&cCách dùng: /enchanter <người chơi> <cường hóa> <cấp>");
        messages.put("enchanter_success_sender", "&aĐã thêm &e{enchant} {level} &acho &e{player}&a!");
        messages.put("enchanter_success_target", "&aBạn đã nhận cường hóa &e{enchant} {level}&a!");
        messages.put("player_not_found", "&cKhông tìm thấy người chơi.");
        messages.put("enchant_not_found", "&cCường hóa đó không tồn tại.");
        messages.put("invalid_level", "&cCấp không hợp lệ.");
        messages.put("must_hold_item_enchanter", "&cNgười chơi mục tiêu phải cầm một vật phẩm.");
        messages.put("inventory_full", "&cTúi đồ của bạn đã đầy! Sách cường hóa đã rơi dưới chân bạn.");

        messages.put("gamble_no_enchants", "&cVật phẩm bạn đang cầm cần có ít nhất một cường hóa để cược!");
        messages.put("gamble_no_available_enchants", "&cVật phẩm này không thể nhận thêm cường hóa ngẫu nhiên.");

        messages.put("gamble_win", "&aTHẮNG! &fVật phẩm của bạn đã nhận &e{enchant} {level}&f!");
        messages.put("gamble_win_extra", "&6TRÚNG LỚN! &fBạn nhận thêm cường hóa ngẫu nhiên: &e{enchant} {level}&f!");
        messages.put("gamble_lose", "&cTHUA! &fTất cả cường hóa trên vật phẩm đã bị &cxóa&f!");

        // The blacklist is empty before the constructor runs, and the curse of binding is its only
        // default entry.
        enchantmentBlacklist.add("minecraft:binding_curse");
    }
}
