package net.beltaza.orders.lib.sound;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Die Toene des Plugins, nachschlagbar statt fest eingebaut.
 *
 * <p>Geladen aus einem Konfigurationsabschnitt: zu jedem Namen steht das
 * Geraeusch ({@code sound}) samt Lautstaerke ({@code volume}) und Tonhoehe
 * ({@code pitch}). Fehlt ein Name, geschieht beim Abspielen einfach
 * nichts.</p>
 *
 * <p>Das {@code sound} wird unveraendert an Bukkits
 * {@link Player#playSound(org.bukkit.Location, String, float, float)} gereicht.</p>
 */
public final class Sounds {

    /** Ein nachschlagbarer Ton: das Geraeusch nebst Lautstaerke und Tonhoehe. */
    private record Cue(String key, float volume, float pitch) {}

    private final Map<String, Cue> cues = new HashMap<>();

    public Sounds(ConfigurationSection section) {
        reload(section);
    }

    /** Fuellt die Toene neu aus dem Abschnitt. */
    public void reload(ConfigurationSection section) {
        // Cleared first, so names removed from the config do not survive a reload. A null section
        // leaves no sounds at all.
        cues.clear();
        if (section == null) {
            return;
        }
        // Only direct children are read. Each name must be a subsection, and plain values under it
        // are skipped.
        for (String name : section.getKeys(false)) {
            ConfigurationSection cue = section.getConfigurationSection(name);
            if (cue == null) {
                continue;
            }
            // Entries without a sound or with an empty one are dropped. Volume and pitch default
            // to 1.0 and are narrowed from double to float.
            String key = cue.getString("sound", "");
            if (key == null || key.isEmpty()) {
                continue;
            }
            cues.put(name, new Cue(key,
                    (float) cue.getDouble("volume", 1.0),
                    (float) cue.getDouble("pitch", 1.0)));
        }
    }

    /** Spielt den Ton {@code name} am Ohr des Spielers, falls konfiguriert. */
    public void play(Player player, String name) {
        // An unknown or null name, or a null player, plays nothing and raises no error.
        Cue cue = cues.get(name);
        if (cue == null || player == null) {
            return;
        }
        // The sound is played at the player's own location.
        player.playSound(player.getLocation(), cue.key(), cue.volume(), cue.pitch());
    }
}
