// Stand-in for the Bukkit API's Player: name, game mode, inventory and granted permissions.
// Messages are printed with the player's name; chat runs "/" lines as the player's commands.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private GameMode gameMode = GameMode.SURVIVAL;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<String> permissions = new HashSet<String>();

	public Player(Server server, String name, Location location) {
		super(location, EntityType.PLAYER);
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	/**
	 * Only permissions granted through setPermission count here, while Bukkit also applies
	 * defaults, such as those given to operators.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void setPermission(String permission, boolean granted) {
		if (granted) permissions.add(permission);
		else permissions.remove(permission);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Does nothing in this stub, while Bukkit resends the inventory to the client.
	 */
	public void updateInventory() {
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public void chat(String message) {
		if (message.startsWith("/")) {
			server.dispatchCommand(this, message.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = server.getPluginManager().callEvent(new AsyncPlayerChatEvent(this, message));
		if (!event.isCancelled()) server.print("<" + name + "> " + message);
	}
}
