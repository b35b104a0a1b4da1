// Stand-in for the Bukkit API type org.bukkit.block.TileState (host stand-in, see README).
package org.bukkit.block;

public interface TileState extends BlockState {
}
