// Stand-in for the server's Inventory implementation (CraftInventory; host stand-in, see README).
package standin;

import java.util.*;

import org.bukkit.inventory.*;

/** Slots holding private copies; equality is identity. */
public class SimpleInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;

    public SimpleInventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    /** Slots 0..storageSize()-1 are the ones addItem uses. */
    protected int storageSize() { return slots.length; }

    @Override public int getSize() { return slots.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getItem(int index) { return slots[index]; }

    @Override public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    /** Fills similar partial stacks first, then empty slots, in slot order; returns what did not fit. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int rest = item.getType().isAir() ? 0 : item.getAmount(), max = Math.min(64, item.getMaxStackSize());
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (slots[s] != null && slots[s].getAmount() < max && slots[s].isSimilar(item)) {
                    int put = Math.min(rest, max - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + put);
                    rest -= put;
                }
            }
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = item.clone();
                    slots[s].setAmount(Math.min(rest, max));
                    rest -= slots[s].getAmount();
                }
            }
            if (rest > 0) {
                // The passed stacks are never changed, and each leftover is a clone holding only
                // the remaining amount. CraftInventory instead lowers the amounts of the passed
                // stacks themselves and returns those same objects as leftovers.
                left.put(i, item.clone());
                left.get(i).setAmount(rest);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, storageSize()); }

    @Override public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

}
