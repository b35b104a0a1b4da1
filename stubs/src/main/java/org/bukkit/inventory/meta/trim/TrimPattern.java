// Stand-in for the Bukkit API type org.bukkit.inventory.meta.trim.TrimPattern (host stand-in, see README).
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimPattern extends Keyed {
}
