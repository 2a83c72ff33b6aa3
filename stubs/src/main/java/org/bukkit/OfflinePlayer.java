// Stand-in for the Paper server's org.bukkit.OfflinePlayer.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
