// Stand-in for the server's Inventory implementation (CraftInventory; host stand-in, see README).
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots holding private copies; equality is identity. */
public class SimpleInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;

    public SimpleInventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    /** Slots 0..storageSize()-1 are the ones addItem, removeItem and firstEmpty use. */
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
            if (rest > 0) left.put(i, amount(item, rest));
        }
        return left;
    }

    /** Takes similar items out in slot order; returns what could not be taken. */
    @Override public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (slots[s] == null || !slots[s].isSimilar(items[i])) continue;
                int take = Math.min(rest, slots[s].getAmount());
                slots[s].setAmount(slots[s].getAmount() - take);
                if (slots[s].getAmount() <= 0) slots[s] = null;
                rest -= take;
            }
            if (rest > 0) left.put(i, amount(items[i], rest));
        }
        return left;
    }

    private static ItemStack amount(ItemStack item, int amount) {
        ItemStack c = item.clone();
        c.setAmount(amount);
        return c;
    }

    /** A new array holding the stored stacks themselves. */
    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public void setContents(ItemStack[] items) { fill(items, slots.length); }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, storageSize()); }
    @Override public void setStorageContents(ItemStack[] items) { fill(items, storageSize()); }

    private void fill(ItemStack[] items, int size) {
        if (items.length > size) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + size + " or less");
        for (int i = 0; i < size; i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override public int firstEmpty() {
        for (int s = 0; s < storageSize(); s++) if (slots[s] == null) return s;
        return -1;
    }

    @Override public boolean isEmpty() { return Arrays.stream(slots).allMatch(s -> s == null); }
    @Override public void clear() { Arrays.fill(slots, null); }
}
