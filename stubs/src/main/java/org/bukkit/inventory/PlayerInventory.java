// Stand-in for the Bukkit API's PlayerInventory: 36 slots and 4 armour slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
	private ItemStack[] contents = new ItemStack[36];
	private ItemStack[] armor = new ItemStack[4];

	public ItemStack getItem(int slot) {
		return contents[slot];
	}

	/** Each item goes into the first empty slot; what finds no slot is given back. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int slot = 0;
			while (slot < contents.length && contents[slot] != null) slot++;
			if (slot < contents.length) contents[slot] = items[i];
			else left.put(i, items[i]);
		}
		return left;
	}

	public void clear() {
		contents = new ItemStack[36];
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void setContents(ItemStack[] items) {
		contents = new ItemStack[36];
		System.arraycopy(items, 0, contents, 0, Math.min(items.length, 36));
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		armor = new ItemStack[4];
		System.arraycopy(items, 0, armor, 0, Math.min(items.length, 4));
	}
}
