// Stand-in for the Bukkit API's Villager: a profession and potion effects, kept but without effect.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class Villager extends Entity {
	public enum Profession {
		LIBRARIAN
	}

	private Profession profession;
	private final List<PotionEffect> effects = new ArrayList<PotionEffect>();

	public Villager(Location location) {
		super(location, EntityType.VILLAGER);
	}

	public void setProfession(Profession profession) {
		this.profession = profession;
	}

	/**
	 * force is ignored, unlike in Bukkit.
	 */
	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		return effects.add(effect);
	}
}
