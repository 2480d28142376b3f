// Stand-in for the Bukkit API's World: blocks (type ID and data, air where nothing was set),
// sign lines and entities, all in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Villager;

public class World {
	private final String name;
	private final Map<String, int[]> blocks = new HashMap<String, int[]>();
	private final Map<String, String[]> signLines = new HashMap<String, String[]>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public int[] getCell(int x, int y, int z) {
		int[] cell = blocks.get(x + "," + y + "," + z);
		return cell != null ? cell.clone() : new int[2];
	}

	public void setCell(int x, int y, int z, int id, int data) {
		String key = x + "," + y + "," + z;
		if (getCell(x, y, z)[0] != id) signLines.remove(key);
		blocks.put(key, new int[] { id, data });
	}

	public String[] getSignLines(int x, int y, int z) {
		String[] lines = signLines.get(x + "," + y + "," + z);
		return lines != null ? lines.clone() : new String[] { "", "", "", "" };
	}

	public void setSignLines(int x, int y, int z, String[] lines) {
		signLines.put(x + "," + y + "," + z, lines.clone());
	}

	/** Hangs an item frame at the centre of the block the location lies in. */
	public <T extends Entity> T spawn(Location loc, Class<T> type) {
		// Only ItemFrame can be spawned here and any other class throws IllegalArgumentException,
		// whereas Bukkit's World.spawn also accepts other entity classes.
		if (type != ItemFrame.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
		Location centre = new Location(this, loc.getBlockX() + .5, loc.getBlockY() + .5, loc.getBlockZ() + .5, 0);
		return type.cast(add(new ItemFrame(centre)));
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		if (type == EntityType.VILLAGER) return add(new Villager(loc.copy()));
		return add(new Entity(loc.copy(), type));
	}

	public Entity add(Entity e) {
		entities.add(e);
		return e;
	}

	public void remove(Entity e) {
		entities.remove(e);
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}
}
