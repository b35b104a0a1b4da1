// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryCreativeEvent (host stand-in, see README).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {
    private ItemStack item;

    public InventoryCreativeEvent(InventoryView view, int rawSlot, ItemStack newItem) {
        super(view, rawSlot, ClickType.CREATIVE);
        this.item = newItem;
    }

    @Override public ItemStack getCursor() { return item; }
    public void setCursor(ItemStack item) { this.item = item; }
}
