/*
 * Drives the /eshopadmin dialogs through the test server's text commands as an operator, checking
 * what each section writes to config.json and how the shop behaves afterwards. Each test starts
 * with the main admin dialog open. section(n) presses a numbered button and returns the rendered
 * dialog, and a form is submitted with "press 1" followed by field=value pairs. The tests cover
 * the economy, gamble, refund, title, message, layout, sound, cost, rule and visibility sections
 * and the reload button.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /eshopadmin: each section saves straight into config.json.
 */
class AdminDialogTest extends ServerTest {

    @BeforeEach
    void openAdmin() {
        server.run("op", "/eshopadmin");
    }

    /** Opens a section of the main admin dialog by its button number. */
    private String section(int button) {
        // The dialog command prints the dialog now open, so the returned text can be searched for
        // its inputs.
        return server.run("press " + button, "dialog");
    }

    @Test
    void savesEconomyGambleRefundTitlesAndMessages() throws Exception {
        // The economy form shows the current formula as the prefilled value of its text input.
        assertTrue(section(1).contains("input cost_formula (text) \"Công thức giá\" = base_cost * (level * level)"));
        // The anvil cost of 12.6 is stored as 13, as the assertion further down shows.
        server.run("press 1 cost_formula=base_cost + level books_enabled=false book_multiplier=2.5 auto_table=false max_anvil_cost=12.6");
        section(2);
        // A win chance of 49.5 is read back as 50.
        server.run("press 1 win_chance=49.5 extra_chance=7");
        section(3);
        server.run("press 1 refund=30");
        section(4);
        assertTrue(server.run("press 1 main_title=&8Shop").contains("Đã lưu tiêu đề menu."));
        section(10);
        // The key is typed as Prefix but saved under prefix in the messages object.
        server.run("press 1 message_key=Prefix message_text=&7[Shop]");

        JsonObject config = server.configFile();
        assertEquals("base_cost + level", config.get("costFormula").getAsString());
        assertFalse(config.get("enchantedBooksEnabled").getAsBoolean());
        assertEquals(2.5, config.get("enchantedBookCostMultiplier").getAsDouble());
        assertFalse(config.get("autoOpenEnchantingTable").getAsBoolean());
        assertEquals(13, config.get("maxAnvilCost").getAsInt());
        assertEquals(50, config.get("gambleChanceToWinPercent").getAsInt());
        assertEquals(7, config.get("gambleChanceForSecondEnchantPercent").getAsInt());
        assertEquals(30.0, config.get("disenchantRefundPercentage").getAsDouble());
        assertEquals("&8Shop", config.get("mainMenuTitle").getAsString());
        assertEquals("&7[Shop]", config.getAsJsonObject("messages").get("prefix").getAsString());

        // The new formula prices the level menu and the new title names the menu.
        server.run("close", "hold DIAMOND_SWORD", "/eshop");
        assertEquals("Shop", server.title());
        server.click("Cường hóa");
        server.click("Sharpness");
        // With the formula base_cost + level and Sharpness's base cost of 5000, level 2 costs 5000
        // + 2 = 5002.
        assertTrue(server.run("look").contains("Cấp 2\" | Giá: $5,002.00"));
        // The saved prefix now leads plugin messages; the stone has no enchantments, so
        // /disenchant refuses it with a prefixed message.
        assertTrue(server.run("hold STONE", "/disenchant").contains("[Steve] [Shop]Vật phẩm"));
        server.run("use ENCHANTING_TABLE");
        assertEquals("Enchant", server.title(), "switched off, the table opens as in vanilla");
    }

    @Test
    void anInvalidFormulaFallsBackToALinearPrice() throws Exception {
        section(1);
        // The formula is left unbalanced so that it cannot be parsed.
        server.run("press 1 cost_formula=base_cost * (");
        server.run("hold DIAMOND_SWORD", "/eshop");
        server.click("Cường hóa");
        server.click("Sharpness");
        // The fallback price is linear: level 3 at a base cost of 5000 gives 15,000, and the parse
        // failure is logged along with the formula.
        assertTrue(server.run("look").contains("Cấp 3\" | Giá: $15,000.00"));
        assertTrue(server.log.toString().contains("Công thức giá trong config.json không hợp lệ: base_cost * ("));
    }

