// Stand-in for the Bukkit API's PluginManager: loads plugins from their plugin.yml, enables and
// disables them, and calls each @EventHandler method with the events of its parameter's class and
// subclasses, in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private static class Registration {
		final Listener listener;
		final Method method;
		final Plugin plugin;

		Registration(Listener listener, Method method, Plugin plugin) {
			this.listener = listener;
			this.method = method;
			this.plugin = plugin;
		}
	}

	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Registration> handlers = new ArrayList<Registration>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin p : plugins) if (p.getDescription().getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<JavaPlugin>(plugins);
	}

	/** Adds a plugin that the stand-in server carries itself, described by the given plugin.yml text. */
	public void addPlugin(JavaPlugin plugin, String pluginYml) {
		Map<String, Object> yaml = new Yaml().load(pluginYml);
		plugin.init(server, new PluginDescriptionFile(yaml), plugin.getClass().getClassLoader(), null);
		plugins.add(plugin);
	}

	/** Loads the plugin of a jar or classes folder from its plugin.yml, in a class loader of its own. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, PluginManager.class.getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
		InputStream in = yml.openStream();
		Map<String, Object> yaml = new Yaml().load(in);
		in.close();
		PluginDescriptionFile description = new PluginDescriptionFile(yaml);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, loader, file);
		// The plugin is not added to this manager's list here, unlike Bukkit's loadPlugin, which
		// registers it as loaded, so callers add it themselves with addPlugin(plugin).
		return plugin;
	}

	public void addPlugin(JavaPlugin plugin) {
		plugins.add(plugin);
	}

	public void enablePlugin(Plugin plugin) {
		JavaPlugin p = (JavaPlugin) plugin;
		if (p.isEnabled()) return;
		server.print("[INFO] [" + p.getDescription().getName() + "] Enabling " + p.getDescription().getName() + " v" + p.getDescription().getVersion());
		p.setEnabled(true);
		try {
			p.onEnable();
		} catch (Throwable t) {
			server.print("[SEVERE] Error occurred while enabling " + p.getDescription().getName() + ": " + t);
			t.printStackTrace(server.getOut());
			disablePlugin(p);
		}
	}

	public void disablePlugin(Plugin plugin) {
		JavaPlugin p = (JavaPlugin) plugin;
		if (!p.isEnabled()) return;
		p.setEnabled(false);
		try {
			p.onDisable();
		} catch (Throwable t) {
			server.print("[SEVERE] Error occurred while disabling " + p.getDescription().getName() + ": " + t);
			t.printStackTrace(server.getOut());
		}
		handlers.removeIf(r -> r.plugin == p);
		server.getServicesManager().unregisterAll(p);
	}

	/** Disables every plugin, loads each loaded from a file anew, and enables them all again. */
	public void reload() throws Exception {
		// A plugin added without a file is re-enabled as the same object, while Bukkit's reload
		// drops every plugin and loads the plugins folder again.
		for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
		for (int i = 0; i < plugins.size(); i++) {
			if (plugins.get(i).getSource() != null) plugins.set(i, loadPlugin(plugins.get(i).getSource()));
		}
		for (JavaPlugin p : getPlugins()) enablePlugin(p);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found here and a handler with a wrong parameter is skipped
		// silently, while Bukkit also takes the class's own non-public @EventHandler methods and
		// logs invalid ones.
		for (Method m : listener.getClass().getMethods()) {
			if (m.getAnnotation(EventHandler.class) != null && m.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0])) handlers.add(new Registration(listener, m, plugin));
		}
	}

	public <T extends Event> T callEvent(T event) {
		List<Registration> called = new ArrayList<Registration>();
		for (Registration r : handlers) if (r.method.getParameterTypes()[0].isInstance(event)) called.add(r);
		called.sort(Comparator.comparing(r -> r.method.getAnnotation(EventHandler.class).priority()));
		for (Registration r : called) {
			try {
				r.method.invoke(r.listener, event);
			} catch (InvocationTargetException e) {
				server.print("[SEVERE] Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
				e.getCause().printStackTrace(server.getOut());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return event;
	}
}
