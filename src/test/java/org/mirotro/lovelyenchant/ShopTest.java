/*
 * Tests buying from /eshop on a fresh server funded with $100,000. Each test holds an item, goes
 * from the main menu to the enchantment list and on to a level button, then checks the printed
 * message, the item in hand and the balance. Config fields are changed between steps to cover the
 * anvil limit, enchanted books, the blacklist, level overrides, vanilla limits and permissions.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Buying from /eshop: main menu, enchantment, level, then paid and applied or refused.
 */
class ShopTest extends ServerTest {

    /**
     * JUnit runs ServerTest.start before this subclass method, so the server already exists; every
     * balance below starts from this $100,000.
     */
    @BeforeEach
    void fund() {
        server.run("money 100000");
    }

    /** Opens the level menu of an enchantment for what is held. */
    private String openLevels(String enchantment) {
        server.run("/eshop");
        server.click("Cường hóa");
        // Only the last click's output is returned, so a refusal printed by the main-menu button
        // is lost here.
        return server.click(enchantment);
    }

    @Test
    void buysAnEnchantmentForTheHeldSword() {
        server.run("hold DIAMOND_SWORD");
        openLevels("Sharpness");
        assertEquals("Chọn cấp Cường hóa", server.title());
        // Level 2 costs $20,000, which leaves the $80,000 checked below.
        String bought = server.click("Cấp 2");
        assertTrue(bought.contains("Đã cường hóa vật phẩm với Sharpness 2 với giá $20,000.00!"), bought);
        assertTrue(bought.contains("sound ENTITY_PLAYER_LEVELUP"));
        assertEquals("DIAMOND_SWORD x1 [sharpness 2]", server.hand().toString());
        assertTrue(server.run("money").contains("$80,000.00"));
    }

    @Test
    void refusesWithTheCauseWhenTheItemChangedUnderTheMenu() {
        server.run("hold DIAMOND_SWORD");
        openLevels("Sharpness");
        // The held item is changed after the level menu opened, so the buy must re-check it at the
        // click; here Smite now conflicts.
        server.run("hold DIAMOND_SWORD smite:1");
        assertTrue(server.click("Cấp 1").contains("xung đột"));

        server.run("hold DIAMOND_SWORD");
        openLevels("Sharpness");
        server.run("hold DIAMOND_SWORD sharpness:3");
        assertTrue(server.click("Cấp 2").contains("đã có cường hóa này ở cấp bằng hoặc cao hơn"));

        // Neither refusal touched the sword or the $100,000.
        assertEquals("DIAMOND_SWORD x1 [sharpness 3]", server.hand().toString());
        assertTrue(server.run("money").contains("$100,000.00"));
    }

    @Test
    void refusesPastTheAnvilLimitAndWithoutEnoughMoney() {
        // With the limit at 3, level 4 on a fresh sword is refused as too expensive.
        server.config().maxAnvilCost = 3;
        server.run("hold DIAMOND_SWORD");
        openLevels("Sharpness");
        String tooExpensive = server.click("Cấp 4");
        assertTrue(tooExpensive.contains("quá đắt"), tooExpensive);
        assertTrue(tooExpensive.contains("sound ENTITY_VILLAGER_NO"));

        // The prior-work penalty counts too: 2 + 1 * 2 is past 3.
        var meta = server.hand().getItemMeta();
        ((org.bukkit.inventory.meta.Repairable) meta).setRepairCost(2);
        server.hand().setItemMeta(meta);
        openLevels("Sharpness");
        assertTrue(server.click("Cấp 2").contains("quá đắt"));

        // With the limit off, level 4 reaches the money check, and $1,000 is short of its $80,000
        // price.
        server.config().enforceAnvilCostLimit = false;
        server.run("money 1000");
        openLevels("Sharpness");
        String poor = server.click("Cấp 4");
        assertTrue(poor.contains("Bạn không đủ tiền! Cần $80,000.00."), poor);
        // The refused buys left the sword as it was, apart from the repair cost the test set.
        assertEquals("DIAMOND_SWORD x1 repair-cost 2", server.hand().toString());
        assertTrue(server.run("money").contains("$1,000.00"));
    }

