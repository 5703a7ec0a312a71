// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;

/**
 * An online player as the console creates it. Operators get the permissions whose default is op.
 */
public final class Player extends CommandSender implements HumanEntity {
    private final UUID uniqueId;
    private final boolean op;
    private final Inventory inventory = new Inventory(null, 36, null);
    private final Set<Player> hiddenPlayers = new HashSet<>();
    private Location location;
    private InventoryView openInventory;
    private boolean online = true;

    public Player(String name, boolean op, Location location) {
        super(name);
        // Offline-mode servers derive the UUID from the name the same way.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        String value = Bukkit.getPluginManager().getPermissionDefault(permission);
        // Only the defaults "true" and "op" grant anything here. Spellings that Bukkit also
        // accepts, such as "isop" or "notop", deny everyone, and no permission attachment can
        // change the answer.
        return value.equals("true") || op && value.equals("op");
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location destination) {
        location = destination;
        Console.print(this, "teleported to " + destination);
        return true;
    }

    public boolean teleport(Player destination) {
        return teleport(destination.getLocation());
    }

    /**
     * The plugin argument is ignored, so a single showPlayer call makes the player visible again.
     * Bukkit keeps them hidden until every plugin that hid them has shown them.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) {
        if (hiddenPlayers.add(player)) {
            Console.print(this, "can no longer see " + player.getName());
        }
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        if (hiddenPlayers.remove(player)) {
            Console.print(this, "can see " + player.getName() + " again");
        }
    }

    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player);
    }

    public InventoryView openInventory(Inventory top) {
        openInventory = new InventoryView(top, inventory);
        Console.print(this, "opened " + Console.plain(top.getTitle()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                Console.print(this, "  " + slot + " " + top.getItem(slot));
            }
        }
        return openInventory;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    /**
     * Server side: the player walks; a cancelled move leaves them where they were.
     */
    public void move(Location destination) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, location, destination);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            Console.print(this, "could not move and stays at " + location);
        } else {
            location = destination;
            Console.print(this, "moved to " + destination);
        }
    }

    /**
     * Server side: the player leaves.
     */
    public void quit() {
        online = false;
        openInventory = null;
    }
}
