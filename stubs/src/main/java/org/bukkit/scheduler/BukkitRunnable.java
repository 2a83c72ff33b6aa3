// Stand-in for the Paper server's org.bukkit.scheduler.BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private Plugin plugin;
    private boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        schedule(plugin, delay, period);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        schedule(plugin, delay, -1);
    }

    private void schedule(Plugin plugin, long delay, long period) {
        this.plugin = plugin;
        Bukkit.getServer().getScheduler().schedule(this, delay, period);
    }

    /**
     * Only sets a flag the scheduler checks; Paper cancels the task through the scheduler.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    Plugin getPlugin() {
        return plugin;
    }
}
