package net.beltaza.orders.lib.platform;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduler fuer Bukkit und Folia.
 *
 * <p>Ohne Folia laeuft alles ueber den Bukkit-Scheduler auf dem Hauptthread,
 * mit Folia ueber dessen Scheduler, die per Reflexion angesprochen werden.</p>
 *
 * <p>Aufgaben an Entities und Locations muessen in Folia in genau der
 * zustaendigen Region landen. Also nirgends ein nacktes {@code runTask}, wo
 * es um ein konkretes Objekt geht.</p>
 */
public final class Scheduler {

    private Scheduler() {}

    /**
     * Folia is detected by this class being present. The check runs once at class init and never
     * changes afterwards.
     */
    private static final boolean FOLIA = sucheKlasse(
            "io.papermc.paper.threadedregions.RegionizedServer");

    private static boolean sucheKlasse(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean folia() {
        return FOLIA;
    }

    /**
     * Eine abbrechbare Aufgabe, egal welcher Kern dahinter steckt.
     */
    public interface Task {
        void cancel();
    }

    /** Bald, im globalen Strang - nichts an, das zu einer Welt gehoert. */
    public static void global(Plugin plugin, Runnable aufgabe) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, aufgabe);
            return;
        }
        // The task handle that run returns is discarded, so this task cannot be cancelled.
        rufe(globalScheduler(), "run",
                new Class[] { Plugin.class, Consumer.class },
                plugin, huelle(aufgabe));
    }

    /** Einmal, nach {@code delayTicks} - im globalen Strang. */
    public static Task later(Plugin plugin, Runnable aufgabe, long delayTicks) {
        // Clamped to at least one tick, so both backends get the same lower bound: 0 or -5 becomes
        // 1.
        long delay = Math.max(1L, delayTicks);
        if (!FOLIA) {
            return huelle(Bukkit.getScheduler().runTaskLater(plugin, aufgabe, delay));
        }
        // The returned Folia task object is wrapped only so cancel() can reach it later through
        // reflection.
        Object task = rufe(globalScheduler(), "runDelayed",
                new Class[] { Plugin.class, Consumer.class, long.class },
                plugin, huelle(aufgabe), delay);
        return foliaTask(task);
    }

    /** Wiederholt, im globalen Strang. */
    public static Task timer(Plugin plugin, Runnable aufgabe, long delayTicks, long periodTicks) {
        long delay = Math.max(1L, delayTicks);
        // The period is clamped the same way, so a zero period can never cause a tick-by-tick
        // spin.
        long period = Math.max(1L, periodTicks);
        if (!FOLIA) {
            return huelle(Bukkit.getScheduler().runTaskTimer(plugin, aufgabe, delay, period));
        }
        Object task = rufe(globalScheduler(), "runAtFixedRate",
                new Class[] { Plugin.class, Consumer.class, long.class, long.class },
                plugin, huelle(aufgabe), delay, period);
        return foliaTask(task);
    }

    /**
     * Nebenher, abseits der Welt-Stränge. Keine Welt wird angefasst; wer das
     * anders meint, gehoert in {@link #atLocation} oder {@link #atEntity}.
     */
    public static void async(Plugin plugin, Runnable aufgabe) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, aufgabe);
            return;
        }
        rufe(asyncScheduler(), "runNow",
                new Class[] { Plugin.class, Consumer.class },
                plugin, huelle(aufgabe));
    }

    /**
     * Im Strang des Entities. Unter Folia ist das der einzige erlaubte Weg ans
     * Entity - und auch unter Bukkit waere der schlichte Hauptthread der
     * richtige, also geht alles hier durch.
     */
    public static void atEntity(Plugin plugin, Entity entity, Runnable aufgabe) {
        // Without Folia the main thread owns every entity, so a plain runTask is enough.
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, aufgabe);
            return;
        }
        try {
            // The entity's own scheduler is fetched through reflection. Any reflective failure
            // surfaces to the caller as an IllegalStateException.
            Object sched = entity.getClass().getMethod("getScheduler").invoke(entity);
            // run(Plugin, Consumer, Runnable): der letzte Runnable bleibt null.
            sched.getClass().getMethod("run", Plugin.class, Consumer.class, Runnable.class)
                    .invoke(sched, plugin, huelle(aufgabe), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia entity scheduler not reachable", e);
        }
    }

    /** Im Strang der Location - Kiste, Schild, Block-Fassade. */
    public static void atLocation(Plugin plugin, Location location, Runnable aufgabe) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, aufgabe);
            return;
        }
        rufe(regionScheduler(), "run",
                new Class[] { Plugin.class, Location.class, Consumer.class },
                plugin, location, huelle(aufgabe));
    }

    private static Object globalScheduler() {
        return bukkitScheduler("getGlobalRegionScheduler");
    }

    private static Object asyncScheduler() {
        return bukkitScheduler("getAsyncScheduler");
    }

    private static Object regionScheduler() {
        return bukkitScheduler("getRegionScheduler");
    }

    /**
     * These are static getters on Bukkit, so they are invoked with a null receiver. They are
     * looked up again on every call, not cached.
     */
    private static Object bukkitScheduler(String name) {
        try {
            return Bukkit.class.getMethod(name).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia scheduler " + name + " not reachable", e);
        }
    }

    private static Object rufe(Object target, String name,
            Class<?>[] params, Object... args) {
        try {
            // The method is looked up on the runtime class of the target. setAccessible is needed
            // because that implementation class need not be public, and a public method on a
            // non-public class would otherwise throw IllegalAccessException.
            Method m = target.getClass().getMethod(name, params);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia scheduler call " + name + " failed", e);
        }
    }

    /**
     * Overload for Runnable. The Folia schedulers hand the scheduled-task object to a Consumer,
     * and this wrapper drops it.
     */
    private static java.util.function.Consumer<Object> huelle(Runnable aufgabe) {
        // Der Konsument bekommt den Aufgaben-Handle, den die Aufgabe nie braucht.
        return schedTask -> aufgabe.run();
    }

    private static Task huelle(BukkitTask task) {
        return task::cancel;
    }

    /**
     * A null handle yields a Task whose cancel does nothing.
     */
    private static Task foliaTask(Object task) {
        if (task == null) {
            return () -> {
            };
        }
        return () -> {
            try {
                Method m = task.getClass().getMethod("cancel");
                m.setAccessible(true);
                m.invoke(task);
            } catch (ReflectiveOperationException e) {
                // If cancel fails, the failure is only logged and the scheduled task keeps
                // running.
                Bukkit.getLogger().warning("[SK] Folia-Aufgabe liess sich nicht abbrechen: " + e);
            }
        };
    }
}
