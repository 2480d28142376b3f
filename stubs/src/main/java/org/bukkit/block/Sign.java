// Stand-in for the Bukkit API's Sign: lines are edited on this copy and written to the block by update().
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines;

	public Sign(Block block) {
		super(block);
		lines = block.getWorld().getSignLines(block.getX(), block.getY(), block.getZ());
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	@Override
	public boolean update() {
		Block b = getBlock();
		if (b.getTypeId() != 63 && b.getTypeId() != 68) return false;
		b.getWorld().setSignLines(b.getX(), b.getY(), b.getZ(), lines);
		return true;
	}
}
