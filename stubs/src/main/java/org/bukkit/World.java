// Stand-in for the Paper server's org.bukkit.World: a dropped item is shown where it lands.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[drop] " + ItemStack.describe(item) + " at " + location);
    }
}
