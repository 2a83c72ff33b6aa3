// Stand-in for the Paper server's org.bukkit.scheduler.BukkitScheduler: tasks run only as ticks
// pass, in the order they fall due; a cancelled task stops.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Paper's scheduler is an interface run by the server's own ticks and has no tick method; here
 * nothing runs until the host calls tick.
 */
public class BukkitScheduler {
    private static final class Task {
        final BukkitRunnable runnable;
        final long period;
        final long order;
        long nextTick;

        Task(BukkitRunnable runnable, long nextTick, long period, long order) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
            this.order = order;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long scheduled;

    void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(1, delay), period, scheduled++));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.runnable.getPlugin() == plugin).forEach(task -> task.runnable.cancel());
        tasks.removeIf(task -> task.runnable.isCancelled());
    }

    /** Lets one tick pass, running every task that falls due in it. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream()
                .filter(task -> task.nextTick <= currentTick && !task.runnable.isCancelled())
                .sorted(Comparator.comparingLong((Task task) -> task.nextTick).thenComparingLong(task -> task.order))
                .toList();
        for (Task task : due) {
            if (task.runnable.isCancelled()) {
                continue;
            }
            task.runnable.run();
            if (task.period > 0) {
                task.nextTick = currentTick + task.period;
            } else {
                task.runnable.cancel();
            }
        }
        tasks.removeIf(task -> task.runnable.isCancelled());
    }
}
