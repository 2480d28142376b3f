// Stand-in for the Bukkit API's HangingBreakEvent.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Bukkit's event also gives the removal cause.
 */
public class HangingBreakEvent extends Event {
	private final Entity hanging;

	public HangingBreakEvent(Entity hanging) {
		this.hanging = hanging;
	}

	public Entity getEntity() {
		return hanging;
	}
}
