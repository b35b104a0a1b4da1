// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryHolder (host stand-in, see README).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
