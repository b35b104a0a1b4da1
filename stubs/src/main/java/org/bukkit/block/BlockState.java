// Stand-in for the Bukkit API type org.bukkit.block.BlockState (host stand-in, see README).
package org.bukkit.block;

public interface BlockState {
}
