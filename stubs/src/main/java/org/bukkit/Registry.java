// Stand-in for the Paper server's org.bukkit.Registry: the enchantment registry only.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.enchantments.Enchantment;

public final class Registry<T> {
    /**
     * Fixed when the class loads; unlike Paper's registry, no data-pack enchantments ever join it.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment.vanilla());

    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    private Registry(Map<NamespacedKey, T> entries) {
        this.entries.putAll(entries);
    }

    public T get(NamespacedKey key) {
        return entries.get(key);
    }

    public Stream<T> stream() {
        return List.copyOf(entries.values()).stream();
    }
}
