/*
 * Runs the commands and the block interactions end to end on the test server, checking chat
 * output, menu titles, tab completions and held items. The player starts without admin rights, so
 * each admin path first grants op or a permission node. Several checks show which commands the
 * console may use and which need a player.
 */
package org.mirotro.lovelyenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * /eshop reload, /eshopadmin, /enchanter, the console, and the enchanting table and grindstone.
 */
class CommandTest extends ServerTest {

    @Test
    void reloadPicksUpAnEditedConfigForAdminsOnly() throws Exception {
        File file = new File(dir, "plugins/LovelyEnchant/config.json");
        // The file is edited on disk, so only a reload can bring in the new title.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Menu chính", "Shop mới"));
        assertTrue(server.run("/eshop reload").contains("Bạn không có quyền sử dụng lệnh này."));
        // Before op, tab completion does not offer reload.
        assertTrue(server.run("tab /eshop re").contains("completions: []"));

        server.run("op");
        assertTrue(server.run("tab /eshop re").contains("completions: [reload]"));
        assertTrue(server.run("/eshop reload").contains("Đã tải lại cấu hình thành công!"));
        server.run("/eshop");
        assertEquals("Shop mới", server.title());
    }

    @Test
    void theConsoleIsToldWhatNeedsAPlayer() {
        assertTrue(server.run("console eshop").contains("[console] Lệnh này chỉ dành cho người chơi."));
        assertTrue(server.run("console disenchant").contains("chỉ dành cho người chơi"));
        // The console can still reload, because that branch is reached before the player check.
        assertTrue(server.run("console eshop reload").contains("Đã tải lại cấu hình"));
    }

    @Test
    void eshopAdminOpensTheAdminDialogForAdmins() {
        // Without lovelyenchant.admin the command is refused; granting that node alone, without
        // op, is enough.
        assertTrue(server.run("/eshopadmin").contains("do not have permission"));
        server.run("perm lovelyenchant.admin true");
        String opened = server.run("/eshopadmin", "dialog");
        assertTrue(opened.contains("dialog \"Quản trị LovelyEnchant\""), opened);
        // The close button is number 12 in the main admin dialog.
        assertTrue(opened.contains("[12] Đóng"), opened);
        assertTrue(server.run("tab /eshopadmin ").contains("completions: []"));
    }

    @Test
    void enchanterGivesAnEnchantmentToAnotherPlayer() {
        server.run("join Alex", "as Alex", "hold IRON_PICKAXE", "as Steve", "op");
        // Level 7 is above Efficiency's vanilla maximum of 5 and is still applied, because
        // /enchanter checks no limit.
        String given = server.run("/enchanter Alex minecraft:efficiency 7");
        assertTrue(given.contains("[Steve] [Cường hóa] Đã thêm Efficiency 7 cho Alex!"), given);
        assertTrue(given.contains("[Alex] [Cường hóa] Bạn đã nhận cường hóa Efficiency 7!"), given);
        assertEquals("IRON_PICKAXE x1 [efficiency 7]", server.host.getServer().getPlayerExact("Alex").getInventory().getItemInMainHand().toString());

        // The console may use a bare key, which resolves to the minecraft namespace.
        assertTrue(server.run("console enchanter Alex sharpness 2").contains("[console] [Cường hóa] Đã thêm Sharpness 2 cho Alex!"));
        assertTrue(server.run("tab /enchanter A").contains("completions: [Alex]"));
        // "sha" matches the part of the key after the namespace colon.
        assertTrue(server.run("tab /enchanter Alex sha").contains("completions: [minecraft:sharpness]"));
        // Knockback's maximum is 2, so levels 1 and 2 are offered; the trailing space leaves the
        // typed prefix empty.
        assertTrue(server.run("tab /enchanter Alex minecraft:knockback ").contains("completions: [1, 2]"));
    }

    @Test
    void enchanterRefusesBadArguments() {
        server.run("join Alex");
        // Each line below fails one check in the order onCommand makes them; the last one reaches
        // the held-item check because Alex holds nothing.
        assertTrue(server.run("console enchanter Alex sharpness").contains("Cách dùng: /enchanter"));
        assertTrue(server.run("console enchanter Nobody sharpness 1").contains("Không tìm thấy người chơi."));
        assertTrue(server.run("console enchanter Alex sharpnes 1").contains("Cường hóa đó không tồn tại."));
        // A key with two colons is malformed, so no enchantment is found.
        assertTrue(server.run("console enchanter Alex minecraft:sharp:ness 1").contains("Cường hóa đó không tồn tại."));
        assertTrue(server.run("console enchanter Alex sharpness 0").contains("Cấp không hợp lệ."));
        assertTrue(server.run("console enchanter Alex sharpness two").contains("Cấp không hợp lệ."));
        assertTrue(server.run("console enchanter Alex sharpness 1").contains("Người chơi mục tiêu phải cầm một vật phẩm."));
        // From a player without admin rights, the permission check comes before any argument is
        // read.
        assertTrue(server.run("/enchanter Alex sharpness 1").contains("do not have permission"));
    }

    @Test
    void theEnchantingTableAndGrindstoneOpenTheMenusWhileSwitchedOn() {
        // The sword carries Sharpness 1, so the grindstone path passes the enchantment check and
        // opens the disenchant menu.
        server.run("hold DIAMOND_SWORD sharpness:1", "use ENCHANTING_TABLE");
        assertEquals("Menu chính", server.title());
        server.run("close", "use GRINDSTONE");
        assertEquals("Gỡ cường hóa", server.title());
        server.run("close");

        // The switches are changed in memory and read on each click, so no reload is needed.
        server.config().autoOpenEnchantingTable = false;
        server.config().autoOpenGrindstone = false;
        server.run("use ENCHANTING_TABLE");
        assertEquals("Enchant", server.title());
        server.run("use GRINDSTONE");
        assertEquals("Repair & Disenchant", server.title());
        // The vanilla grindstone screen leaves the held sword unchanged.
        assertEquals("DIAMOND_SWORD x1 [sharpness 1]", server.hand().toString());
    }
}
