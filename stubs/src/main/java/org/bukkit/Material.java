// Stand-in for the Paper server's org.bukkit.Material: the materials the plugin and the host use,
// with the game's stack sizes and the item groups enchantments go on.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, BOOK, ENCHANTED_BOOK, ENCHANTING_TABLE, GRINDSTONE, ANVIL, DRAGON_BREATH, EXPERIENCE_BOTTLE,
    EMERALD, ARROW, GOLD_INGOT, REDSTONE_TORCH, BARRIER, RED_DYE, LIME_DYE, RED_WOOL,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_PICKAXE, IRON_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    WOODEN_AXE, IRON_AXE, DIAMOND_AXE, NETHERITE_AXE,
    WOODEN_SHOVEL, IRON_SHOVEL, DIAMOND_SHOVEL, NETHERITE_SHOVEL,
    WOODEN_HOE, IRON_HOE, DIAMOND_HOE, NETHERITE_HOE,
    LEATHER_HELMET, IRON_HELMET, DIAMOND_HELMET, NETHERITE_HELMET,
    LEATHER_CHESTPLATE, IRON_CHESTPLATE, DIAMOND_CHESTPLATE, NETHERITE_CHESTPLATE,
    LEATHER_LEGGINGS, IRON_LEGGINGS, DIAMOND_LEGGINGS, NETHERITE_LEGGINGS,
    LEATHER_BOOTS, IRON_BOOTS, DIAMOND_BOOTS, NETHERITE_BOOTS,
    BOW, CROSSBOW, TRIDENT, MACE, FISHING_ROD, SHEARS, FLINT_AND_STEEL, SHIELD, ELYTRA;

    /** Damageable items and enchanted books do not stack. */
    public int getMaxStackSize() {
        return this == ENCHANTED_BOOK || isDamageable() ? 1 : 64;
    }

    /** The item group of a tool or armour piece, such as "SWORD" or "BOOTS", else the name. */
    public String group() {
        return name().substring(name().lastIndexOf('_') + 1);
    }

    /** Tools, weapons and armour: every material from WOODEN_SWORD to ELYTRA. */
    public boolean isDamageable() {
        return ordinal() >= WOODEN_SWORD.ordinal() && ordinal() <= ELYTRA.ordinal();
    }
}
