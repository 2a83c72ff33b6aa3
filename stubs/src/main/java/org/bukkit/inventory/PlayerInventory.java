// Stand-in for the Paper server's org.bukkit.inventory.PlayerInventory: 36 slots, the main hand is
// slot 0. getItemInMainHand returns the held stack itself, or an AIR stack for an empty hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
