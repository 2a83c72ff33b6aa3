package org.mirotro.lovelyenchant.util;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.mirotro.lovelyenchant.config.PluginConfig;

/**
 * Reads and changes enchantments and applies the shop's rules. An enchanted book keeps its
 * enchantments as stored enchantments; every other item keeps them on itself.
 */
public final class Enchantments {

    private Enchantments() {
    }

    public static List<Enchantment> all() {
        return Registry.ENCHANTMENT.stream().toList();
    }

    /**
     * A bare key such as "sharpness" means the minecraft namespace. Unknown or malformed keys give
     * null.
     */
    public static Enchantment find(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        NamespacedKey namespacedKey = NamespacedKey.fromString(key.trim().toLowerCase(Locale.ROOT));
        return namespacedKey == null ? null : Registry.ENCHANTMENT.get(namespacedKey);
    }

    /**
     * Turns the key into words, so "minecraft:fire_aspect" gives "Fire Aspect".
     */
    public static String formatName(Enchantment enchantment) {
        StringBuilder name = new StringBuilder();
        for (String word : enchantment.getKey().getKey().split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public static Map<Enchantment, Integer> getEnchantments(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return Map.of();
        }
        return meta instanceof EnchantmentStorageMeta storageMeta ? storageMeta.getStoredEnchants() : meta.getEnchants();
    }

    public static boolean hasEnchantments(ItemStack item) {
        return !getEnchantments(item).isEmpty();
    }

    public static int getLevel(ItemStack item, Enchantment enchantment) {
        return getEnchantments(item).getOrDefault(enchantment, 0);
    }

    public static void removeEnchantment(ItemStack item, Enchantment enchantment) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            storageMeta.removeStoredEnchant(enchantment);
        } else {
            meta.removeEnchant(enchantment);
        }
        item.setItemMeta(meta);
    }

    public static void clearEnchantments(ItemStack item) {
        getEnchantments(item).keySet().forEach(enchantment -> removeEnchantment(item, enchantment));
    }

    /**
     * Puts the enchantment on at this level with no rule checked, replacing any other level. The
     * level may pass the enchantment's own maximum.
     */
    public static void setEnchantment(ItemStack item, Enchantment enchantment, int level) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            storageMeta.addStoredEnchant(enchantment, level, true);
        } else {
            meta.addEnchant(enchantment, level, true);
        }
        item.setItemMeta(meta);
    }

    public static int getConfiguredMaxLevel(PluginConfig config, Enchantment enchantment) {
        Integer override = config.maxLevelOverrides.get(enchantment.getKey().toString());
        return override == null ? enchantment.getMaxLevel() : override;
    }

    /**
     * Books take any enchantment. Other items take only what vanilla allows on them while vanilla
     * limits are on, and anything while they are off.
     */
    public static boolean canOfferForItem(ItemStack item, Enchantment enchantment, PluginConfig config) {
        if (item.getType() == Material.BOOK || item.getType() == Material.ENCHANTED_BOOK) {
            return true;
        }
        return !config.enforceVanillaLimits || enchantment.canEnchantItem(item);
    }

    public static boolean hasSameOrHigherLevel(ItemStack item, Enchantment enchantment, int level) {
        return getLevel(item, enchantment) >= level;
    }

    public static boolean hasConflict(ItemStack item, Enchantment enchantment, PluginConfig config) {
        return config.enforceVanillaLimits && getEnchantments(item).keySet().stream()
                .anyMatch(other -> !other.equals(enchantment) && other.conflictsWith(enchantment));
    }

    public static boolean canApplyAtLevel(ItemStack item, Enchantment enchantment, int level, PluginConfig config) {
        return canOfferForItem(item, enchantment, config)
                && !hasSameOrHigherLevel(item, enchantment, level)
                && level >= enchantment.getStartLevel()
                && level <= getConfiguredMaxLevel(config, enchantment)
                && !hasConflict(item, enchantment, config);
    }

    public static List<Integer> availableLevels(ItemStack item, Enchantment enchantment, PluginConfig config) {
        return IntStream.rangeClosed(enchantment.getStartLevel(), getConfiguredMaxLevel(config, enchantment))
                .filter(level -> canApplyAtLevel(item, enchantment, level, config))
                .boxed()
                .toList();
    }

    /**
     * The vanilla anvil cost of adding the enchantment: the item's prior-work penalty plus the
     * enchantment's anvil cost for each level.
     */
    public static boolean wouldExceedAnvilLimit(ItemStack item, Enchantment enchantment, int level, PluginConfig config) {
        if (!config.enforceAnvilCostLimit) {
            return false;
        }
        int priorWork = item.getItemMeta() instanceof Repairable repairable ? repairable.getRepairCost() : 0;
        return priorWork + enchantment.getAnvilCost() * level > config.maxAnvilCost;
    }

    public static void addValidatedEnchantment(ItemStack item, Enchantment enchantment, int level, PluginConfig config) {
        if (canApplyAtLevel(item, enchantment, level, config)) {
            setEnchantment(item, enchantment, level);
        }
    }
}
