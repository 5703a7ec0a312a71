// Stand-in for the Paper server API, written for ValmeBex from what its code calls; not Paper's code.
package org.bukkit.event;

/**
 * Every event here can be cancelled; the server acts on that after the listeners ran.
 */
public abstract class Event {
    /**
     * Bukkit cancels only Cancellable events.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
