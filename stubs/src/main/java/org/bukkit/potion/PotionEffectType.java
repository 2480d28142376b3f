// Stand-in for the Bukkit API's PotionEffectType: only SLOW is used.
package org.bukkit.potion;

public class PotionEffectType {
	public static final PotionEffectType SLOW = new PotionEffectType();

	public PotionEffect createEffect(int duration, int amplifier) {
		// Duration is kept as given, while Bukkit scales it by the type's duration modifier.
		return new PotionEffect(this, duration, amplifier);
	}
}
