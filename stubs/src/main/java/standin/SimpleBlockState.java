// Stand-in for the server's BlockState implementations (host stand-in, see README).
package standin;

import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A detached block state: just the type. */
public class SimpleBlockState implements BlockState {
    private final Material type;

    public SimpleBlockState(Material type) {
        this.type = type;
    }

    @Override public String toString() { return "BlockState{" + type + "}"; }

    /** A shulker box state with its own 27-slot inventory. */
    public static class Shulker extends SimpleBlockState implements ShulkerBox {
        private final SimpleInventory inventory = new SimpleInventory(this, 27);

        public Shulker(Material type, ItemStack[] contents) {
            super(type);
            if (contents != null) inventory.setContents(contents);
        }

        @Override public SimpleInventory getInventory() { return inventory; }
    }

    /** What Material#createBlockData gives. */
    public record Data(Material type) implements BlockData {}
}
