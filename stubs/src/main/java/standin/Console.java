// The host's part of the stand-in server: starts it with its Vault and ImageOnMap stand-ins and the
// plugins named on the command line, then runs console lines (see README.md) until "stop".
// Console lines run on the AWT event thread, the stand-in's server thread, where the plugins' javax.swing.Timer
// callbacks and scheduled tasks run too.
package standin;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

public class Console {
	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String version = "1.8.8-R0.1-SNAPSHOT";
		boolean vault = true, imageOnMap = true;
		List<File> plugins = new ArrayList<File>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--version")) version = args[++i];
			else if (args[i].equals("--no-vault")) vault = false;
			else if (args[i].equals("--no-imageonmap")) imageOnMap = false;
			else plugins.add(new File(args[i]));
		}
		Console console = new Console(new Server(System.out, version));
		console.start(vault, imageOnMap, plugins);
		boolean echo = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (echo) System.out.println("> " + line);
			console.run(line);
		}
		console.run("stop");
		System.exit(0);
	}

	/** Loads the stand-ins that are not left out, then the plugins of the given jars or folders, and enables them. */
	public void start(final boolean vault, final boolean imageOnMap, final List<File> plugins) throws Exception {
		EventQueue.invokeAndWait(() -> {
			PluginManager pm = server.getPluginManager();
			if (vault) pm.addPlugin(new Vault(), "name: Vault\nversion: standin\nmain: standin.Vault");
			if (imageOnMap) pm.addPlugin(new ImageOnMap(), "name: ImageOnMap\nversion: standin\nmain: standin.ImageOnMap\ncommands:\n  tomap: {}");
			try {
				for (File f : plugins) pm.addPlugin(pm.loadPlugin(f));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (org.bukkit.plugin.java.JavaPlugin p : pm.getPlugins()) pm.enablePlugin(p);
			server.print("Done. Type console lines; \"stop\" ends.");
		});
	}

	/** Runs one console line: "wait" lets time pass on this thread, all else runs on the AWT event thread. */
	public void run(final String line) throws Exception {
		final String[] a = line.trim().split(" +");
		if (a[0].isEmpty()) return;
		if (a[0].equals("wait")) {
			Thread.sleep((long) (Double.parseDouble(a[1]) * 1000));
			return;
		}
		EventQueue.invokeAndWait(() -> {
			try {
				execute(line.trim(), a);
			} catch (Exception e) {
				server.print("Error: " + e);
			}
		});
		EventQueue.invokeAndWait(() -> {}); //the tasks the line handed to the server thread have run
	}

	private void execute(String line, String[] a) throws Exception {
		PluginManager pm = server.getPluginManager();
		Player p = a.length > 1 ? server.getPlayerExact(a[1]) : null;
		switch (a[0]) {
		case "join":
			server.join(a[1]);
			return;
		case "reload":
			pm.reload();
			server.print("Reload complete.");
			return;
		case "stop":
			// Only the plugins are disabled here, last one first; a Bukkit server's stop also
			// saves the worlds and players and kicks everyone.
			for (int i = pm.getPlugins().size() - 1; i >= 0; i--) pm.disablePlugin(pm.getPlugins().get(i));
			return;
		case "entities":
			for (World w : server.getWorlds()) {
				for (Entity e : w.getEntities()) server.print(e.getType() + " " + e.getLocation());
			}
			return;
		case "block":
			printBlock(server.getWorld(a.length > 4 ? a[4] : "world"), num(a[1]), num(a[2]), num(a[3]));
			return;
		case "hurt":
			Entity target = a.length > 3 ? frameOrEntityAt(server.getWorld("world").getBlockAt(num(a[1]), num(a[2]), num(a[3]))) : p;
			if (target == null) {
				server.print("Nothing to hurt there.");
				return;
			}
			String cause = a[a.length - 1];
			Event hurt = cause.equals("block") ? new EntityDamageByBlockEvent(target) : new EntityDamageByEntityEvent(target);
			// Only the event is raised: cancelled or not, no damage is dealt, unlike Bukkit, where
			// an uncancelled damage event hurts the entity.
			server.print("hurt " + (pm.callEvent(hurt).isCancelled() ? "cancelled" : "done"));
			return;
		case "cmdblock":
			server.dispatchCommand(new BlockCommandSender() {
				public void sendMessage(String message) {
					server.print("[@] " + message);
				}
			}, line.substring(a[0].length()).trim());
			return;
		case "money":
			Vault vault = (Vault) pm.getPlugin("Vault");
			if (a.length > 2) vault.setBalance(a[1], Double.parseDouble(a[2]));
			server.print(a[1] + (vault.hasAccount(a[1]) ? " has " + vault.getBalance(a[1]) : " has no account"));
			return;
		default:
		}
		if (!Arrays.asList("quit", "move", "perm", "say", "click", "break", "place", "pickup", "inv").contains(a[0])) {
			server.dispatchCommand(server.getConsoleSender(), line);
			return;
		}
		if (p == null) {
			server.print("No player named " + (a.length > 1 ? a[1] : "") + " is online.");
			return;
		}
		playerLine(p, line, a);
	}

	private void playerLine(Player p, String line, String[] a) {
		PluginManager pm = server.getPluginManager();
		Block block = a[0].equals("click") || a[0].equals("break") ? p.getWorld().getBlockAt(num(a[a.length - 3]), num(a[a.length - 2]), num(a[a.length - 1])) : null;
		switch (a[0]) {
		case "quit":
			server.quit(p);
			return;
		case "move":
			World world = a.length > 6 ? server.createWorld(a[6]) : p.getWorld();
			p.teleport(new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), a.length > 5 ? Float.parseFloat(a[5]) : 0));
			return;
		case "perm":
			for (int i = 2; i < a.length; i++) p.setPermission(a[i].replaceFirst("^-", ""), !a[i].startsWith("-"));
			return;
		case "say":
			p.chat(line.substring(line.indexOf(a[1]) + a[1].length()).trim());
			return;
		case "click":
			ItemFrame frame = a[2].equals("right") ? frameAt(block) : null;
			if (frame != null) pm.callEvent(new PlayerInteractEntityEvent(p, frame));
			else pm.callEvent(new PlayerInteractEvent(p, a[2].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block));
			return;
		case "break":
			ItemFrame hanging = frameAt(block);
			boolean cancelled = pm.callEvent(hanging != null ? new HangingBreakEvent(hanging) : new BlockBreakEvent(block)).isCancelled();
			if (!cancelled && hanging != null) hanging.remove();
			else if (!cancelled) block.setTypeId(0);
			server.print("break " + (cancelled ? "cancelled" : "done"));
			return;
		case "place":
			block = p.getWorld().getBlockAt(num(a[2]), num(a[3]), num(a[4]));
			boolean frameWanted = a[5].equals("frame");
			cancelled = pm.callEvent(frameWanted ? new HangingPlaceEvent(block) : new BlockPlaceEvent(block)).isCancelled();
			if (!cancelled && frameWanted) p.getWorld().spawn(block.getLocation(), ItemFrame.class);
			else if (!cancelled) {
				String[] id = a[5].split(":");
				block.setTypeId(num(id[0]));
				block.setData((byte) (id.length > 1 ? num(id[1]) : 0));
			}
			server.print("place " + (cancelled ? "cancelled" : "done"));
			return;
		case "pickup":
			// The event is built from the player alone and nothing is added to the inventory,
			// whereas on a Bukkit server an uncancelled pickup moves the item into it.
			server.print("pickup " + (pm.callEvent(new PlayerPickupItemEvent(p)).isCancelled() ? "cancelled" : "done"));
			return;
		default: // inv
			server.print(p.getName() + ": " + p.getGameMode() + ", at " + p.getLocation());
			ItemStack[] items = p.getInventory().getContents();
			for (int i = 0; i < items.length; i++) if (items[i] != null) server.print("  slot " + i + ": " + items[i]);
			items = p.getInventory().getArmorContents();
			for (int i = 0; i < items.length; i++) if (items[i] != null) server.print("  armour " + i + ": " + items[i]);
		}
	}

	private void printBlock(World world, int x, int y, int z) {
		Block b = world.getBlockAt(x, y, z);
		String s = "block " + x + " " + y + " " + z + ": " + b.getTypeId() + ":" + b.getData();
		if (b.getTypeId() == 63 || b.getTypeId() == 68) s += " sign " + Arrays.toString(world.getSignLines(x, y, z));
		ItemFrame frame = frameAt(b);
		if (frame != null) s += " frame holding " + frame.getItem();
		server.print(s);
	}

	private ItemFrame frameAt(Block b) {
		Entity e = frameOrEntityAt(b);
		return e instanceof ItemFrame ? (ItemFrame) e : null;
	}

	/** The item frame hanging in that block, else any other entity there, or null. */
	private Entity frameOrEntityAt(Block b) {
		Entity found = null;
		for (Entity e : b.getWorld().getEntities()) {
			Location l = e.getLocation();
			if (l.getBlockX() == b.getX() && l.getBlockY() == b.getY() && l.getBlockZ() == b.getZ()) {
				if (e instanceof ItemFrame) return e;
				found = e;
			}
		}
		return found;
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}
}
