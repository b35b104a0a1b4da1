/*
 * Prints a startup greeting on the console: a banner shared by all callers, then one line per
 * plugin with its name, version, language, server family and Folia marker. melde is the entry
 * point. A JVM-wide system property decides whether the banner still has to be printed. Any
 * Throwable is swallowed, so a failing greeting cannot abort plugin startup. The banner is kept as
 * ASCII placeholders that zeichne turns into box-drawing characters before sag sends them with '&'
 * colour codes.
 */
package net.beltaza.orders.lib.platform;

import java.util.Locale;

import net.beltaza.orders.lib.config.ConfigFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Die Begruessung auf der Konsole beim Start.
 *
 * <p>Der Kopf wird <strong>genau einmal gedruckt</strong>, nicht einmal pro
 * Plugin. Die Zeile darunter folgt jedem Plugin einzeln, damit man nachsehen
 * kann, wer geladen hat und wie.</p>
 */
public final class Startup {

    private Startup() {}

    /** Systemeigenschaft, die markiert, dass der Kopf schon gedruckt wurde. */
    private static final String KOPF_GEDRUCKT = "skstudio.startup.header";

    private static final String DISCORD = "Example Studio";

    private static final String CREATOR = "Example Studio";

    /** Druckt einmalig den Kopf und fuer jedes Plugin seine Zeile. */
    public static void melde(Plugin plugin) {
        try {
            // System properties are shared by the whole JVM rather than held in this class, so the
            // check also covers plugins that load their own copy of Startup. The marker is set
            // before kopf() runs, so a banner that fails partway is not printed again.
            if (System.getProperty(KOPF_GEDRUCKT) == null) {
                System.setProperty(KOPF_GEDRUCKT, "1");
                kopf();
            }
            zeile(plugin);
        } catch (Throwable ignoriert) {
            // Die Begruessung darf den Start nie stoeren.
        }
    }

    /** ASCII-Vorlage; {@link #zeichne} setzt die Kastenzeichen ein. */
    private static final String[] ART = {
            "#######}##}  ##}    #######}########}##}   ##}######} ##} ######}",
            "##{====J##| ##{J    ##{====JL==##{==J##|   ##|##{==##}##|##{===##}",
            "#######}#####=J     #######}   ##|   ##|   ##|##|  ##|##|##|   ##|",
            "L====##|##{=##}     L====##|   ##|   ##|   ##|##|  ##|##|##|   ##|",
            "#######|##|  ##}    #######|   ##|   L######{J######{J##|L######{J",
            "L======JL=J  L=J    L======J   L=J    L=====J L=====J L=J L=====J",
    };

    private static String zeichne(String zeile) {
        // Each placeholder becomes one box-drawing character, for example '#' becomes a full block
        // and 'L' a double bottom-left corner. None of the replacement characters is itself a
        // placeholder, so the order of the replace calls does not change the result.
        return zeile.replace('#', '\u2588').replace('}', '\u2557')
                .replace('{', '\u2554').replace('|', '\u2551')
                .replace('=', '\u2550').replace('L', '\u255A').replace('J', '\u255D');
    }

    private static void kopf() {
        for (String zeile : ART) {
            sag("&b" + zeichne(zeile));
        }
        sag("&7free plugins by " + CREATOR + "  &8-&7  no licence key, no phone-home");
        sag("&7questions or bugs: the discussion tab of the resource page");
    }

    private static void zeile(Plugin plugin) {
        String name = plugin.getName();
        String version = plugin.getDescription().getVersion();

        Bukkit.getLogger().info("  >> " + name + " v" + version
                + "   |   " + sprache(plugin)
                + "   |   " + plattform()
                + (Scheduler.folia() ? "   |   Folia" : ""));
    }

    private static String sprache(Plugin plugin) {
        try {
            // Any failure, including an Error, yields "?" so the plugin's line is still printed.
            return ConfigFile.language(plugin);
        } catch (Throwable ignoriert) {
            return "?";
        }
    }

    private static String plattform() {
        String breit = Bukkit.getVersion();
        String klein = Bukkit.getBukkitVersion();
        // Drops everything from the first hyphen, so "1.20.4-R0.1-SNAPSHOT" becomes "1.20.4". If
        // there is no hyphen, or the hyphen is at index 0, the string is kept as it is.
        int strich = klein.indexOf('-');
        if (strich > 0) {
            klein = klein.substring(0, strich);
        }
        String familie = "Bukkit";
        String b = breit.toLowerCase(java.util.Locale.ROOT);
        // The first match wins, so a version text containing both "folia" and "paper" reports
        // Folia. If nothing matches, "Bukkit" is kept.
        if (b.contains("folia")) {
            familie = "Folia";
        } else if (b.contains("purpur")) {
            familie = "Purpur";
        } else if (b.contains("paper")) {
            familie = "Paper";
        } else if (b.contains("spigot")) {
            familie = "Spigot";
        }
        return familie + " " + klein;
    }

    private static void sag(String text) {
        // '&' codes such as "&b" are turned into Bukkit colour codes before the text reaches the
        // console.
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', text));
    }

}
