// Stand-in for the Bukkit API's BlockFace: only UP is used.
package org.bukkit.block;

public enum BlockFace {
	UP(0, 1, 0);

	public final int modX, modY, modZ;

	BlockFace(int modX, int modY, int modZ) {
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}
}
