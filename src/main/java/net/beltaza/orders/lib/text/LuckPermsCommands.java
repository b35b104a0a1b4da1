package net.beltaza.orders.lib.text;

import java.util.regex.Pattern;

/**
 * Stellt LuckPerms-Benutzerbefehle, die den Platzhalter {@code %player%}
 * verwenden, auf {@code %uuid%} um.
 */
public final class LuckPermsCommands {

    private LuckPermsCommands() {
    }

    /**
     * Erkennt einen LuckPerms-Befehl ({@code lp} oder {@code luckperms}), auch
     * mit fuehrenden {@code /} oder dem Namensraum {@code luckperms:}.
     */
    private static final Pattern LUCKPERMS =
            Pattern.compile("^\\s*/*\\s*(?:luckperms:)?(?:lp|luckperms)\\s", Pattern.CASE_INSENSITIVE);

    /**
     * The \b keeps words that merely end in "user" from matching, and group 1 writes "user " back
     * with its own case and spacing, so "User  %player%" becomes "User  %uuid%".
     */
    private static final Pattern USER_PLAYER =
            Pattern.compile("(\\buser\\s+)%player%", Pattern.CASE_INSENSITIVE);

    /**
     * Tauscht in einem LuckPerms-Benutzerbefehl {@code user %player%} gegen
     * {@code user %uuid%} aus.
     *
     * @param befehl der Befehl; alles andere bleibt, wie es ist
     */
    public static String useUuid(String befehl) {
        // The pattern needs whitespace after lp or luckperms, so a bare "lp" or a command like
        // "lpx" is returned unchanged.
        if (befehl == null || befehl.indexOf('%') < 0 || !LUCKPERMS.matcher(befehl).find()) {
            return befehl;
        }
        return USER_PLAYER.matcher(befehl).replaceAll("$1%uuid%");
    }
}
