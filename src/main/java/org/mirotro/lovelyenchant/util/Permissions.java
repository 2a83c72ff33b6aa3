package org.mirotro.lovelyenchant.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Permission nodes: lovelyenchant.admin for reload, the admin dialogs and /enchanter, and
 * lovelyenchant.enchant.&lt;key&gt; (such as lovelyenchant.enchant.sharpness) to buy one enchantment
 * while per-enchantment permissions are on.
 */
public final class Permissions {

    public static final String ADMIN = "lovelyenchant.admin";
    private static final String BUY_PREFIX = "lovelyenchant.enchant.";

    private Permissions() {
    }

    public static boolean isAdmin(CommandSender sender) {
        return sender.hasPermission(ADMIN);
    }

    public static boolean canBuy(Player player, String enchantmentKey) {
        return player.hasPermission(BUY_PREFIX + enchantmentKey);
    }
}
