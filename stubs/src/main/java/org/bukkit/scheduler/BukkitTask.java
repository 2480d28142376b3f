// Stand-in for the Bukkit API's BukkitTask, the handle of a scheduled task.
package org.bukkit.scheduler;

/**
 * No task id, owner or cancel here, unlike Bukkit's BukkitTask.
 */
public class BukkitTask {
}
