// Stand-in for the Bukkit API's ItemFrame: holds one item (air when empty).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {
	private ItemStack item = new ItemStack(Material.AIR, 0);

	public ItemFrame(Location location) {
		super(location, EntityType.ITEM_FRAME);
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack item) {
		this.item = item == null ? new ItemStack(Material.AIR, 0) : item;
	}
}
