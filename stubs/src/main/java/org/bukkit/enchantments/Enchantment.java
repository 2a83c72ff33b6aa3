// Stand-in for the Paper server's org.bukkit.enchantments.Enchantment: the vanilla enchantments
// with their key, max level, anvil cost, curse flag, the item groups they go on and the exclusive
// sets they share (facts of the game, for the materials this stand-in knows).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the vanilla enchantments from a fixed table, and two enchantments conflict when they are
 * different objects that name the same exclusive set. That rule departs from the game for loyalty
 * and channeling, which share "riptide" here and so conflict with each other; in the game only
 * riptide excludes them, so a trident can have loyalty and channeling together.
 */
public final class Enchantment {
    private static final Set<String> ARMOR = Set.of("HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");
    private static final Set<String> MINING = Set.of("PICKAXE", "SHOVEL", "AXE", "HOE");

    private final NamespacedKey key;
    private final int maxLevel;
    private final int anvilCost;
    private final boolean cursed;
    private final String supported;
    private final String exclusiveSet;

    private Enchantment(String key, int maxLevel, int anvilCost, boolean cursed, String supported, String exclusiveSet) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        this.anvilCost = anvilCost;
        this.cursed = cursed;
        this.supported = supported;
        this.exclusiveSet = exclusiveSet;
    }

    public static Map<NamespacedKey, Enchantment> vanilla() {
        Map<NamespacedKey, Enchantment> all = new LinkedHashMap<>();
        for (Enchantment enchantment : new Enchantment[] {
                new Enchantment("aqua_affinity", 1, 4, false, "HELMET", null),
                new Enchantment("bane_of_arthropods", 5, 2, false, "weapon", "damage"),
                new Enchantment("binding_curse", 1, 8, true, "equippable", null),
                new Enchantment("blast_protection", 4, 4, false, "armor", "armor"),
                new Enchantment("breach", 4, 4, false, "MACE", "damage"),
                new Enchantment("channeling", 1, 8, false, "TRIDENT", "riptide"),
                new Enchantment("density", 5, 2, false, "MACE", "damage"),
                new Enchantment("depth_strider", 3, 4, false, "BOOTS", "boots"),
                new Enchantment("efficiency", 5, 1, false, "mining", null),
                new Enchantment("feather_falling", 4, 2, false, "BOOTS", null),
                new Enchantment("fire_aspect", 2, 4, false, "fire_aspect", null),
                new Enchantment("fire_protection", 4, 2, false, "armor", "armor"),
                new Enchantment("flame", 1, 4, false, "BOW", null),
                new Enchantment("fortune", 3, 4, false, "mining_loot", "mining"),
                new Enchantment("frost_walker", 2, 4, false, "BOOTS", "boots"),
                new Enchantment("impaling", 5, 4, false, "TRIDENT", null),
                new Enchantment("infinity", 1, 8, false, "BOW", "bow"),
                new Enchantment("knockback", 2, 2, false, "SWORD", null),
                new Enchantment("looting", 3, 4, false, "SWORD", null),
                new Enchantment("loyalty", 3, 1, false, "TRIDENT", "riptide"),
                new Enchantment("luck_of_the_sea", 3, 4, false, "ROD", null),
                new Enchantment("lure", 3, 4, false, "ROD", null),
                new Enchantment("mending", 1, 4, false, "durability", "bow"),
                new Enchantment("multishot", 1, 4, false, "CROSSBOW", "crossbow"),
                new Enchantment("piercing", 4, 1, false, "CROSSBOW", "crossbow"),
                new Enchantment("power", 5, 1, false, "BOW", null),
                new Enchantment("projectile_protection", 4, 2, false, "armor", "armor"),
                new Enchantment("protection", 4, 1, false, "armor", "armor"),
                new Enchantment("punch", 2, 4, false, "BOW", null),
                new Enchantment("quick_charge", 3, 2, false, "CROSSBOW", null),
                new Enchantment("respiration", 3, 4, false, "HELMET", null),
                new Enchantment("riptide", 3, 4, false, "TRIDENT", "riptide"),
                new Enchantment("sharpness", 5, 1, false, "sharp_weapon", "damage"),
                new Enchantment("silk_touch", 1, 8, false, "mining_loot", "mining"),
                new Enchantment("smite", 5, 2, false, "weapon", "damage"),
                new Enchantment("soul_speed", 3, 8, false, "BOOTS", null),
                new Enchantment("sweeping_edge", 3, 4, false, "SWORD", null),
                new Enchantment("swift_sneak", 3, 8, false, "LEGGINGS", null),
                new Enchantment("thorns", 3, 8, false, "armor", null),
                new Enchantment("unbreaking", 3, 2, false, "durability", null),
                new Enchantment("vanishing_curse", 1, 8, true, "durability", null),
                new Enchantment("wind_burst", 3, 4, false, "MACE", null)}) {
            all.put(enchantment.key, enchantment);
        }
        return all;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getAnvilCost() {
        return anvilCost;
    }

    public boolean isCursed() {
        return cursed;
    }

    public boolean conflictsWith(Enchantment other) {
        // Because the check uses object identity, two instances from separate vanilla() calls with
        // the same key and a shared set count as conflicting; Registry.ENCHANTMENT holds one set
        // of instances, so lookups through it avoid this.
        return other != this && exclusiveSet != null && exclusiveSet.equals(other.exclusiveSet);
    }

    /** Whether the game lets this enchantment go on the item (books are not among them). */
    public boolean canEnchantItem(ItemStack item) {
        Material type = item.getType();
        String group = type.group();
        return switch (supported) {
            case "armor" -> ARMOR.contains(group);
            case "equippable" -> ARMOR.contains(group) || type == Material.ELYTRA;
            case "durability" -> type.isDamageable();
            case "mining" -> MINING.contains(group) || type == Material.SHEARS;
            case "mining_loot" -> MINING.contains(group);
            case "sharp_weapon" -> group.equals("SWORD") || group.equals("AXE");
            case "weapon" -> group.equals("SWORD") || group.equals("AXE") || type == Material.MACE;
            case "fire_aspect" -> group.equals("SWORD") || type == Material.MACE;
            default -> group.equals(supported);
        };
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
