// Stand-in for the Bukkit API's Location: a world, a position and a yaw, copied wherever it is handed out.
package org.bukkit;

public class Location {
	private final World world;
	private double x, y, z;
	private float yaw;

	/**
	 * Takes a yaw but no pitch, unlike Bukkit's Location, whose constructor with a yaw also needs
	 * a pitch.
	 */
	public Location(World world, double x, double y, double z, float yaw) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
	}

	public Location copy() {
		return new Location(world, x, y, z, yaw);
	}

	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public double distanceSquared(Location o) {
		if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
		return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
	}

	@Override
	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z + " yaw " + yaw;
	}
}
