/*
 * Tests the gamble started from the /eshop main menu. Config fields set the win and
 * second-enchantment chances to 0 or 100 so each outcome is certain, then wait actions advance
 * ticks, and the test checks the messages, sound and enchantments once the reel stops at tick 100.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The gamble from the main menu: the reel spins for 100 ticks, then the result is applied.
 */
class GambleTest extends ServerTest {

    /**
     * Opens the main menu and presses the gamble button, returning what that click printed,
     * including any refusal.
     */
    private String gamble() {
        server.run("/eshop");
        return server.click("Cược vật phẩm");
    }

    @Test
    void aWinAddsRandomEnchantmentsTheItemCanTake() {
        // Both chances at 100 make the win and the extra enchantment certain.
        server.config().gambleChanceToWinPercent = 100;
        server.config().gambleChanceForSecondEnchantPercent = 100;
        server.run("hold DIAMOND_SWORD sharpness:1");
        gamble();
        assertEquals("Đang cược...", server.title());
        // After 99 ticks the reel still spins; the result arrives with the 100th tick.
        String result = server.run("wait 99");
        assertEquals("DIAMOND_SWORD x1 [sharpness 1]", server.hand().toString(), "the item changes only when the reel stops");
        result += server.run("wait 1");
        assertTrue(result.contains("THẮNG!"), result);
        assertTrue(result.contains("TRÚNG LỚN!"), result);
        var enchants = server.hand().getItemMeta().getEnchants();
        // Sharpness 1 plus the two enchantments a win adds here makes 3.
        assertEquals(3, enchants.size(), enchants.toString());
        enchants.forEach((enchantment, level) -> {
            assertTrue(enchantment.canEnchantItem(server.hand()));
            assertTrue(level >= 1 && level <= enchantment.getMaxLevel());
            assertTrue(!enchantment.isCursed() && !enchantment.getKey().getKey().equals("smite"), "no conflict with sharpness");
        });
        // Within 40 ticks of the result the reel menu closes on its own.
        server.run("wait 40");
        assertEquals("Crafting", server.title());
    }

    @Test
    void aLossClearsEveryEnchantment() {
        server.config().gambleChanceToWinPercent = 0;
        server.run("hold DIAMOND_SWORD sharpness:3 unbreaking:2");
        gamble();
        String result = server.run("wait 100");
        assertTrue(result.contains("THUA!"), result);
        assertTrue(result.contains("sound ENTITY_VILLAGER_DEATH"));
        assertEquals("DIAMOND_SWORD x1", server.hand().toString());
    }

    @Test
    void closingTheReelStopsTheGambleWithNoChange() {
        // At a 0% chance the reel would wipe the sword at tick 100, so an unchanged sword after
        // closing at tick 10 shows the close cancelled the spin.
        server.config().gambleChanceToWinPercent = 0;
        server.run("hold DIAMOND_SWORD sharpness:3");
        gamble();
        server.run("wait 10", "close", "wait 100");
        assertEquals("DIAMOND_SWORD x1 [sharpness 3]", server.hand().toString());
    }

    @Test
    void refusesAnItemWithNothingToGambleOrNothingToWin() {
        server.run("hold DIAMOND_SWORD");
        assertTrue(gamble().contains("cần có ít nhất một cường hóa để cược"));
        // Every enchantment a fishing rod can take is already at its max.
        server.run("hold FISHING_ROD luck_of_the_sea:3 lure:3 unbreaking:3 mending:1");
        assertTrue(gamble().contains("không thể nhận thêm cường hóa ngẫu nhiên"));
        // Both refusals leave no menu open.
        assertEquals("Crafting", server.title());
    }
}
