// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.inventory;

/**
 * What a player has open: the opened inventory on top, their own below it.
 */
public final class InventoryView {
    private final Inventory topInventory;
    private final Inventory bottomInventory;

    public InventoryView(Inventory topInventory, Inventory bottomInventory) {
        this.topInventory = topInventory;
        this.bottomInventory = bottomInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public Inventory getBottomInventory() {
        return bottomInventory;
    }
}