    @Test
    void savesTheGuiLayoutWithItsDemoAndSlotPicker() throws Exception {
        section(5);
        // Slot 40 lies outside the 27-slot main menu, so the form is refused and the layout dialog
        // opens again.
        String refused = server.run("press 1 main_enchant_slot=40");
        assertTrue(refused.contains("Slot hoặc size không hợp lệ."), refused);
        assertTrue(refused.contains("dialog opens: Bố cục GUI /eshop"));
        // A refused form stores none of its values: not two previews on one slot, nor a size.
        assertTrue(server.run("press 1 held_item_slot=9 selected_enchant_slot=9").contains("Slot hoặc size không hợp lệ."));
        assertEquals(11, server.config().selectedEnchantPreviewSlot);
        // Neither of these sizes is taken, and both menus stay at 27 slots.
        server.run("press 1 main_size=9 level_size=18");
        assertEquals(27, server.config().mainMenuSize);
        assertEquals(27, server.config().levelSelectGuiSize);

        // The main menu size of 20 ends up stored as 27, while the other fields of the same form
        // are saved; the range 4-6 expands to 4, 5 and 6.
        server.run("press 1 main_size=20 main_enchant_slot=0 main_gamble_slot=8 enchant_slots=4-6,13");
        JsonObject config = server.configFile();
        assertEquals(27, config.get("mainMenuSize").getAsInt());
        assertEquals(0, config.get("mainMenuEnchantSlot").getAsInt());
        assertEquals("[4,5,6,13]", config.get("enchantSelectSlots").toString());

        section(5);
        // Button 2 opens a demo inventory, and clicking in it takes nothing.
        server.run("press 2");
        assertEquals("Demo slot GUI", server.title());
        assertFalse(server.run("click 4").contains("takes"));

        server.run("close", "/eshopadmin");
        section(5);
        // Button 3 and then button 1 open the slot picker for the enchant button.
        server.run("press 3", "press 1");
        assertEquals("ESA: Slot nút cường hóa", server.title());
        server.run("click 8");
        assertEquals(8, server.configFile().get("mainMenuEnchantSlot").getAsInt());
        assertEquals(0, server.configFile().get("mainMenuGambleSlot").getAsInt(), "the gamble button moves off the taken slot");

        // Clicking 7 and right-clicking 4 turn [4,5,6,13] into [5,6,7,13], after which the layout
        // dialog is shown again.
        server.run("press 5");
        assertEquals("ESA: Slot sách cường hóa", server.title());
        server.run("click 7");
        assertEquals("ESA: Slot sách cường hóa", server.title(), "a left click keeps the picker open");
        server.run("rclick 4");
        assertEquals("[5,6,7,13]", server.configFile().get("enchantSelectSlots").toString());
        assertTrue(server.run("dialog").contains("Chọn phần bố cục"));
    }

    @Test
    void savesSoundsAndLogsAnUnknownOne() throws Exception {
        section(6);
        // An unknown sound name is saved exactly as typed; the problem only shows when the sound
        // is played.
        server.run("press 1 fail_sound=NO_SUCH_SOUND");
        assertEquals("NO_SUCH_SOUND", server.configFile().get("failSound").getAsString());
        server.run("hold DIAMOND_SWORD", "/eshop");
        // The gamble is refused without any sound, and Sounds.play logs the bad name rather than
        // failing the click.
        String refused = server.click("Cược vật phẩm");
        assertFalse(refused.contains("sound"), refused);
        assertTrue(server.log.toString().contains("[WARNING] [LovelyEnchant] Âm thanh không hợp lệ trong config.json: 'NO_SUCH_SOUND'"));
    }

    @Test
    void setsEnchantmentCostsOneByOneAndAllAtOnce() throws Exception {
        server.run("press 7");
        assertEquals("ESA: Giá cường hóa", server.title());
        server.click("Sharpness");
        assertTrue(server.run("dialog").contains("input base_cost (text) \"Giá cơ bản\" = 5000.0"));
        // A non-number is refused with the invalid-level message, and a negative cost is saved as
        // 0.
        assertTrue(server.run("press 1 base_cost=abc").contains("Cấp không hợp lệ."));
        server.run("press 1 base_cost=-3");
        assertEquals(0.0, server.configFile().getAsJsonObject("enchantmentBaseCosts").get("minecraft:sharpness").getAsDouble());
        server.click("Smite");
        server.run("press 1 base_cost=120");
        assertEquals(120.0, server.configFile().getAsJsonObject("enchantmentBaseCosts").get("minecraft:smite").getAsDouble());

        // This button sets every listed base cost to 5000 and keeps the cost dialog open.
        server.click("5,000 cho tất cả");
        JsonObject costs = server.configFile().getAsJsonObject("enchantmentBaseCosts");
        assertEquals(5000.0, costs.get("minecraft:sharpness").getAsDouble());
        assertEquals(5000.0, costs.get("minecraft:smite").getAsDouble());
        assertEquals("ESA: Giá cường hóa", server.title());
        server.click("Quay lại");
        assertTrue(server.run("dialog").contains("Quản trị LovelyEnchant"));
    }

    @Test
    void savesRulesAndVisibility() throws Exception {
        server.run("press 8");
        server.click("Sharpness");
        // The max level and blacklist flag are saved per key, and an empty max_level below removes
        // the override.
        server.run("press 1 max_level=8 blacklisted=true");
        JsonObject config = server.configFile();
        assertEquals(8, config.getAsJsonObject("maxLevelOverrides").get("minecraft:sharpness").getAsInt());
        assertTrue(config.get("enchantmentBlacklist").toString().contains("minecraft:sharpness"));

        server.click("Sharpness");
        server.run("press 1 max_level= blacklisted=false");
        config = server.configFile();
        assertFalse(config.getAsJsonObject("maxLevelOverrides").has("minecraft:sharpness"));
        assertFalse(config.get("enchantmentBlacklist").toString().contains("minecraft:sharpness"));

        server.run("close", "/eshopadmin", "press 9");
        // The visibility list toggles: clicking a shown enchantment blacklists it, and clicking it
        // again while hidden removes it from the blacklist.
        server.click("Hiện: Mending");
        assertTrue(server.configFile().get("enchantmentBlacklist").toString().contains("minecraft:mending"));
        server.click("Ẩn: Mending");
        assertFalse(server.configFile().get("enchantmentBlacklist").toString().contains("minecraft:mending"));
    }

    @Test
    void reloadReadsConfigJsonAgain() {
        // Only the in-memory config is changed, so reloading restores the value from config.json.
        server.config().mainMenuTitle = "&8Chưa lưu";
        assertTrue(server.run("press 11").contains("Đã tải lại cấu hình thành công!"));
        assertEquals("&8Menu chính", server.config().mainMenuTitle);
    }
}
