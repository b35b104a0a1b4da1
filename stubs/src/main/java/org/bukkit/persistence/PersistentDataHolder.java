// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataHolder (host stand-in, see README).
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
