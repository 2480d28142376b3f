// Stand-in for the Bukkit API's BlockCommandSender: a command block running a command.
package org.bukkit.command;

public interface BlockCommandSender extends CommandSender {
}
