// Stand-in for the Bukkit API type org.bukkit.block.TileState (host stand-in, see README).
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}
