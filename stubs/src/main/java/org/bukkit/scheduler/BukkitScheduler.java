// Stand-in for the Bukkit API's BukkitScheduler: a task runs on the server thread, which here is the
// AWT event thread that runs the console lines; a disabled plugin's tasks don't run.
package org.bukkit.scheduler;

import java.awt.EventQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	public BukkitTask runTask(final Plugin plugin, final Runnable task) {
		EventQueue.invokeLater(() -> {
			// A disabled plugin's task is dropped silently, while Bukkit throws when scheduling
			// it.
			if (plugin.isEnabled()) task.run();
		});
		return new BukkitTask();
	}
}
