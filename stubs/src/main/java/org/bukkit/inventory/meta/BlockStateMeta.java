// Stand-in for the Bukkit API type org.bukkit.inventory.meta.BlockStateMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();
    BlockState getBlockState();
    void setBlockState(BlockState blockState);
}
