// Stand-in for the Bukkit API type org.bukkit.plugin.ServicesManager (host stand-in, see README).
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    void unregisterAll(Plugin plugin);
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
