// The stand-in server's PlayerInventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand) (host stand-in, see README).
package standin;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class PlayerInv extends SimpleInventory implements PlayerInventory {
    public PlayerInv(HumanEntity owner) { super(owner, 41); }

    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    @Override protected int storageSize() { return 36; }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    @Override public void setStorageContents(ItemStack[] items) {
        if (items.length > 36) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected 36 or less");
        for (int i = 0; i < 36; i++) setItem(i, i < items.length ? items[i] : null);
    }
}
