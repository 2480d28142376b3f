// Stand-in for the Bukkit API's Block: a view on one position of a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getTypeId() {
		return world.getCell(x, y, z)[0];
	}

	public byte getData() {
		return (byte) world.getCell(x, y, z)[1];
	}

	/** A new type starts with data 0; a sign's lines go with it. */
	public boolean setTypeId(int id) {
		world.setCell(x, y, z, id, 0);
		return true;
	}

	public void setData(byte data) {
		world.setCell(x, y, z, getTypeId(), data);
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public void setType(Material type) {
		setTypeId(type.getId());
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
	}

	public Location getLocation() {
		return new Location(world, x, y, z, 0);
	}

	/** A sign post (63) or wall sign (68) gives a Sign holding a copy of its lines. */
	public BlockState getState() {
		int id = getTypeId();
		return id == 63 || id == 68 ? new Sign(this) : new BlockState(this);
	}
}
