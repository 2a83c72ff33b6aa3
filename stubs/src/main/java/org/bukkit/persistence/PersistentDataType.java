// Stand-in for the Paper server's org.bukkit.persistence.PersistentDataType: the two types used.
package org.bukkit.persistence;

/**
 * A final class here; Paper declares an interface.
 */
public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    boolean holds(Object value) {
        return type.isInstance(value);
    }
}
