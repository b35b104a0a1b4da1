package net.beltaza.orders.lib.platform;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Teleports that work in Folia as well as on Bukkit.
 *
 * <p>Where {@code teleportAsync} exists it is used; otherwise the plain
 * synchronous {@code teleport} is called.</p>
 */
public final class Teleports {

    private Teleports() {}

    /** {@code Entity.teleportAsync} where it exists; null where it does not. */
    private static final Method ASYNC = sucheAsync();

    /**
     * Runs once at class init. The result decides the path for every later teleport.
     */
    private static Method sucheAsync() {
        // Looked up by reflection so the plugin also loads on servers without it.
        try {
            return Entity.class.getMethod("teleportAsync", Location.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Whether this server can teleport asynchronously at all. */
    public static boolean async() {
        return ASYNC != null;
    }

    /**
     * Teleports {@code spieler} to {@code ziel} and reports when it has landed
     * (or definitely not). Works on Bukkit and Folia.
     *
     * <p>With {@code teleportAsync} the callback runs when the returned future
     * completes - in general <em>not</em> on the thread that called this.
     * Whatever is done with that belongs on the scheduler.</p>
     *
     * <p>{@code fertig} may be null.</p>
     */
    public static void nach(Plugin plugin, Entity spieler, Location ziel,
            Consumer<Boolean> fertig) {
        // A null entity or target reports false without attempting a teleport.
        if (spieler == null || ziel == null) {
            melde(fertig, false);
            return;
        }
        if (ASYNC == null) {
            // No async variant: teleport synchronously.
            boolean ok = spieler.teleport(ziel);
            melde(fertig, ok);
            return;
        }
        try {
            // If teleportAsync itself throws, invoke wraps the exception in
            // InvocationTargetException. That also lands in the synchronous fallback.
            Object zukunft = ASYNC.invoke(spieler, ziel);
            if (zukunft instanceof CompletableFuture<?> c) {
                // A null result or an exceptional completion counts as false.
                c.whenComplete((ok, fehler) -> melde(fertig, fehler == null && Boolean.TRUE.equals(ok)));
            } else {
                // Kein Future: als erfolgreich melden.
                melde(fertig, true);
            }
        } catch (ReflectiveOperationException e) {
            // Fall back to the synchronous teleport.
            plugin.getLogger().warning("teleportAsync nicht aufrufbar ("
                    + e + ") - es wird synchron teleportiert.");
            try {
                melde(fertig, spieler.teleport(ziel));
            } catch (RuntimeException e2) {
                plugin.getLogger().warning("Teleport fehlgeschlagen: " + e2);
                melde(fertig, false);
            }
        }
    }

    /**
     * A null callback turns every report into a no-op.
     */
    private static void melde(Consumer<Boolean> fertig, boolean ok) {
        if (fertig != null) {
            fertig.accept(ok);
        }
    }
}
