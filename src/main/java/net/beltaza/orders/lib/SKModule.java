package net.beltaza.orders.lib;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Boilerplate shared by the modules.
 */
public abstract class SKModule extends JavaPlugin {

    /**
     * Turn this plugin off.
     */
    protected final void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /**
     * Whether {@code cmd} exists and belongs to this plugin.
     */
    protected final boolean owns(PluginCommand cmd) {
        // Null when no such command is declared; a same-named command registered by another plugin
        // gives false.
        return cmd != null && this.equals(cmd.getPlugin());
    }
}
