// Stand-in for the Bukkit API's PotionEffect.
package org.bukkit.potion;

public class PotionEffect {
	public final PotionEffectType type;
	public final int duration, amplifier;

	/**
	 * Accepts a null type, unlike Bukkit, which throws.
	 */
	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}
}
