// Stand-in for the Bukkit API type org.bukkit.inventory.meta.trim.TrimMaterial (host stand-in, see README).
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimMaterial extends Keyed {
}
