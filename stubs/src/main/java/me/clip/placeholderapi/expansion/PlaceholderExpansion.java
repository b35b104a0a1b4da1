// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.expansion.PlaceholderExpansion (host stand-in, see README).
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.papi.PapiPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PapiPlugin papi = PapiPlugin.running();
        return papi != null && papi.register(this);
    }
}
