// Stand-in for the Paper server's org.bukkit.Location.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public String toString() {
        // Bukkit prints Location{world=...,x=...,...}, while this stub prints the world name and
        // the coordinates separated by spaces.
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
