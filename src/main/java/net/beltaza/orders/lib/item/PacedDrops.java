package net.beltaza.orders.lib.item;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.beltaza.orders.lib.platform.Scheduler;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Legt Items gestaffelt ab - nicht alle im selben Tick.
 *
 * <p>Ein Tick holt hoechstens {@code proTick} Eintraege aus der Schlange. Passt ein Stapel in einen Tick
 * und ist die Schlange leer, geht er direkt durch, ohne dass ein Timer gestartet wird.</p>
 */
public final class PacedDrops {

    /** Abstand unter Augenhoehe, von dem aus geworfen wird. */
    private static final double WURF_UNTER_AUGEN = 0.3;

    /** Grundgeschwindigkeit des Wurfes in Blickrichtung. */
    private static final double WURF_TEMPO = 0.3;

    /** Auftrieb des Wurfes in Bloecken/Tick. */
    private static final double WURF_AUFTRIEB = 0.1;

    /** Ticks, bevor ein geworfenes Item aufgehoben werden kann. */
    private static final int WURF_SPERRE_TICKS = 40;

    private final Plugin plugin;

    /** Synchronisiert, weil Timer und Aufrufer gemeinsam darauf zugreifen. */
    private final Deque<Eintrag> schlange = new ArrayDeque<>();

    private int proTick;
    /**
     * Non-null exactly while the timer runs, and only changed under the lock on schlange.
     */
    private Scheduler.Task aufgabe;

    /**
     * @param plugin Besitzer des Tick-Timers
     * @param proTick Items pro Tick, mindestens 1
     */
    public PacedDrops(Plugin plugin, int proTick) {
        this.plugin = plugin;
        this.proTick = Math.max(1, proTick);
    }

    /** Setzt die Items pro Tick, mindestens 1. Wirkt ab dem naechsten Tick. */
    public void proTick(int proTick) {
        this.proTick = Math.max(1, proTick);
    }

    /**
     * Laesst die Items an {@code wo} natuerlich fallen, ohne Werfer.
     *
     * @param wo Ort, an dem die Items fallen
     * @param stapel die abzulegenden Items
     */
    public void drop(Location wo, List<ItemStack> stapel) {
        // An empty list or a location without a world is ignored.
        if (wo == null || wo.getWorld() == null || stapel.isEmpty()) return;
        einreihen(wo, stapel, null);
    }

    /**
     * Wirft die Items knapp unter Augenhoehe des Spielers in seine Blickrichtung.
     */
    public void throwFrom(Player spieler, List<ItemStack> stapel) {
        if (spieler == null || stapel.isEmpty()) return;
        // The eye location keeps the player's pitch and yaw, which wirf uses as the throw
        // direction.
        Location wo = spieler.getEyeLocation().subtract(0, WURF_UNTER_AUGEN, 0);
        if (wo.getWorld() == null) return;
        einreihen(wo, stapel, spieler.getUniqueId());
    }

    private void einreihen(Location wo, List<ItemStack> stapel, UUID werfer) {
        synchronized (schlange) {
            // Passt alles in einen Tick und die Schlange ist leer? Direkt legen, nichts aufschieben.
            if (stapel.size() <= proTick && schlange.isEmpty()) {
                for (ItemStack item : stapel) {
                    lege(new Eintrag(wo, item, werfer));
                }
                return;
            }
            for (ItemStack item : stapel) {
                schlange.add(new Eintrag(wo, item, werfer));
            }
            starte();
        }
    }

    /** Tickt nur, solange es was zu tun gibt - kein dauerlaufender Timer. */
    private void starte() {
        if (aufgabe != null) return;
        // The first batch comes one tick after queuing, then one batch every tick.
        aufgabe = Scheduler.timer(plugin, () -> {
            synchronized (schlange) {
                for (int i = 0; i < proTick && !schlange.isEmpty(); i++) {
                    lege(schlange.poll());
                }
                // The timer cancels itself once the queue is empty; the next queued batch starts a
                // new one.
                if (schlange.isEmpty()) stoppe();
            }
        }, 1L, 1L);
    }

    /**
     * Legt den Eintrag auf dem fuer den Ort zustaendigen Thread ab. Ist der Chunk dort nicht geladen,
     * wird der Eintrag verworfen.
     */
    private void lege(Eintrag e) {
        if (e.wo().getWorld() == null) return;
        Scheduler.atLocation(plugin, e.wo(), () -> {
            World welt = e.wo().getWorld();
            // Shifting by 4 turns a block into a chunk coordinate and floors negatives, so x -17
            // is chunk -2. The item is lost if that chunk is unloaded.
            if (welt == null || !welt.isChunkLoaded(e.wo().getBlockX() >> 4, e.wo().getBlockZ() >> 4)) {
                return;
            }
            aufDenBoden(e);
        });
    }

    private static void aufDenBoden(Eintrag e) {
        if (e.werfer() == null) {
            e.wo().getWorld().dropItemNaturally(e.wo(), e.stapel());
        } else {
            wirf(e.wo(), e.stapel(), e.werfer());
        }
    }

    /**
     * Wirft in Blickrichtung mit leichter Streuung. Geschwindigkeit, Aufhebesperre und Werfer werden
     * ueber den Consumer gesetzt, bevor das Item erscheint.
     */
    private static void wirf(Location wo, ItemStack stapel, UUID werfer) {
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        double pitch = Math.toRadians(wo.getPitch());
        double yaw = Math.toRadians(wo.getYaw());
        double senkrecht = Math.sin(pitch);
        double waagrecht = Math.cos(pitch);
        double streu = rand.nextDouble() * Math.PI * 2;
        double breite = 0.02 * rand.nextDouble();
        // With yaw 0 and pitch 0 the throw goes +0.3 along z, with lift 0.1 ± 0.1 and up to 0.02
        // of sideways scatter. Looking straight down gives y = -0.3 + 0.1 = -0.2.
        Vector richtung = new Vector(
                -Math.sin(yaw) * waagrecht * WURF_TEMPO + Math.cos(streu) * breite,
                -senkrecht * WURF_TEMPO + WURF_AUFTRIEB + (rand.nextDouble() - rand.nextDouble()) * 0.1,
                Math.cos(yaw) * waagrecht * WURF_TEMPO + Math.sin(streu) * breite
        );
        wo.getWorld().dropItem(wo, stapel, item -> {
            item.setVelocity(richtung);
            // 40 ticks is two seconds at 20 ticks per second.
            item.setPickupDelay(WURF_SPERRE_TICKS);
            item.setThrower(werfer);
        });
    }

    /** Stoppt den Timer und legt alles, was noch in der Schlange ist, sofort ab. */
    public void flush() {
        synchronized (schlange) {
            stoppe();
            while (!schlange.isEmpty()) {
                Eintrag e = schlange.poll();
                // Unlike lege, this drops on the calling thread without a chunk check. Entries
                // whose world is gone are discarded.
                if (e.wo().getWorld() != null) aufDenBoden(e);
            }
        }
    }

    private void stoppe() {
        if (aufgabe != null) {
            aufgabe.cancel();
            aufgabe = null;
        }
    }

    private record Eintrag(Location wo, ItemStack stapel, UUID werfer) {
    }
}
