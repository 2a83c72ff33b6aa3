// Stand-in for the Paper server's org.bukkit.event.inventory.InventoryClickEvent: a left or right
// click on a slot of the open top inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int slot, boolean rightClick) {
        this.view = view;
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(slot);
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
