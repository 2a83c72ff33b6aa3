// Stand-in for the Paper server's org.bukkit.inventory.ItemStack. getItemMeta returns a copy and
// setItemMeta stores one; clone() is deep; a stack whose amount reaches 0 becomes AIR.
package org.bukkit.inventory;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds a material, amount and meta for the host; describe and the toString built on it have no
 * counterpart in Paper's ItemStack, whose toString prints its own format.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = type == Material.AIR ? 0 : amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = Math.max(0, amount);
        if (this.amount == 0) {
            type = Material.AIR;
            meta = null;
        }
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Null for AIR, as on a server. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta.Plain();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** One line for the host: material, amount, name, enchantments, stored enchantments, lore. */
    public static String describe(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return "AIR";
        }
        StringBuilder line = new StringBuilder(item.type + " x" + item.amount);
        ItemMeta meta = item.getItemMeta();
        if (meta.getDisplayName() != null) {
            line.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        appendEnchantments(line, "", meta.getEnchants());
        if (meta instanceof EnchantmentStorageMeta storage) {
            appendEnchantments(line, "stored ", storage.getStoredEnchants());
        }
        if (meta.getRepairCost() > 0) {
            line.append(" repair-cost ").append(meta.getRepairCost());
        }
        List<String> lore = meta.getLore();
        if (lore != null && !lore.isEmpty()) {
            line.append(" | ").append(lore.stream().map(ChatColor::stripColor).collect(Collectors.joining(" / ")));
        }
        return line.toString();
    }

    private static void appendEnchantments(StringBuilder line, String label, Map<Enchantment, Integer> enchants) {
        if (!enchants.isEmpty()) {
            line.append(' ').append(label).append(enchants.entrySet().stream()
                    .map(entry -> entry.getKey().getKey().getKey() + " " + entry.getValue())
                    .collect(Collectors.joining(", ", "[", "]")));
        }
    }

    @Override
    public String toString() {
        return describe(this);
    }
}
