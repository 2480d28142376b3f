// Stand-in for the Bukkit API's HangingPlaceEvent: getBlock is where the frame is to hang.
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class HangingPlaceEvent extends Event {
	private final Block block;

	public HangingPlaceEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
