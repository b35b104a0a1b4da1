// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryClickEvent (host stand-in, see README).
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

/** The real constructor also takes a SlotType and an InventoryAction. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final int rawSlot, whichSlot;
    private final Inventory clicked;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        clicked = view.getInventory(rawSlot);
        // Outside any inventory the raw slot is kept as it is, whereas Bukkit always converts it
        // with the view.
        whichSlot = clicked == null ? rawSlot : view.convertSlot(rawSlot);
    }

    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return whichSlot; }
    public Inventory getClickedInventory() { return clicked; }
    public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(whichSlot); }
}
