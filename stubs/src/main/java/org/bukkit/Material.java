// Stand-in for the Bukkit API's Material: numeric IDs, named for the ones Blackjack refers to.
// Every other ID gets a material named after its number, so a block's type is never null.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class Material {
	private static final Map<Integer, Material> BY_ID = new HashMap<Integer, Material>();
	public static final Material AIR = named(0, "AIR");
	public static final Material WALL_SIGN = named(68, "WALL_SIGN");
	public static final Material MAP = named(358, "MAP");

	private final int id;
	private final String name;

	private Material(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private static Material named(int id, String name) {
		Material m = new Material(id, name);
		BY_ID.put(id, m);
		return m;
	}

	public static synchronized Material getMaterial(int id) {
		Material m = BY_ID.get(id);
		// Bukkit gives null for an unknown ID; this stub makes a new material.
		return m != null ? m : named(id, "ID" + id);
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
