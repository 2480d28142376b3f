// Stand-in for the Bukkit API's EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Only the entity is kept here, while Bukkit's event also holds a cause and a damage amount.
 */
public class EntityDamageEvent extends Event {
	private final Entity entity;

	public EntityDamageEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}
}
