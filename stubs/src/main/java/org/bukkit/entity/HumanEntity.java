// Stand-in for the Paper server's org.bukkit.entity.HumanEntity: a player's inventory and the view
// they have open. Opening a view closes the one before it, firing InventoryCloseEvent.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location;
    private InventoryView openView;

    protected HumanEntity(String name, World world) {
        this.name = name;
        // Every player stands at 0, 64, 0 in the single world and never moves in this stub.
        this.location = new Location(world, 0, 64, 0);
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    /** With nothing open, the player's own crafting view, titled "Crafting". */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, new Inventory(5, "Crafting"));
    }

    public InventoryView openInventory(Inventory inventory) {
        // Bukkit fires InventoryOpenEvent before opening and returns null if it is cancelled; no
        // open event fires in this stub.
        closeInventory();
        openView = new InventoryView(this, inventory);
        Bukkit.getServer().print("[" + name + "] opens \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        return openView;
    }

    public void closeInventory() {
        InventoryView closing = openView;
        if (closing == null) {
            return;
        }
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        Bukkit.getServer().print("[" + name + "] closes \"" + ChatColor.stripColor(closing.getTitle()) + "\"");
    }
}
