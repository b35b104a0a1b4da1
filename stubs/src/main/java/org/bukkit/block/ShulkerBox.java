// Stand-in for the Bukkit API type org.bukkit.block.ShulkerBox (host stand-in, see README).
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** Real: extends Container; here the inventory is all the plug-in uses. */
public interface ShulkerBox extends TileState, InventoryHolder {
}
