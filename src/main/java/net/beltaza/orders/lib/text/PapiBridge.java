package net.beltaza.orders.lib.text;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Die einzige Klasse der Bibliothek, die {@code me.clip}-Code beruehrt. Sie
 * wird nur ueber {@link Placeholders} aufgerufen.
 */
final class PapiBridge {

    private PapiBridge() {
    }

    /** Setzt die PlaceholderAPI-Platzhalter fuer den Spieler ein. */
    static String apply(Player player, String text) {
        // Placeholders catches LinkageError around this call, so a missing PlaceholderAPI surfaces
        // there and not in Placeholders itself.
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
