// Stand-in for the Bukkit API's Server: worlds, online players, plugins, services and commands, all in
// memory. Everything it prints goes to one stream, colour codes left out.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PrintStream out;
	private final String bukkitVersion;
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(PrintStream out, String bukkitVersion) {
		this.out = out;
		this.bukkitVersion = bukkitVersion;
		createWorld("world");
	}

	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	public PrintStream getOut() {
		return out;
	}

	public String getBukkitVersion() {
		return bukkitVersion;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** The world of that name, or null while nothing has used it yet. */
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World createWorld(String name) {
		if (!worlds.containsKey(name)) worlds.put(name, new World(name));
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public Player getPlayerExact(String name) {
		for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	/** The player of that name, else the first whose name starts with it. */
	public Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null) return exact;
		// Takes the first prefix match in join order, whereas Bukkit picks the online player whose
		// name is closest in length to the one given.
		for (Player p : players) if (p.getName().toLowerCase().startsWith(name.toLowerCase())) return p;
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(getPlayerExact(name));
	}

	/** A player connects: world "world", 0 64 0, facing south, survival, empty inventory, no permissions. */
	public Player join(String name) {
		Player p = getPlayerExact(name);
		if (p != null) return p;
		World world = getWorld("world");
		p = new Player(this, name, new Location(world, 0, 64, 0, 0));
		world.add(p);
		players.add(p);
		print(name + " joined the game");
		return p;
	}

	public void quit(Player p) {
		pluginManager.callEvent(new PlayerQuitEvent(p));
		p.remove();
		players.remove(p);
		print(p.getName() + " left the game");
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] parts = line.trim().split(" +");
		for (JavaPlugin p : pluginManager.getPlugins()) {
			String name = p.getDescription().commandFor(parts[0]);
			if (name == null) continue;
			if (!p.isEnabled()) {
				sender.sendMessage("Cannot execute command '" + parts[0] + "' in plugin " + p.getDescription().getName() + " - plugin is disabled.");
				return true;
			}
			try {
				p.onCommand(sender, new Command(name), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
			} catch (RuntimeException e) {
				print("[SEVERE] Unhandled exception executing command '" + line + "' in plugin " + p.getDescription().getName() + ": " + e);
				e.printStackTrace(out);
			}
			return true;
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}
}
