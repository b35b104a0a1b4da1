// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory (host stand-in, see README).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
