// Stand-in for the Bukkit server API: runs repeating tasks on the server's tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    /** A task first run at tick start, then every period ticks. */
    public record Task(JavaPlugin plugin, Runnable runnable, long start, long period) {
    }

    public final List<Task> tasks = new ArrayList<>();
    private long tick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + delay, period));
        return tasks.size();
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    /** Advances one tick and runs the tasks due on it. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (tick >= task.start() && (tick - task.start()) % task.period() == 0 && tasks.contains(task)) {
                task.runnable().run();
            }
        }
    }
}
