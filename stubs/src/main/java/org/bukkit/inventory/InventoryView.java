// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryView (host stand-in, see README).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    /** The inventory a raw slot falls in (null outside), and the raw slot as an index in it. */
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    int countSlots();
    ItemStack getItem(int slot);
    String getTitle();
    void setTitle(String title);
}
