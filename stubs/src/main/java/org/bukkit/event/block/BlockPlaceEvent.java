// Stand-in for the Bukkit API's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPlaceEvent extends BlockEvent {
	public BlockPlaceEvent(Block block) {
		super(block);
	}
}
