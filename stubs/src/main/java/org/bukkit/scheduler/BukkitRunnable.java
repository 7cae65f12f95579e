// Stand-in for the Bukkit server API, not part of the plug-in: a task run on the server's 50 ms ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private static final long TICK_MILLIS = 50;
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    // Runs after delay ticks, then every period ticks, until cancel().
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().startTask(new Thread(() -> {
            try {
                Thread.sleep(delay * TICK_MILLIS);
                while (!cancelled) {
                    run();
                    Thread.sleep(period * TICK_MILLIS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        return this;
    }
}
