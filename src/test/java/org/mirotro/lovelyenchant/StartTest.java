package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File dir;

    @Test
    void startsFromPluginYmlAndOpensTheMainMenu() throws Exception {
        try (TestServer server = new TestServer(dir, true)) {
            assertTrue(new File(dir, "plugins/LovelyEnchant/config.json").isFile());
            String look = server.run("hold DIAMOND_SWORD", "/eshop", "look");
            assertTrue(look.contains("\"Menu chính\""), look);
            assertTrue(look.contains("12: ENCHANTING_TABLE x1 \"Cường hóa\""), look);
            assertTrue(look.contains("14: DRAGON_BREATH x1 \"Cược vật phẩm\""), look);
            assertTrue(server.run("stop").contains("LovelyEnchant đã tắt."));
        }
    }

    @Test
    void withoutAnEconomyThePluginDisablesItself() throws Exception {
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
            assertEquals(Material.AIR, server.hand().getType());
            server.run("stop");
            assertEquals("DIAMOND_SWORD x1 [sharpness 2]", server.hand().toString());
        }
    }
}
