// Stand-in for the Paper server's org.bukkit.inventory.meta.Repairable: the prior-work penalty.
package org.bukkit.inventory.meta;

public interface Repairable {
    int getRepairCost();

    void setRepairCost(int cost);
}
