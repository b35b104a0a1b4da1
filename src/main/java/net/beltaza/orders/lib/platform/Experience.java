package net.beltaza.orders.lib.platform;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Erfahrungspunkte geben - an der Mending-API gepruft, nicht an der
 * Server-Version. Wo es {@code giveExp(int, boolean)} (das Mending-Flag) gibt,
 * wird es benutzt, sonst das schlichte {@code giveExp(int)}.
 */
public final class Experience {

    private Experience() {}

    /** Null, solange die Strecke kein mending kennt - der Wert haelt das fest. */
    private static volatile Method mitMending = sucheMitMending();

    /**
     * Runs once at class load. If the two-argument overload is missing, the field stays null for
     * good.
     */
    private static Method sucheMitMending() {
        try {
            return Player.class.getMethod("giveExp", int.class, boolean.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Hat sich diese Strecke fuer {@code giveExp(int, boolean)} entschieden? */
    public static boolean mending() {
        return mitMending != null;
    }

    /**
     * Auf mendenden Strecken mit Flag geben, sonst der normale Aufruf. Eine
     * fehlgeschlagene Reflexion schaltet dauerhaft auf den normalen Aufruf um.
     */
    public static void gib(Player spieler, int xp) {
        // A null player or zero or negative xp gives nothing, so neither giveExp variant is ever
        // called with such a value.
        if (spieler == null || xp <= 0) {
            return;
        }
        // Read the volatile field once, so the null check and the invoke use the same Method even
        // if another thread clears the field in between.
        Method m = mitMending;
        if (m != null) {
            try {
                m.invoke(spieler, xp, true);
                return;
            } catch (ReflectiveOperationException ignoriert) {
                // Die Strecke hat sich anders entschieden als die Schreibweise
                // verriet - ab jetzt den sicheren Weg.
                mitMending = null;
            }
        }
        // Reached when the flag overload never existed or has just failed.
        spieler.giveExp(xp);
    }
}
