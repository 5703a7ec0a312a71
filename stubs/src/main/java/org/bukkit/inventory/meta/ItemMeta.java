// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

import standin.Console;

public final class ItemMeta {
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    /**
     * Paper gives null for a missing name or lore, but this stub gives empty ones.
     */
    private Component displayName = Component.empty();
    private List<Component> lore = List.of();

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void lore(List<Component> lore) {
        this.lore = List.copyOf(lore);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    /**
     * The display name and each lore line, as the console prints them.
     */
    @Override
    public String toString() {
        List<String> lines = new ArrayList<>(List.of(Console.plain(displayName)));
        lore.forEach(line -> lines.add(Console.plain(line)));
        return String.join(" | ", lines);
    }
}
