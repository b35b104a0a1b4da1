// Stand-in for the Bukkit API type org.bukkit.plugin.RegisteredServiceProvider (host stand-in, see README).
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> getService, T getProvider, ServicePriority getPriority, Plugin getPlugin) {
}
