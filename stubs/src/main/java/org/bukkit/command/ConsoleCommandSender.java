// Stand-in for the Bukkit API's ConsoleCommandSender: messages go to the stand-in server's output.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String message) {
		server.print(message);
	}
}
