// Stand-in for the Paper server's org.bukkit.plugin.RegisteredServiceProvider.
package org.bukkit.plugin;

public final class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;

    /**
     * Unlike Bukkit's, it keeps no service class or priority.
     */
    RegisteredServiceProvider(T provider, Plugin plugin) {
        this.provider = provider;
        this.plugin = plugin;
    }

    public T getProvider() {
        return provider;
    }

    Plugin getPlugin() {
        return plugin;
    }
}
