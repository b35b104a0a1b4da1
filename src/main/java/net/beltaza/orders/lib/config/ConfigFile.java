package net.beltaza.orders.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * One YAML file in the plugin's data folder, by default under lang/<language>/. A missing file is
 * written from the jar and missing keys are added from it. Nothing is written back while the file
 * fails to parse.
 */
public class ConfigFile {

    /**
     * This is the fallback language, the folder translations fall back to, and the text
     * setzeSprache replaces in config.yml. All three must stay in step.
     */
    public static final String DEFAULT_LANGUAGE = "EN";

    /** Die Weiche. Die sagt selbst, wohin alles andere geht. */
    private static final String TOGGLE = "config.yml";

    /** Plugin -> Sprache. Wird einmal gelesen, nicht bei jeder Datei neu. */
    private static final Map<String, String> LANGUAGES = new ConcurrentHashMap<>();

    /** Pro Plugin und Sprachordner einmal gemeldet - nicht pro Datei. */
    private static final Set<String> gewarnt = ConcurrentHashMap.newKeySet();

    private final Plugin plugin;
    private final String path;
    private final String realPath;
    private final File file;
    /** true, sobald eine Datei NICHT gelesen werden konnte.
     *  Dann wird NICHTS zurückgeschrieben und NICHT ergänzt – sonst wäre die
     *  kaputte Datei weg (mit ihren Werten). */
    private boolean kaputt;

    private YamlConfiguration config;

    public ConfigFile(Plugin plugin, String path) {
        this(plugin, path, true);
    }

    private ConfigFile(Plugin plugin, String path, boolean localized) {
        this.plugin   = plugin;
        this.path     = path;
        // Example: language DE and path menus/main.yml give lang/DE/menus/main.yml. The language
        // is fixed when the object is built.
        this.realPath = localized ? "lang/" + language(plugin) + "/" + path : path;
        this.file     = new File(plugin.getDataFolder(), realPath);
    }

    // --------------------------------------------------------
    //  Shared files: ONE file for all languages.
    //
    //  ConfigFile is language-aware: requesting a file returns the version
    //  under lang/<language>/. That is correct for content and wrong for
    //  things that must not exist twice. Those go through this instead:
    //  exactly one copy, no matter which language is active.
    // --------------------------------------------------------
    public static ConfigFile shared(Plugin plugin, String path) {
        // Here realPath equals path, which also makes holeAlteDatei skip the migration.
        return new ConfigFile(plugin, path, false);
    }

    // --------------------------------------------------------
    //  Die Sprache.
    // --------------------------------------------------------
    /**
     * Welche Sprache dieses Plugin nutzt. Eine Zeile in config.yml, für alles.
     *
     * Fehlt der Wert oder ist er leer: EN.
     */
    public static String language(Plugin plugin) {
        // Cached per plugin name and never removed in this class, so a changed language line takes
        // effect only after a restart. The first call may create config.yml as a side effect.
        return LANGUAGES.computeIfAbsent(plugin.getName(), k -> liesSprache(plugin));
    }

