// Stand-in for the Paper server's org.bukkit.inventory.meta.ItemMeta: name, lore, enchantments,
// repair cost and persistent data of an item. As on a server, every meta handed out is Repairable.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * An abstract class here, where Paper's ItemMeta is an interface; getRepairCost and setRepairCost,
 * which Paper declares only on Repairable, sit on every meta here.
 */
public abstract class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int repairCost;
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(enchants, enchantment, level, ignoreLevelRestriction);
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    static boolean put(Map<Enchantment, Integer> map, Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) {
            return false;
        }
        return !Objects.equals(map.put(enchantment, level), level);
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int cost) {
        this.repairCost = cost;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta that && getClass() == that.getClass()
                && Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
                && enchants.equals(that.enchants) && repairCost == that.repairCost && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, repairCost);
    }

    /** The meta of an item that is not an enchanted book. */
    public static class Plain extends ItemMeta implements Repairable {
    }
}
