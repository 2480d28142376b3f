// Stand-in for the Bukkit API's ServicesManager: one provider a service; a disabled plugin's go.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();

	public <T> void register(Class<T> service, T provider, Plugin plugin) {
		services.put(service, new RegisteredServiceProvider<T>(provider, plugin));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	public void unregisterAll(Plugin plugin) {
		services.values().removeIf(r -> r.plugin == plugin);
	}
}
