package pl.valmebex.reports;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as the reports menu and remembers which page it shows.
 */
public final class ReportsInventoryHolder implements InventoryHolder {
    private final int page;
    private Inventory inventory;

    public ReportsInventoryHolder(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Set after the inventory is created, because creating it needs this holder. getInventory is
     * null until then.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
