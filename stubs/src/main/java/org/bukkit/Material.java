// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BOOK, CLOCK, PAPER;

    public boolean isAir() {
        return this == AIR;
    }
}