    @Test
    void buysAnEnchantedBookWithPlainBooks() {
        // With the 1.5 multiplier, the $7,500 price means a $5,000 base price for Protection 1.
        server.config().enchantedBookCostMultiplier = 1.5;
        server.run("hold BOOK 3");
        // A book takes enchantments no sword could.
        openLevels("Protection");
        assertTrue(server.run("look").contains("Giá: $7,500.00"));
        String bought = server.click("Cấp 1");
        assertTrue(bought.contains("Protection 1 với giá $7,500.00"), bought);
        String inventory = server.run("inv");
        // Only one of the three books is enchanted; the other two stay in hand, and $100,000 less
        // $7,500 leaves $92,500.
        assertTrue(inventory.contains("hand: BOOK x2"), inventory);
        assertTrue(inventory.contains("ENCHANTED_BOOK x1 stored [protection 1]"), inventory);
        assertTrue(server.run("money").contains("$92,500.00"));

        // The last book is used up and the enchanted book takes its place.
        server.run("hold BOOK 1");
        openLevels("Sharpness");
        server.click("Cấp 1");
        assertEquals("ENCHANTED_BOOK x1 stored [sharpness 1]", server.hand().toString());
    }

    @Test
    void refusesBooksWhileTheyAreDisabled() {
        server.config().enchantedBooksEnabled = false;
        server.run("hold BOOK 2", "/eshop");
        String refused = server.click("Cường hóa");
        assertTrue(refused.contains("Tạo sách cường hóa hiện đang bị tắt."), refused);
        assertEquals("Crafting", server.title());

        // Books are enabled only to open the level menu and then disabled, to show the check
        // repeats at the purchase click.
        server.config().enchantedBooksEnabled = true;
        openLevels("Sharpness");
        server.config().enchantedBooksEnabled = false;
        assertTrue(server.click("Cấp 1").contains("đang bị tắt"));
        assertEquals("BOOK x2", server.hand().toString());
    }

    @Test
    void listsOnlyWhatTheRulesAllow() {
        // Looting is blacklisted, and Sharpness may reach level 7.
        server.config().enchantmentBlacklist.add("minecraft:looting");
        server.config().maxLevelOverrides.put("minecraft:sharpness", 7);
        server.run("hold DIAMOND_SWORD knockback:2", "/eshop");
        String list = server.click("Cường hóa") + server.run("look");
        assertFalse(list.contains("Looting"), list);
        assertFalse(list.contains("Knockback"), "an enchantment at its max level has nothing left to buy");
        // Curses and armour enchantments such as Protection are not offered for a sword under
        // vanilla limits.
        assertFalse(list.contains("Curse"));
        assertFalse(list.contains("Protection"));
        assertTrue(list.contains("Sharpness"));

        // The override allows a level past vanilla's maximum.
        server.run("money 1000000");
        server.click("Sharpness");
        assertTrue(server.run("look").contains("Cấp 7"));
        server.click("Cấp 7");
        // The sword's highest level is now 7, above vanilla's Sharpness maximum of 5.
        assertEquals(7, server.hand().getItemMeta().getEnchants().values().stream().mapToInt(Integer::intValue).max().getAsInt());

        // Without vanilla limits a sword takes armour enchantments and conflicting ones.
        server.config().enforceVanillaLimits = false;
        // A fresh Sharpness 1 sword: Protection does not fit a sword and Smite conflicts with
        // Sharpness, yet both are bought.
        server.run("hold DIAMOND_SWORD sharpness:1");
        openLevels("Protection");
        server.click("Cấp 1");
        openLevels("Smite");
        server.click("Cấp 1");
        assertEquals("DIAMOND_SWORD x1 [sharpness 1, protection 1, smite 1]", server.hand().toString());
    }

    @Test
    void perEnchantmentPermissionsGuardTheBuy() {
        // With per-enchantment permissions on, Sharpness needs lovelyenchant.enchant.sharpness,
        // which the host's perm action grants below.
        server.config().perEnchantPermissions = true;
        server.run("hold DIAMOND_SWORD");
        openLevels("Sharpness");
        assertTrue(server.click("Cấp 1").contains("Bạn không có quyền mua cường hóa này."));
        server.run("perm lovelyenchant.enchant.sharpness true");
        openLevels("Sharpness");
        server.click("Cấp 1");
        assertEquals("DIAMOND_SWORD x1 [sharpness 1]", server.hand().toString());
    }

    @Test
    void anEmptyHandOrAnItemWithNothingToOfferIsRefused() {
        server.run("/eshop");
        assertTrue(server.click("Cường hóa").contains("Bạn phải cầm một vật phẩm!"));
        server.run("hold STONE", "/eshop");
        // Stone has no enchantment to offer, so the button refuses it.
        assertTrue(server.click("Cường hóa").contains("không thể cường hóa"));
    }

    @Test
    void menuClicksNeverMoveItems() {
        server.run("hold DIAMOND_SWORD", "/eshop");
        // Clicks on slot 0, on the enchant button and then on a slot of the next menu must print
        // nothing being taken, and the sword stays in hand.
        assertFalse(server.run("click 0", "click 12").contains("takes"));
        assertFalse(server.run("click 10").contains("takes"));
        assertEquals("DIAMOND_SWORD x1", server.hand().toString());
    }
}
