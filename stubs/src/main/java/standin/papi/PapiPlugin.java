// Stand-in for the plugin "PlaceholderAPI": the running server's registry of expansions (host stand-in, see README).
package standin.papi;

import java.util.*;
import java.util.regex.*;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class PapiPlugin extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    /** The enabled PlaceholderAPI stand-in of the running server, or null. */
    public static PapiPlugin running() {
        return Bukkit.getServer() != null && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PapiPlugin p
                && p.isEnabled() ? p : null;
    }

    public synchronized boolean register(PlaceholderExpansion e) {
        return expansions.putIfAbsent(e.getIdentifier().toLowerCase(Locale.ROOT), e) == null;
    }

    /** Unknown identifiers and null answers leave the placeholder as it was. */
    public String resolve(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e;
            synchronized (this) { e = expansions.get(m.group(1).toLowerCase(Locale.ROOT)); }
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    @Override public synchronized void onDisable() { expansions.clear(); }
}
