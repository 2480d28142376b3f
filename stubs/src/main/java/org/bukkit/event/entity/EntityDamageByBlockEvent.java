// Stand-in for the Bukkit API's EntityDamageByBlockEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByBlockEvent extends EntityDamageEvent {
	public EntityDamageByBlockEvent(Entity entity) {
		super(entity);
	}
}
