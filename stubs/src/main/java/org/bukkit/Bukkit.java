// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Console;

/**
 * Static access to the running server, which is the console that started last.
 */
public final class Bukkit {
    private Bukkit() {
    }

    public static Player getPlayerExact(String name) {
        return Console.server.players.get(name.toLowerCase(Locale.ROOT));
    }

    public static Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static Collection<Player> getOnlinePlayers() {
        return Console.server.players.values();
    }

    public static List<World> getWorlds() {
        return List.of(Console.server.world);
    }

    public static BukkitScheduler getScheduler() {
        return Console.server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return Console.server.pluginManager;
    }

    /**
     * There is no size check here. Bukkit throws when the size is not a multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
