// Stand-in for the Bukkit API type org.bukkit.block.Block (host stand-in, see README).
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    BlockData getBlockData();
    BlockState getState();
}
