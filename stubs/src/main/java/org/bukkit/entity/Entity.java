// Stand-in for the Bukkit API's Entity: a typed thing at a location in a stand-in World.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private Location location;
	private final EntityType type;

	public Entity(Location location, EntityType type) {
		this.location = location;
		this.type = type;
	}

	public Location getLocation() {
		return location.copy();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public EntityType getType() {
		return type;
	}

	public boolean teleport(Location to) {
		if (to.getWorld() != location.getWorld()) {
			location.getWorld().remove(this);
			to.getWorld().add(this);
		}
		location = to.copy();
		return true;
	}

	public void remove() {
		location.getWorld().remove(this);
	}

	/** The other entities of this world at most dx, dy and dz away along each axis. */
	public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity e : location.getWorld().getEntities()) {
			if (e != this && Math.abs(e.location.getX() - location.getX()) <= dx && Math.abs(e.location.getY() - location.getY()) <= dy
					&& Math.abs(e.location.getZ() - location.getZ()) <= dz) near.add(e);
		}
		return near;
	}
}
