/*
 * Tests /disenchant on a fresh server: the player holds an item, opens the menu and clicks an
 * enchantment's button, and the test checks the refund message, the balance, what the menu still
 * holds and what is in hand afterwards.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * /disenchant: each enchantment removed pays the refund percentage of its price.
 */
class DisenchantTest extends ServerTest {

    @Test
    void removesAnEnchantmentForItsRefundAndHandsTheItemBack() {
        // At 25%, the expected $11,250 refund for Sharpness 3 means its price is $45,000.
        server.config().disenchantRefundPercentage = 25.0;
        server.run("hold DIAMOND_SWORD sharpness:3 unbreaking:1", "/disenchant");
        assertEquals("Gỡ cường hóa", server.title());
        assertTrue(server.run("look").contains("Hoàn lại: $11,250.00"));
        String removed = server.click("Gỡ Sharpness");
        assertTrue(removed.contains("Đã gỡ Sharpness 3 và hoàn lại $11,250.00!"), removed);
        assertTrue(server.run("money").contains("$11,250.00"));
        assertTrue(server.run("look").contains("13: DIAMOND_SWORD x1 [unbreaking 1]"));

        // Only closing the menu puts the remaining item back into the main hand.
        server.run("close");
        assertEquals("DIAMOND_SWORD x1 [unbreaking 1]", server.hand().toString());
    }

    @Test
    void removingTheLastEnchantmentClosesTheMenuWithTheItemBack() {
        server.run("hold ENCHANTED_BOOK mending:1", "/disenchant");
        server.click("Gỡ Mending");
        // Crafting is the player's own inventory view, so the menu closed by itself once nothing
        // was left to remove.
        assertEquals("Crafting", server.title());
        assertEquals("ENCHANTED_BOOK x1", server.hand().toString());
        assertTrue(server.run("money").contains("$2,500.00"));
    }

    @Test
    void refusesAnEmptyHandAndAnItemWithoutEnchantments() {
        assertTrue(server.run("/disenchant").contains("Bạn phải cầm một vật phẩm!"));
        assertTrue(server.run("hold DIAMOND_SWORD", "/disenchant").contains("không có cường hóa nào để gỡ"));
        assertEquals("Crafting", server.title());
    }
}
