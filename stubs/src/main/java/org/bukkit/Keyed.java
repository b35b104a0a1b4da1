// Stand-in for the Bukkit API type org.bukkit.Keyed (host stand-in, see README).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
