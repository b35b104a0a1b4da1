/*
 * Answers PlaceholderAPI requests under the "skorders" identifier, with market figures taken from
 * every order in the store and player figures taken from that player's own orders. onRequest tries
 * the market keys first and hands anything else, lowercased, to jeSpieler only when a player is
 * given. A missing store, a missing player or an unknown key yields an empty string.
 */
package net.beltaza.orders;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI-Erweiterung.
 *
 *   %skorders_total%          Auftraege im Markt
 *   %skorders_open%           davon noch offen
 *   %skorders_filled%         davon erledigt
 *   %skorders_wanted%         gesuchte Items gesamt
 *   %skorders_value%          hinterlegtes Geld (formatiert)
 *   %skorders_value_raw%      hinterlegtes Geld (roh)
 *
 *   %skorders_own%            eigene Auftraege
 *   %skorders_own_free%       frei
 *   %skorders_own_limit%      Auftragslimit
 *   %skorders_own_open%       davon noch offen
 *   %skorders_own_filled%     davon erledigt
 *   %skorders_own_pending%    noch abholbares Material
 *   %skorders_own_delivered%  bereits abgegeben
 *   %skorders_own_escrow%     hinterlegtes Geld (formatiert)
 *   %skorders_own_escrow_raw% hinterlegtes Geld (roh)
 *
 * Online - aber auch offline; offline gilt das Default-Limit.
 */
final class OrdersPlaceholders extends PlaceholderExpansion {

    private final OrdersPlugin plugin;

    private OrdersPlaceholders(OrdersPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the only instance and reports whether PlaceholderAPI accepted the registration.
     */
    static boolean register(OrdersPlugin plugin) {
        return new OrdersPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skorders";
    }

    @Override
    public String getAuthor() {
        return "Example Dev Team";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * True keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }


    @Override
    public String onRequest(OfflinePlayer player, String params) {
        OrderStore store = plugin.store();
        // Without a store every placeholder, market or player, resolves to an empty string.
        if (store == null) return "";

        // Locale.ROOT makes the key match independent of the server locale, so "TOTAL" and "total"
        // give the same result.
        switch (params.toLowerCase(Locale.ROOT)) {
            // Markt
            case "total"     -> { return String.valueOf(store.size()); }
            case "open"      -> { return String.valueOf(zaehle(store, false)); }
            case "filled"    -> { return String.valueOf(zaehle(store, true)); }
            case "wanted"    -> { return String.valueOf(summeItems(store)); }
            case "value"     -> { return plugin.money(summeEscrow(store)); }
            case "value_raw" -> { return String.valueOf(summeEscrow(store)); }
        }

        // Market keys have already returned, so only player keys reach this point and they need a
        // player.
        if (player == null) return "";
        return jeSpieler(store, player.getUniqueId(), params.toLowerCase(Locale.ROOT));
    }

    /** das Limit des Spielers - online ueber orderLimit, offline das Default */
    private int grenze(UUID id) {
        Player online = Bukkit.getPlayer(id);
        // Offline players have no Player object, so the plugin's default maximum stands in for
        // their personal limit.
        return online == null ? plugin.maxOrdersPerPlayer() : plugin.orderLimit(online);
    }

    /** alles, was zu einem Spieler gehoert - egal, ob er gerade online ist */
    private String jeSpieler(OrderStore store, UUID id, String what) {
        switch (what) {
            case "own" -> { return String.valueOf(store.countOf(id)); }
            case "own_free" -> {
                // ∞ bei unbegrenzt
                int limit = grenze(id);
                // A limit of zero or below counts as unlimited and shows ∞; otherwise, with a
                // limit of 5 and 7 orders, max(0, 5 - 7) shows 0 instead of -2.
                return limit <= 0 ? "\u221E" : String.valueOf(Math.max(0, limit - store.countOf(id)));
            }
            case "own_limit" -> { return String.valueOf(grenze(id)); }
        }

        switch (what) {
            // One pass over the player's orders gathers all six figures, and the inner switch then
            // picks the requested one.
            case "own_open", "own_filled", "own_pending", "own_delivered", "own_escrow", "own_escrow_raw" -> {
                List<Order> meine = store.ordersOf(id);
                int offen = 0;
                int erledigt = 0;
                int abholbar = 0;
                int abgegeben = 0;
                double s = 0;
                for (Order o : meine) {
                    // Each order counts as exactly one of filled or open, so own_open plus
                    // own_filled equals own.
                    if (o.filled()) erledigt++;
                    else offen++;
                    abholbar += o.collectable();
                    abgegeben += o.delivered();
                    s += o.escrow();
                }
                return switch (what) {
                    case "own_open"       -> String.valueOf(offen);
                    case "own_filled"     -> String.valueOf(erledigt);
                    case "own_pending"    -> String.valueOf(abholbar);
                    case "own_delivered"  -> String.valueOf(abgegeben);
                    case "own_escrow"     -> plugin.money(s);
                    case "own_escrow_raw" -> String.valueOf(s);
                    default               -> "";
                };
            }
        }
        // Keys that start with neither a market nor a known player name end up here as an empty
        // string.
        return "";
    }

    private static int zaehle(OrderStore store, boolean filled) {
        int n = 0;
        // Counts the orders whose filled flag equals the argument, so "open" and "filled" together
        // make up "total".
        for (Order o : store.all()) if (o.filled() == filled) n++;
        return n;
    }

    private static long summeItems(OrderStore store) {
        long n = 0;
        // A long total keeps the sum of the remaining amounts of many orders from overflowing an
        // int.
        for (Order o : store.all()) n += o.remaining();
        return n;
    }

    private static double summeEscrow(OrderStore store) {
        double s = 0;
        for (Order o : store.all()) s += o.escrow();
        // value_raw prints this double as is, for example "1500.0", while value passes it through
        // plugin.money.
        return s;
    }
}
