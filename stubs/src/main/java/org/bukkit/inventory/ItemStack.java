// Stand-in for the Bukkit API's ItemStack: a numeric type, an amount and a durability.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

/**
 * Nothing can change after construction and equality is identity here, while Bukkit's ItemStack
 * has setters and compares type, amount, durability and meta in equals.
 */
public class ItemStack {
	private final int type;
	private final int amount;
	private final short durability;

	public ItemStack(int type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public ItemStack(int type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this(type.getId(), amount, durability);
	}

	public ItemStack(Material type, int amount) {
		this(type.getId(), amount, (short) 0);
	}

	public Material getType() {
		return Material.getMaterial(type);
	}

	public int getTypeId() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	public MaterialData getData() {
		return new MaterialData(getType(), (byte) durability);
	}

	@Override
	public String toString() {
		return getType() + " x" + amount + " durability " + durability;
	}
}
