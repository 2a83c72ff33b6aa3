/*
 * Tests the plugin's start and stop from plugin.yml, with a new TestServer in each test: the
 * config file written on first start, repair of an older config, a config that fails to parse,
 * disabling without an economy, and the disenchant menu's item coming back when the server stops.
 * Each server sits in try-with-resources, so close stops it.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unlike the ServerTest tests, each test builds its own server, so a config file can be written,
 * or the economy left out, before the plugin starts.
 */
class StartTest {

    @TempDir
    File dir;

    @Test
    void startsFromPluginYmlAndOpensTheMainMenu() throws Exception {
        try (TestServer server = new TestServer(dir, true)) {
            // Starting alone writes config.json into the plugin's folder.
            assertTrue(new File(dir, "plugins/LovelyEnchant/config.json").isFile());
            String look = server.run("hold DIAMOND_SWORD", "/eshop", "look");
            assertTrue(look.contains("\"Menu chính\""), look);
            assertTrue(look.contains("12: ENCHANTING_TABLE x1 \"Cường hóa\""), look);
            assertTrue(look.contains("14: DRAGON_BREATH x1 \"Cược vật phẩm\""), look);
            // The stop action disables the plugin, which prints its shutdown message.
            assertTrue(server.run("stop").contains("LovelyEnchant đã tắt."));
        }
    }

    @Test
    void repairsAnOlderConfigOnLoad() throws Exception {
        File folder = new File(dir, "plugins/LovelyEnchant");
        folder.mkdirs();
        // The file has a menu size of 20, both buttons on slot 12, a negative anvil cost, a 250%
        // win chance and a single message, and it leaves out other keys such as smite's cost.
        Files.writeString(new File(folder, "config.json").toPath(), """
                {"mainMenuTitle": "&8Main Menu", "enchantSelectTitle": "&1&lMy Enchants",
                 "mainMenuSize": 20, "mainMenuEnchantSlot": 12, "mainMenuGambleSlot": 12,
                 "enchantmentBaseCosts": {"minecraft:sharpness": 1000.0, "minecraft:unbreaking": 1600.0},
                 "maxAnvilCost": -3, "gambleChanceToWinPercent": 250, "messages": {"prefix": "&7[Shop] "}}
                """);
        try (TestServer server = new TestServer(dir, true)) {
            JsonObject config = server.configFile();
            assertEquals("&8Menu chính", config.get("mainMenuTitle").getAsString());
            // The &l code is dropped from the kept custom title.
            assertEquals("&1My Enchants", config.get("enchantSelectTitle").getAsString());
            // Expected repairs: size 20 becomes 27, the clashing gamble slot moves to 14, -3
            // becomes 1 and 250 is capped at 100.
            assertEquals(27, config.get("mainMenuSize").getAsInt());
            assertEquals(14, config.get("mainMenuGambleSlot").getAsInt());
            JsonObject costs = config.getAsJsonObject("enchantmentBaseCosts");
            // Sharpness's 1,000 becomes 5,000 while unbreaking's 1,600 stays, and the missing
            // smite entry is filled with 5,000.
            assertEquals(5000.0, costs.get("minecraft:sharpness").getAsDouble());
            assertEquals(1600.0, costs.get("minecraft:unbreaking").getAsDouble());
            assertEquals(5000.0, costs.get("minecraft:smite").getAsDouble());
            assertEquals(1, config.get("maxAnvilCost").getAsInt());
            assertEquals(100, config.get("gambleChanceToWinPercent").getAsInt());
            JsonObject messages = config.getAsJsonObject("messages");
            assertEquals("&7[Shop] ", messages.get("prefix").getAsString());
            // The prefix from the file is kept, while a message the file lacks gets its default.
            assertEquals("&cBạn phải cầm một vật phẩm!", messages.get("no_item_in_hand").getAsString());

            // A player meets them: both buttons in the retitled menu, the repaired price, the kept prefix.
            String look = server.run("hold DIAMOND_SWORD", "/eshop", "look");
            assertTrue(look.contains("\"Menu chính\" (27 slots)"), look);
            assertTrue(look.contains("12: ENCHANTING_TABLE") && look.contains("14: DRAGON_BREATH"), look);
            server.click("Cường hóa");
            assertEquals("My Enchants", server.title());
            server.click("Sharpness");
            assertTrue(server.run("look").contains("\"Cấp 1\" | Giá: $5,000.00"));
            // The refusal for stone is printed with the prefix from the file.
            assertTrue(server.run("close", "hold STONE", "/disenchant").contains("[Steve] [Shop] Vật phẩm"));
        }
    }

    @Test
    void aConfigWithASyntaxErrorGivesDefaultsAndStaysOnDisk() throws Exception {
        File file = new File(dir, "plugins/LovelyEnchant/config.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "{\"mainMenuTitle\": \"&8Shop\",\n");
        try (TestServer server = new TestServer(dir, true)) {
            // The parse error is logged, defaults are used, and the broken file is left exactly as
            // written.
            assertTrue(server.log.toString().contains("Không thể đọc config.json"), server.log.toString());
            assertEquals("{\"mainMenuTitle\": \"&8Shop\",\n", Files.readString(file.toPath()));
            server.run("hold DIAMOND_SWORD", "/eshop");
            assertEquals("Menu chính", server.title());
            server.click("Cường hóa");
            server.click("Sharpness");
            assertTrue(server.run("look").contains("\"Cấp 2\" | Giá: $20,000.00"), "the default cost formula prices it");
        }
    }

    @Test
    void withoutAnEconomyThePluginDisablesItself() throws Exception {
        // Without an economy the plugin logs a SEVERE error and disables itself, so getInstance is
        // null and /eshop reports the plugin disabled.
        try (TestServer server = new TestServer(dir, false)) {
            assertTrue(server.log.toString().contains("[SEVERE] [LovelyEnchant] Không tìm thấy Vault"), server.log.toString());
            assertTrue(server.log.toString().contains("LovelyEnchant đã tắt."));
            assertNull(LovelyEnchant.getInstance());
            assertTrue(server.run("/eshop").contains("is disabled"));
        }
    }

    @Test
    void stopHandsBackTheItemLeftInTheDisenchantMenu() throws Exception {
        try (TestServer server = new TestServer(dir, true)) {
            server.run("hold DIAMOND_SWORD sharpness:2", "/disenchant");
            // Opening /disenchant takes the sword out of the hand, leaving air.
            assertEquals(Material.AIR, server.hand().getType());
            server.run("stop");
            assertEquals("DIAMOND_SWORD x1 [sharpness 2]", server.hand().toString());
        }
    }
}
