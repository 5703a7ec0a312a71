// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    /**
     * Prints only x y z, unlike Bukkit's Location.
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
