// Stand-in for the Bukkit API type org.bukkit.World (host stand-in, see README).
package org.bukkit;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    UUID getUID();
    int getMinHeight();
    int getMaxHeight();
    Block getBlockAt(int x, int y, int z);
    boolean isChunkLoaded(int x, int z);
    Item dropItem(Location location, ItemStack item, Consumer<? super Item> function);
    Item dropItemNaturally(Location location, ItemStack item);
}
