package net.beltaza.orders.lib.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Speichert in YAML-Dateien unter {@code data/<ns>.yml}, aufgebaut als {@code {key: {feld: wert}}}.
 *
 * <p>Als Pfad-Trennzeichen dient das NUL-Zeichen, damit Punkte in Schluesseln nicht als
 * Verschachtelung gelesen werden - ein Schluessel bleibt EIN Schluessel.
 */
public final class YamlStorage implements Storage {

    private static final char TRENNER = '\u0000'; // trennt Schluessel und Feld im YAML-Pfad

    private final File ordner;
    /** Bereich -> Schluessel -> Feld -> Wert, je Bereich erst beim ersten Zugriff geladen. */
    private final Map<String, Map<String, Map<String, String>>> daten = new ConcurrentHashMap<>();
    private final Map<String, Boolean> schmutzig = new ConcurrentHashMap<>();
    /** Bereiche, deren Datei beim Laden nicht lesbar war - diese Dateien werden nie geschrieben. */
    private final Map<String, Boolean> unlesbar = new ConcurrentHashMap<>();

    public YamlStorage(File ordner) {
        this.ordner = ordner;
        if (!ordner.exists() && !ordner.mkdirs())
            throw new IllegalStateException("Ordner nicht anlegbar: " + ordner);
    }

    private Map<String, Map<String, String>> lade(String ns) {
        return daten.computeIfAbsent(ns, n -> {
            Map<String, Map<String, String>> ausgabe = new ConcurrentHashMap<>();
            File datei = new File(ordner, n + ".yml");
            if (!datei.exists()) return ausgabe;

            YamlConfiguration y = new YamlConfiguration();
            y.options().pathSeparator(TRENNER); // Schluessel bleibt EIN Schluessel - siehe Klassendoku
            try {
                y.load(datei);
            } catch (IOException | InvalidConfigurationException e) {
                // Als unlesbar merken, damit flush die Datei mit den alten Daten nicht ueberschreibt.
                unlesbar.put(n, Boolean.TRUE);
                Bukkit.getLogger().severe("[SK] " + datei.getName() + " could not be read - this file will NOT be overwritten. "
                        + "Your data is still in it: " + e);
                return ausgabe;
            }

            for (String key : y.getKeys(false)) {
                ConfigurationSection a = y.getConfigurationSection(key);
                if (a == null) continue;
                Map<String, String> felder = new ConcurrentHashMap<>();
                for (String k : a.getKeys(false)) {
                    String wert = a.getString(k);
                    if (wert != null) felder.put(k, wert); // alles als String
                }
                ausgabe.put(key, felder);
            }
            return ausgabe;
        });
    }

    @Override
    public Map<String, String> read(String ns, String key) {
        Map<String, String> felder = lade(ns).get(key);
        return felder == null ? new LinkedHashMap<>() : new LinkedHashMap<>(felder); // Kopie, nicht der Bestand selbst
    }

    @Override
    public void write(String ns, String key, Map<String, String> fields) {
        lade(ns).put(key, new ConcurrentHashMap<>(fields));
        schmutzig.put(ns, Boolean.TRUE);
    }

    @Override
    public void delete(String ns, String key) {
        if (lade(ns).remove(key) != null) schmutzig.put(ns, Boolean.TRUE);
    }

    @Override
    public Map<String, Map<String, String>> readAll(String ns) {
        Map<String, Map<String, String>> ausgabe = new LinkedHashMap<>();
        lade(ns).forEach((k, f) -> ausgabe.put(k, new LinkedHashMap<>(f))); // Kopie - darf veraendert werden
        return ausgabe;
    }

    @Override
    public void flush() {
        for (var e : daten.entrySet()) {
            // Eine beim Laden unlesbare Datei ist tabu, sonst gingen ihre Daten verloren.
            if (Boolean.TRUE.equals(unlesbar.get(e.getKey()))) continue;
            // Cleared before the snapshot, so a change made while it is saved stays dirty.
            if (!schmutzig.replace(e.getKey(), Boolean.TRUE, Boolean.FALSE)) continue;

            // Den ganzen Bereich in eine frische Konfiguration geben.
            YamlConfiguration y = new YamlConfiguration();
            y.options().pathSeparator(TRENNER);
            e.getValue().forEach((key, felder) ->
                    felder.forEach((feld, wert) -> y.set(key + TRENNER + feld, wert)));

            File ziel = new File(ordner, e.getKey() + ".yml");
            File tmp = new File(ordner, e.getKey() + ".yml.tmp");
            // Erst in die Tmp-Datei schreiben, dann als Ganzes umbenennen. Eine halbfertige Datei bleibt so
            // hoechstens als .tmp liegen.
            try {
                y.save(tmp);
                try {
                    Files.move(tmp.toPath(), ziel.toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ne) {
                    Files.move(tmp.toPath(), ziel.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException ex) {
                schmutzig.put(e.getKey(), Boolean.TRUE);
                throw new IllegalStateException("Schreiben fehlgeschlagen: " + ziel, ex);
            }
        }
    }

    @Override
    public void close() { flush(); }
}
