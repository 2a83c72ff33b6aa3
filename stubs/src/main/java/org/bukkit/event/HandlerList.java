// Stand-in for the Paper server's org.bukkit.event.HandlerList.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Only Bukkit's static unregisterAll exists here.
 */
public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Plugin plugin) {
        Bukkit.getServer().getPluginManager().unregisterEvents(plugin);
    }
}
