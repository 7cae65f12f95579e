// Stand-in for the Bukkit server API, not part of the plug-in: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
}
