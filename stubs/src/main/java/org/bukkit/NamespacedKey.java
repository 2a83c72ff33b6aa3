// Stand-in for the Paper server's org.bukkit.NamespacedKey.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    private NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "sharpness" means minecraft:sharpness; a malformed string gives null. */
    public static NamespacedKey fromString(String string) {
        // An empty string gives null in this stub, because the empty key fails the check and the
        // exception is caught; Bukkit throws IllegalArgumentException for it.
        String[] parts = string.split(":", -1);
        try {
            if (parts.length == 1) {
                return new NamespacedKey(MINECRAFT, parts[0]);
            }
            return parts.length == 2 ? new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]) : null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
