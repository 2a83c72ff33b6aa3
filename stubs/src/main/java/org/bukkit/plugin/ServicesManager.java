// Stand-in for the Paper server's org.bukkit.plugin.ServicesManager: one provider per service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // A second register replaces the first; Paper keeps both, ordered by priority.
        providers.put(service, new RegisteredServiceProvider<>(provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }

    public void unregisterAll(Plugin plugin) {
        providers.values().removeIf(provider -> provider.getPlugin() == plugin);
    }
}
