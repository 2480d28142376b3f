// Stand-in for the Bukkit API's OfflinePlayer: a name, and the player while online.
package org.bukkit;

import org.bukkit.entity.Player;

public class OfflinePlayer {
	private final Player player;

	public OfflinePlayer(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
