// Stand-in for the Bukkit API type org.bukkit.block.data.BlockData (host stand-in, see README).
package org.bukkit.block.data;

public interface BlockData {
}
