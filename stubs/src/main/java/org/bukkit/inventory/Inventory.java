// Stand-in for the Paper server's org.bukkit.inventory.Inventory. setItem stores a copy; getItem
// returns the stored stack itself (null when the slot is empty), so changing it changes the slot.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    /** The title the inventory was created with; its view shows it. */
    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Fills similar stacks first, then empty slots; what does not fit is returned by index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack rest = items[index].clone();
            for (int slot = 0; slot < contents.length && rest.getAmount() > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(rest)) {
                    int moved = Math.max(0, Math.min(rest.getAmount(), present.getMaxStackSize() - present.getAmount()));
                    present.setAmount(present.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < contents.length && rest.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = rest.clone();
                    placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                    contents[slot] = placed;
                    rest.setAmount(rest.getAmount() - placed.getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftovers.put(index, rest);
            }
        }
        return leftovers;
    }
}
