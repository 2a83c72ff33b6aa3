package org.mirotro.lovelyenchant.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.mirotro.lovelyenchant.LovelyEnchant;

public final class Sounds {

    private Sounds() {
    }

    /**
     * The name is a Bukkit sound enum name, as config.json holds it. A blank or unknown name plays
     * nothing and is logged.
     */
    public static void play(LovelyEnchant plugin, Player player, String soundName, float volume, float pitch) {
        try {
            player.playSound(player.getLocation(), Sound.valueOf(soundName), volume, pitch);
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Âm thanh không hợp lệ trong config.json: '" + soundName + "'");
        }
    }
}