    private static String liesSprache(Plugin plugin) {
        File toggle = new File(plugin.getDataFolder(), TOGGLE);

        if (!toggle.exists()) {
            // Vorher in settings.yml. Erst lesen, DANN config.yml anlegen.
            plugin.getDataFolder().mkdirs();
            String alt = alteSprache(plugin);

            if (plugin.getResource(TOGGLE) != null) {
                // Ausgeliefert: die mitgelieferte Fassung nehmen.
                plugin.saveResource(TOGGLE, false);
                // Relies on the written file containing the exact text language: EN. Every
                // occurrence is replaced.
                if (alt != null) setzeSprache(plugin, toggle, alt);
            } else {
                // Dieses Plugin liefert keine config.yml aus: die Standardfassung schreiben.
                schreibeStandardToggle(plugin, toggle);
                if (alt != null) setzeSprache(plugin, toggle, alt);
            }
        }

        String code = YamlConfiguration.loadConfiguration(toggle)
                .getString("language", DEFAULT_LANGUAGE);
        // " de " becomes DE. A missing, blank or unreadable file leaves EN.
        return code == null || code.isBlank() ? DEFAULT_LANGUAGE : code.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Was früher in settings.yml stand. null, wenn dort nichts war oder
     * wenn es schon EN war - dann gibt es nichts zu erhalten.
     */
    private static String alteSprache(Plugin plugin) {
        File old = new File(plugin.getDataFolder(), "settings.yml");
        if (!old.isFile()) return null;
        String code = YamlConfiguration.loadConfiguration(old).getString("language");
        if (code == null || code.isBlank()) return null;
        code = code.trim().toUpperCase(Locale.ROOT);
        // EN ist der Standard und steht ohnehin in der neuen config.yml.
        return code.equals(DEFAULT_LANGUAGE) ? null : code;
    }

    private static void setzeSprache(Plugin plugin, File toggle, String sprache) {
        try {
            String text = Files.readString(toggle.toPath(), StandardCharsets.UTF_8);
            Files.writeString(toggle.toPath(),
                    text.replace("language: " + DEFAULT_LANGUAGE, "language: " + sprache),
                    StandardCharsets.UTF_8);
            plugin.getLogger().info("Carried your old language setting (" + sprache
                    + ") over into config.yml.");
        } catch (IOException e) {
            plugin.getLogger().warning("Could not carry the old language setting over: " + e
                    + " - set language: " + sprache + " in config.yml yourself.");
        }
    }

    /**
     * Die Weiche, wenn das Plugin keine eigene config.yml mitbringt.
     */
    private static void schreibeStandardToggle(Plugin plugin, File toggle) {
        String text =
              "# =====================================================================\n"
            + "#  Language / Sprache\n"
            + "# =====================================================================\n"
            + "#  EN  everything this plugin writes, and every comment in its config\n"
            + "#      files, is English.  ->  lang/EN/\n"
            + "#  DE  alles, was dieses Plugin schreibt, und jeder Kommentar in seinen\n"
            + "#      Konfigurationsdateien ist deutsch.  ->  lang/DE/\n"
            + "#\n"
            + "#  Change this BEFORE you configure anything. Switching later creates\n"
            + "#  the other folder from scratch - your settings do not move across.\n"
            + "#\n"
            + "#  Stelle das um, BEVOR du etwas einrichtest. Ein spaeterer Wechsel legt\n"
            + "#  den anderen Ordner neu an - deine Einstellungen wandern nicht mit.\n"
            + "# =====================================================================\n"
            + "language: " + DEFAULT_LANGUAGE + "\n"
            + "\n"
            + "# =====================================================================\n"
            + "#  Menus / Menues\n"
            + "# =====================================================================\n"
            + "menus:\n"
            + "  #  Hand every menu name, lore line and title to PlaceholderAPI once\n"
            + "  #  our own %placeholders% are filled in. That is what makes another\n"
            + "  #  plugin's values - %nexo_ruby%, %vault_eco_balance%,\n"
            + "  #  %luckperms_prefix% - work in any menu file of this plugin.\n"
            + "  #  Needs PlaceholderAPI installed; without it this does nothing.\n"
            + "  #  Costs nothing on lines that hold no percent sign.\n"
            + "  #\n"
            + "  #  Uebergibt jeden Menuenamen, jede Lorezeile und jeden Titel an\n"
            + "  #  PlaceholderAPI, nachdem unsere eigenen %Platzhalter% eingesetzt\n"
            + "  #  sind. Damit funktionieren fremde Werte in jeder Menuedatei\n"
            + "  #  dieses Plugins. Ohne PlaceholderAPI passiert nichts.\n"
            + "  placeholderapi: true\n";

        try {
            Files.writeString(toggle.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            plugin.getLogger().warning("config.yml liess sich nicht anlegen: " + e
                    + " - ich bleibe auf EN.");
        }
    }

    // --------------------------------------------------------
    //  Laden - und ergänzen, ohne zu überschreiben
    // --------------------------------------------------------
    /**
     * Welche Abschnitte dieser Datei die Käufer selbst anlegen.
     * Diese werden beim Ergänzen nie angefasst.
     */
    private String[] eigeneAbschnitte = {};

    /**
     * Wie {@link #load(boolean)} - aber mit der Liste der Abschnitte,
     * die die Käufer selbst füllen. Ist ein solcher Abschnitt belegt,
     * wird darunter nichts ergänzt.
     */
    public ConfigFile load(boolean ergaenze, String... eigeneAbschnitte) {
        this.eigeneAbschnitte = eigeneAbschnitte == null ? new String[0] : eigeneAbschnitte;
        return load(ergaenze);
    }

    /**
     * Matches whole path segments only: section items covers items and items.sword, but not
     * itemsx.
     */
    private static boolean gehoertDemKaeufer(String key, Set<String> abschnitte) {
        for (String abschnitt : abschnitte) {
            if (key.equals(abschnitt) || key.startsWith(abschnitt + ".")) return true;
        }
        return false;
    }

    /** Nur einmal pro Plugin, Pfad und Laufzeit schreiben. */
    private static final Set<String> SCHON_GESCHRIEBEN = ConcurrentHashMap.newKeySet();

    /** Steht hier ein echter Wert? Ein leerer Abschnitt zählt nicht. */
    private boolean istBelegt(String key) {
        if (!config.contains(key)) return false;
        ConfigurationSection sektion = config.getConfigurationSection(key);
        // A scalar counts as set. A section with no children does not, so shop: {} still gets
        // defaults filled in beneath it.
        return sektion == null || !sektion.getKeys(false).isEmpty();
    }

    private Set<String> vorhandeneEigeneAbschnitte() {
        Set<String> vorhanden = new HashSet<>();
        for (String abschnitt : eigeneAbschnitte) if (istBelegt(abschnitt)) vorhanden.add(abschnitt);
        return vorhanden;
    }

    /**
     * Lädt die Datei.
     *
     * Fehlt sie, wird sie aus dem Jar geschrieben. Dann wird, falls gewünscht,
     * ergänzt, was im Paket steht aber auf der Festplatte nicht.
     */
    public ConfigFile load(boolean ergaenze) {
        // Runs before the existence check, so that under EN a migrated legacy file is found and
        // not overwritten from the jar.
        holeAlteDatei();

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            String quelle = quelle();
            if (quelle != null) schreibe(quelle);
        }

        config = new YamlConfiguration();
        kaputt = false;
        try {
            // If there is no file and no source in the jar, the configuration stays empty and is
            // not marked broken.
            if (file.isFile()) config.load(file);
        } catch (InvalidConfigurationException e) {
            // Until the next load() reads the file cleanly, this object refuses save() and merging.
            kaputt = true;
            plugin.getLogger().severe(realPath + " has a YAML error and was NOT loaded:");
            plugin.getLogger().severe("  " + e.getMessage());
            plugin.getLogger().severe("Your file is left untouched - the defaults are NOT written over it. Fix the error and reload.");
            // Nur IM SPEICHER die Werte aus dem Jar nehmen. Nicht zurückschreiben.
            String quelle = quelle();
            if (quelle != null) {
                try (InputStream in = plugin.getResource(quelle)) {
                    if (in != null) config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException | InvalidConfigurationException ignored) {}
            }
        } catch (IOException e) {
            kaputt = true;
            plugin.getLogger().severe("Could not read " + realPath + ": " + e);
        }

        // Merging is skipped for a broken file, so the jar defaults never reach disk over it.
        if (ergaenze && !kaputt) ergaenze();
        return this;
    }

    /**
     * Woraus neu geschrieben wird: die Datei der eigenen Sprache, sonst die
     * englische (einmal gemeldet), sonst die Datei ohne Sprachordner, sonst null.
     */
    private String quelle() {
        // Order for language DE and path x.yml: lang/DE/x.yml, then lang/EN/x.yml, then x.yml,
        // then null. For shared files the first check already tests the bare path.
        if (plugin.getResource(realPath) != null) return realPath;

        String gleicheDatei = "lang/" + DEFAULT_LANGUAGE + "/" + path;
        if (!realPath.equals(gleicheDatei) && plugin.getResource(gleicheDatei) != null) {
            // Keyed by plugin and language, so the warning appears once per language, not once per
            // file.
            String key = plugin.getName() + "/" + language(plugin);
            if (gewarnt.add(key)) {
                plugin.getLogger().warning("No " + language(plugin)
                        + " translation shipped with this plugin - using English."
                        + " Set language: " + DEFAULT_LANGUAGE + " in config.yml to silence this.");
            }
            return gleicheDatei;
        }
        return plugin.getResource(path) != null ? path : null;
    }

    private void schreibe(String quelle) {
        // saveResource legt die Datei nur unter demselben Pfad ab - für andere Quellen kopieren.
        if (quelle.equals(realPath)) { plugin.saveResource(realPath, false); return; }
        // Only reached while the target is missing, so REPLACE_EXISTING overwrites nothing the
        // user made.
        try (InputStream in = plugin.getResource(quelle)) {
            if (in != null) Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            plugin.getLogger().warning(realPath + " liess sich nicht anlegen: " + e);
        }
    }

    private void ergaenze() {
        // The active language is merged first, then English fills keys the translation lacks. The
        // second pass is skipped when English was already the source. A key filled by the first
        // pass is never replaced by the second.
        boolean geaendert = ergaenzeAus(quelle());
        // Was in der Übersetzung fehlt, kommt vom Englischen -
        // aber nur, wo nicht ohnehin schon von dort gelesen wurde.
        String en = "lang/" + DEFAULT_LANGUAGE + "/" + path;
        if (!en.equals(quelle())) geaendert |= ergaenzeAus(en);

        // Nur beim ersten Mal in dieser Laufzeit zurückschreiben.
        boolean erstmals = SCHON_GESCHRIEBEN.add(plugin.getName() + "/" + realPath);
        if (geaendert && erstmals) {
            plugin.getLogger().info("Added new options to " + realPath + " (your values were kept).");
            save();
        }
    }

    private boolean ergaenzeAus(String quelle) {
        if (quelle == null) return false;
        InputStream in = plugin.getResource(quelle);
        if (in == null) return false;

        YamlConfiguration standard = YamlConfiguration.loadConfiguration(
                new InputStreamReader(in, StandardCharsets.UTF_8));

        // Vom Käufer selbst gefüllte Abschnitte werden nie ergänzt.
        Set<String> eigene = vorhandeneEigeneAbschnitte();

        boolean geaendert = false;
        // Walks every key at every depth. Sections are skipped because their leaves are visited on
        // their own, and any key the file already has keeps its value.
        for (String key : standard.getKeys(true)) {
            if (standard.isConfigurationSection(key)) continue;
            if (config.contains(key)) continue;
            if (gehoertDemKaeufer(key, eigene)) continue;

            config.set(key, standard.get(key));
            // Kommentar mitnehmen - er steht über dem Schlüssel.
            config.setComments(key, standard.getComments(key));
            geaendert = true;
        }

        return geaendert;
    }

    // --------------------------------------------------------
    //  Die alte Datei, die direkt im Plugin-Ordner lag.
    //  Alles mit Text liegt jetzt unter lang/EN/.
    // --------------------------------------------------------
    private static final Set<String> SCHON_GEMELDET = ConcurrentHashMap.newKeySet();

    private void holeAlteDatei() {
        if (realPath.equals(path)) return;            // nichts mit Sprache, nichts zu holen

        File alt = new File(plugin.getDataFolder(), path);
        if (!alt.isFile()) return;

        // The legacy file always goes to the English folder, since English is what it held. If
        // that target already exists, the old file stays and is reported once per plugin and path.
        File neu = new File(plugin.getDataFolder(), "lang/" + DEFAULT_LANGUAGE + "/" + path);
        if (neu.exists()) {
            if (SCHON_GEMELDET.add(plugin.getName() + "/" + path)) {
                plugin.getLogger().warning(path + " in the plugin folder is NOT read any more."
                        + " Edit " + realPath + " instead - your changes there are ignored.");
            }
            return;
        }

        try {
            neu.getParentFile().mkdirs();
            // On failure the old file stays where it was, and loading continues from the jar
            // defaults.
            Files.move(alt.toPath(), neu.toPath(), StandardCopyOption.ATOMIC_MOVE);
            plugin.getLogger().info("Moved " + path + " to lang/" + DEFAULT_LANGUAGE + "/" + path
                    + " - that is where anything with text in it lives now.");

            // Under another language the moved file is not the one loaded, because realPath points
            // at that language's folder.
            if (!DEFAULT_LANGUAGE.equals(language(plugin))) {
                plugin.getLogger().warning("You run language: " + language(plugin) + ", so "
                        + realPath + " was created fresh from the plugin. Anything you had"
                        + " changed is kept in lang/" + DEFAULT_LANGUAGE + "/" + path
                        + " - copy it across if you need it.");
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not move " + path + ": " + e
                    + " - starting from the packaged defaults.");
        }
    }

    // --------------------------------------------------------
    //  Zugriff
    // --------------------------------------------------------
    public YamlConfiguration yaml() {
        if (config == null) throw new IllegalStateException("load() zuerst aufrufen: " + realPath);
        return config;
    }

    /** Schreibt nur, wenn die Datei lesbar war - sonst wäre ihr Inhalt weg. */
    public void save() {
        // Guards every save, including the one ergaenze triggers.
        if (kaputt) {
            plugin.getLogger().warning("Not writing " + realPath + " - it has a YAML error and your version would be lost.");
            return;
        }
        try {
            file.getParentFile().mkdirs();
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte " + realPath + " nicht schreiben: " + e);
        }
    }

    public File file() {
        return file;
    }
/**
 * The requested path without the language folder.
 */
public String path() { return path; }

    /** path, with the language folder prepended unless the file is shared. */
    public String realPath() { return realPath; }
}
