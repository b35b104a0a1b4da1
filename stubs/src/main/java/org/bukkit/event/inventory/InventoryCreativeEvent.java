// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryCreativeEvent (host stand-in, see README).
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public class InventoryCreativeEvent extends InventoryClickEvent {
    private final ItemStack item;

    public InventoryCreativeEvent(InventoryView view, int rawSlot, ItemStack newItem) {
        super(view, rawSlot, ClickType.CREATIVE);
        this.item = newItem;
    }

    public ItemStack getCursor() { return item; }
}
