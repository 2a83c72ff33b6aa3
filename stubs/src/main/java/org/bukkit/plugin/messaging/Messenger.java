// Stand-in for the Paper server's org.bukkit.plugin.messaging.Messenger: this server has no plugin
// channels, so there is nothing to unregister.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public class Messenger {
    public void unregisterIncomingPluginChannel(Plugin plugin) {
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin) {
    }
}
