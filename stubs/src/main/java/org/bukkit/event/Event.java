// Stand-in for the Paper server API: something the server raises for listeners; the cancellation
// a handler sets stays on the event for the server to read.
package org.bukkit.event;

/**
 * Any event can be cancelled here; in Paper only events that implement Cancellable can.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
