// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataContainer (host stand-in, see README).
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
    Set<NamespacedKey> getKeys();
    void remove(NamespacedKey key);
}
