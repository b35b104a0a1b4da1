// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryDragEvent (host stand-in, see README).
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;

/** The real constructor takes the cursors, the button and the new items by raw slot. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
