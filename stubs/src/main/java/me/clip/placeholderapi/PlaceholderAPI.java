// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.PlaceholderAPI (host stand-in, see README).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.papi.PapiPlugin;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    /** Replaces each %identifier_params% through the expansion registered for that identifier. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        PapiPlugin papi = PapiPlugin.running();
        return papi == null || text == null ? text : papi.resolve(player, text);
    }

    public static String setPlaceholders(Player player, String text) { return setPlaceholders((OfflinePlayer) player, text); }
}
