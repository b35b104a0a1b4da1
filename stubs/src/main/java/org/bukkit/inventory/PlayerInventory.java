// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory (host stand-in, see README).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    @Override HumanEntity getHolder();
}
