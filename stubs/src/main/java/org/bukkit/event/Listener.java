// Stand-in for the Paper server's org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
