package net.beltaza.orders.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Uebersetzung von &-Farbcodes und &#RRGGBB-Farben in die §-Schreibweise,
 * dazu Platzhalter und Versand von Nachrichten.
 */
public final class Text {

    private Text() {
    }

    /** {@code &#RRGGBB}, wird zu {@code §x§R§R§G§G§B§B}. */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    /**
     * A null input yields "". For example, "&#FF8800Hi" becomes "§x§F§F§8§8§0§0Hi". Each hex match
     * grows from 8 to 14 characters, and the +16 only sizes the first buffer.
     */
    public static String toLegacy(String zeichen) {
        if (zeichen == null) return "";
        Matcher treffer = HEX.matcher(zeichen);
        StringBuilder haufen = new StringBuilder(zeichen.length() + 16);
        while (treffer.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char stelle : treffer.group(1).toCharArray()) {
                hex.append('§').append(stelle);
            }
            // quoteReplacement stops appendReplacement from treating $ or \ as group references.
            treffer.appendReplacement(haufen, Matcher.quoteReplacement(hex.toString()));
        }
        treffer.appendTail(haufen);
        // The letter keeps its case, so "&A" becomes "§A". 'x' is not in the class, so a literal
        // "&x" stays as it is, and only the hex rule produces §x.
        return haufen.toString().replaceAll("&([0-9a-fA-Fk-orK-OR])", "§$1");
    }

    /** Fuer Chatnachrichten. */
    public static String chat(String zeichen) {
        return toLegacy(zeichen);
    }

    /** Fuer Namen und Beschreibungen von Items; beginnt mit §r. */
    public static String item(String zeichen) {
        return "§r" + toLegacy(zeichen);
    }

    /** Uebersetzt jede Zeile einer Item-Beschreibung mit {@link #item(String)}. */
    public static List<String> lore(List<String> zeichen) {
        List<String> ergebnis = new ArrayList<>(zeichen.size());
        for (String zeile : zeichen) ergebnis.add(item(zeile));
        return ergebnis;
    }


    /**
     * Ersetzt Platzhalter wie {@code %player%} durch die Werte der Map;
     * {@code null}-Werte werden zu leerem Text.
     */
    public static String apply(String zeichen, Map<String, String> werte) {
        // Only a null text becomes "". The werte map itself must not be null. Entries are applied
        // in the map's iteration order, so a value may be replaced again by a later entry. For
        // example, with a="%b%" then b="x", "%a%" ends up as "x".
        if (zeichen == null || zeichen.isEmpty() || werte.isEmpty()) return zeichen == null ? "" : zeichen;
        String ergebnis = zeichen;
        for (Map.Entry<String, String> eintrag : werte.entrySet()) {
            String muster = "%" + eintrag.getKey() + "%";
            if (ergebnis.contains(muster)) {
                ergebnis = ergebnis.replace(muster, eintrag.getValue() == null ? "" : eintrag.getValue());
            }
        }
        return ergebnis;
    }

    public static List<String> apply(List<String> zeichen, Map<String, String> werte) {
        List<String> ergebnis = new ArrayList<>(zeichen.size());
        for (String zeile : zeichen) ergebnis.add(apply(zeile, werte));
        return ergebnis;
    }

    /** Entfernt nach der Uebersetzung alle Farb- und Formatcodes. */
    public static String strip(String zeichen) {
        // Because toLegacy runs first, & and &# codes are removed too. 'x' is listed so the §x
        // prefix of a hex colour goes, and its digits are matched as ordinary colour codes.
        return toLegacy(zeichen).replaceAll("§[0-9a-fA-Fk-orK-ORx]", "");
    }

    /**
     * This is checked once when the class loads and does not change while the server runs.
     */
    private static final boolean REICH = pruefeReich();

    private static boolean pruefeReich() {
        try {
            // Die BungeeCord-Chat-API muss vorhanden sein ...
            Class.forName("net.md_5.bungee.api.chat.BaseComponent");
            // ... und ebenso CommandSender#spigot().
            CommandSender.class.getMethod("spigot");
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException kein) {
            return false;
        }
    }

    /** Ob Hotbar-Leiste, Hover und Klicks verfuegbar sind. */
    public static boolean reich() {
        return REICH;
    }

    /** Leiste ueber der Hotbar, sonst als Chatzeile. */
    public static void actionBar(Player spieler, String zeichen) {
        if (spieler == null) return;
        if (REICH) RichText.actionBar(spieler, toLegacy(zeichen));
        else spieler.sendMessage(toLegacy(zeichen));
    }

    /**
     * Nachricht, die beim Klick einen Befehl ausfuehrt; sonst nur der Text.
     *
     * @param aktion der Befehl, mit oder ohne fuehrendes /
     * @param hover der Hovertext oder null
     */
    public static void sendClickable(CommandSender empfaenger, String zeichen, String aktion, String hover) {
        sende(empfaenger, zeichen, aktion, hover, false);
    }

    /** Nachricht, die beim Klick einen Link oeffnet; sonst nur der Text. */
    public static void sendLink(CommandSender empfaenger, String zeichen, String ziel, String hover) {
        sende(empfaenger, zeichen, ziel, hover, true);
    }

    private static void sende(CommandSender empfaenger, String zeichen, String aktion, String hover, boolean link) {
        if (empfaenger == null) return;
        // Only the visible text and the hover are translated. The action or link is passed through
        // as given.
        if (REICH) RichText.clickable(empfaenger, toLegacy(zeichen), aktion, hover == null ? null : toLegacy(hover), link);
        else empfaenger.sendMessage(toLegacy(zeichen));
    }
}
