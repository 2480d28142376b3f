// Stand-in for the Bukkit API's RegisteredServiceProvider.
package org.bukkit.plugin;

/**
 * Bukkit's class also gives the service, the plugin and a priority.
 */
public class RegisteredServiceProvider<T> {
	private final T provider;
	final Plugin plugin;

	RegisteredServiceProvider(T provider, Plugin plugin) {
		this.provider = provider;
		this.plugin = plugin;
	}

	public T getProvider() {
		return provider;
	}
}
