// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit;

public final class World {
    /**
     * Spawn is always 0 64 0 here, unlike a real world.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }
}
