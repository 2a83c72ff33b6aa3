// Stand-in for the Paper server's org.bukkit.World: dropped items are kept in a list and shown.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<ItemStack> drops = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item.clone());
        Bukkit.getServer().print("[drop] " + ItemStack.describe(item) + " at " + location);
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
