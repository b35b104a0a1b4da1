package net.beltaza.orders.lib.text;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bruecke zu PlaceholderAPI fuer Texte, die in Menues angezeigt werden.
 */
public final class Placeholders {

    private Placeholders() {
    }

    /** Der Schalter in der Kern-Config. */
    private static final String PFAD = "menus.placeholderapi";

    /** Wessen Menue gerade gebaut wird. */
    private static final ThreadLocal<Player> BETRACHTER = new ThreadLocal<>();

    /** Der Schalter, wobei {@code null} "noch ungelesen" heisst. */
    private static volatile Boolean konfiguriert;

    /** Zwischengespeicherte Entscheidung, wobei {@code null} "noch nicht entschieden" heisst. */
    private static volatile Boolean aktiv;

    /** Ein einziger Fehler reicht, danach bleiben Texte unveraendert. */
    private static volatile boolean gescheitert;

    /**
     * Liest den Schalter aus einer bereits geladenen Konfiguration; ohne
     * Sektion gilt er als eingeschaltet.
     */
    public static void load(ConfigurationSection kernSektion) {
        // Clearing aktiv makes the next aktiv() decide again with the new switch. gescheitert is
        // not reset, so after one failure texts stay unresolved even after a reload.
        konfiguriert = kernSektion == null ? true : kernSektion.getBoolean(PFAD, true);
        aktiv = null;
    }

    /** Ob PlaceholderAPI verwendet wird. */
    public static boolean aktiv() {
        // The volatile field is read once. Two threads may both decide at the first call, and the
        // last write wins.
        Boolean a = aktiv;
        if (a == null) {
            a = entscheide();
            aktiv = a;
        }
        return a;
    }

    private static boolean entscheide() {
        if (gescheitert) return false;
        Boolean s = konfiguriert;
        if (s == null) {
            // Ohne vorheriges load() wird die config.yml des eigenen Plugins gelesen.
            s = ausEigenerDatei();
            konfiguriert = s;
        }
        if (!s) return false;
        // Whether the plugin is present is checked only here. The result stays cached until load()
        // clears it.
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    private static boolean ausEigenerDatei() {
        try {
            Plugin dieses = JavaPlugin.getProvidingPlugin(Placeholders.class);
            File datei = new File(dieses.getDataFolder(), "config.yml");
            // A missing file counts as switched on, just like a missing key in an existing file.
            return !datei.isFile() || YamlConfiguration.loadConfiguration(datei).getBoolean(PFAD, true);
        } catch (RuntimeException | LinkageError ignoriert) {
            // Im Zweifel eingeschaltet.
            return true;
        }
    }

    /**
     * Fuehrt den Bau eines Menues fuer einen Betrachter aus, damit
     * {@link #imMenue(String)} dessen Platzhalter aufloesen kann.
     */
    public static void zeichneFuer(Player viewer, Runnable aufbau) {
        Player frueher = BETRACHTER.get();
        BETRACHTER.set(viewer);
        try {
            aufbau.run();
        } finally {
            // Nicht einfach remove(): bei verschachtelten Aufrufen muss der
            // aeussere Betrachter erhalten bleiben.
            if (frueher == null) BETRACHTER.remove();
            else BETRACHTER.set(frueher);
        }
    }

    /**
     * Loest einen Menuetext fuer den aktuellen Betrachter auf. Ohne
     * Betrachter bleibt der Text unveraendert.
     */
    public static String imMenue(String quelle) {
        if (quelle == null) return null;
        // Texts without '%' return before aktiv(), so they never trigger the first decision or the
        // file read.
        if (quelle.indexOf('%') < 0 || !aktiv()) return quelle;
        Player spieler = BETRACHTER.get();
        return spieler == null ? quelle : loese(spieler, quelle);
    }

    public static List<String> imMenue(List<String> zeilen) {
        if (zeilen == null || zeilen.isEmpty() || !aktiv()) return zeilen;
        List<String> ergebnis = null;
        for (int i = 0; i < zeilen.size(); i++) {
            String zeile = zeilen.get(i);
            String geloest = imMenue(zeile);
            // This compares references. Unchanged lines come back as the same instance, so the
            // original list is returned when no line changed. Callers therefore cannot rely on
            // getting a copy.
            if (geloest != zeile) {
                // Erst bei der ersten Aenderung eine Kopie anlegen.
                if (ergebnis == null) ergebnis = new ArrayList<>(zeilen);
                ergebnis.set(i, geloest);
            }
        }
        return ergebnis == null ? zeilen : ergebnis;
    }

    /** Loest die Platzhalter eines Textes fuer den angegebenen Spieler auf. */
    public static String apply(Player spieler, String quelle) {
        if (quelle == null) return null;
        // Ohne Platzhalterzeichen gibt es nichts zu tun.
        if (quelle.indexOf('%') < 0 || !aktiv()) return quelle;
        return loese(spieler, quelle);
    }

    private static String loese(Player spieler, String quelle) {
        try {
            return PapiBridge.apply(spieler, quelle);
        } catch (LinkageError | RuntimeException e) {
            // Setting aktiv to false stops later calls before they reach PlaceholderAPI. If load()
            // clears it, entscheide() still returns false because of gescheitert.
            gescheitert = true;
            aktiv = false;
            Bukkit.getLogger().warning("[SK] PlaceholderAPI hat beim Aufloesen von Menuetext abgebrochen ("
                    + e + ") - fremde Platzhalter bleiben ab jetzt stehen. "
                    + "Mit " + PFAD + ": false in der config.yml des Kerns laesst sich die Bruecke dauerhaft abschalten.");
            return quelle;
        }
    }
}
