// Stand-in for the Paper server's org.bukkit.inventory.meta.EnchantmentStorageMeta: the stored
// enchantments of an enchanted book.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/**
 * A class here, where Paper declares EnchantmentStorageMeta as an interface the server implements.
 */
public class EnchantmentStorageMeta extends ItemMeta implements Repairable {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(stored);
    }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(stored, enchantment, level, ignoreLevelRestriction);
    }

    public boolean removeStoredEnchant(Enchantment enchantment) {
        return stored.remove(enchantment) != null;
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && stored.equals(((EnchantmentStorageMeta) other).stored);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + stored.hashCode();
    }
}
