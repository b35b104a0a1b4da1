// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory (host stand-in, see README).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
    ItemStack[] getContents();
    void setContents(ItemStack[] items) throws IllegalArgumentException;
    ItemStack[] getStorageContents();
    InventoryHolder getHolder();
}
