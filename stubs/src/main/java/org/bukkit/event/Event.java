// Stand-in for the Bukkit API's Event. Cancelling is kept here for every event that Blackjack cancels.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
