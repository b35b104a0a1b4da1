package net.beltaza.orders.lib;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Looks up plugins on the server by name.
 */
public final class SKLookup {

    private SKLookup() {}

    /** The plugin with this name, or {@code null} if none is loaded. */
    public static Plugin find(String name) {
        // A plugin that is loaded but disabled is still returned; check isEnabled() where that
        // matters.
        return Bukkit.getPluginManager().getPlugin(name);
    }
}
