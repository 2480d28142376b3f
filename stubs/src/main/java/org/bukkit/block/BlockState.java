// Stand-in for the Bukkit API's BlockState: two states of the same block are equal.
package org.bukkit.block;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	/**
	 * Writes nothing back here, unlike Bukkit, which applies the state.
	 */
	public boolean update() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlockState)) return false;
		Block b = ((BlockState) o).block;
		return b.getWorld() == block.getWorld() && b.getX() == block.getX() && b.getY() == block.getY() && b.getZ() == block.getZ();
	}

	@Override
	public int hashCode() {
		return (block.getWorld().getName().hashCode() * 31 + block.getX()) * 31 * 31 + block.getY() * 31 + block.getZ();
	}
}
