// The stand-in server's tick scheduler behind org.bukkit.scheduler.BukkitScheduler (host stand-in, see README).
package standin;

import java.util.*;
import java.util.logging.Level;

import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

/** Nothing runs until {@link #tick(int)}; async tasks run on the next tick too, on the ticking thread. */
public final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private int ids;
    private long now;

    StandInScheduler(StandInServer server) { this.server = server; }

    private final class Task implements BukkitTask {
        final int id = ++ids;
        final Plugin owner;
        final Runnable body;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            next = now + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
    }

    /** A period of 0 repeats every tick and a negative one does not repeat, as in Bukkit. */
    private synchronized Task add(Plugin plugin, Runnable body, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, delay, period == 0 ? 1 : period);
        tasks.add(t);
        return t;
    }

    /** Runs {@code n} ticks; each runs the tasks then due, in the order they were scheduled. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                now++;
                tasks.removeIf(t -> t.cancelled);
                for (Task t : tasks) if (t.next <= now) due.add(t);
            }
            for (Task t : due) {
                if (t.cancelled) continue;
                if (t.period > 0) t.next = now + t.period;
                else t.cancelled = true;
                try {
                    t.body.run();
                } catch (Throwable ex) {
                    server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName()
                            + " generated an exception", ex);
                }
            }
        }
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1); }
    @Override public synchronized void cancelTasks(Plugin plugin) { for (Task t : tasks) if (t.owner == plugin) t.cancel(); }
}
