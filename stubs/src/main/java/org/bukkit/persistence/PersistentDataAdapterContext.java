// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataAdapterContext (host stand-in, see README).
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
