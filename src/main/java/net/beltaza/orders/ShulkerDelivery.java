package net.beltaza.orders;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Ermittelt aus einer Abgabe, wie viel in Shulker steckt - und gleicht danach ab,
 * wie viel tatsaechlich geliefert wurde.
 * <p>
 * Aus Kisten wird nur genommen, was der Auftrag noch braucht. Die Kisten bekommt der
 * Spieler danach zurueck, samt allem, was nicht angenommen wurde.
 */
final class ShulkerDelivery {

    /** eine Kiste mit dem, was aus ihr genommen wurde */
    private record Box(ItemStack box, List<ItemStack> taken, int count) {}

    private final List<ItemStack> toDeliver = new ArrayList<>();   // wird abgegeben
    private final List<Box> boxes = new ArrayList<>();
    private int expected;   // was insgesamt eingehen sollte
    private int fromBoxes;  // wie viel davon allein aus Kisten kommt


    private ShulkerDelivery() {}


    /**
     * Zerlegt die Abgabe. Inhalte von Shulkern werden nur geliefert, solange der Auftrag
     * noch Items braucht.
     */
    static ShulkerDelivery prepare(Order order, List<ItemStack> inputs, boolean deepScan) {
        ShulkerDelivery result = new ShulkerDelivery();
        // Without an order nothing matches and no box is opened; every input is delivered
        // unchanged.
        int remaining = order == null ? 0 : order.remaining();

        int direct = 0;
        List<ItemStack> containers = new ArrayList<>();

        for (ItemStack item : inputs) {
            // Matching stacks are delivered whole, even beyond what the order still needs.
            if (order != null && order.matches(item)) {
                direct += item.getAmount();
                result.toDeliver.add(item);
            } else if (deepScan && order != null && isShulker(item)) {
                containers.add(item);
            } else {
                result.toDeliver.add(item);
            }
        }

        // What boxes may still supply, e.g. remaining 64 and direct 40 gives 24.
        int open = Math.max(0, remaining - direct);

        for (ItemStack shulker : containers) {
            // Once the need is covered, further boxes are not opened. A box that cannot be read or
            // holds nothing matching is delivered as it is.
            Box box = open > 0 ? take(order, shulker, open) : null;
            if (box == null) {
                result.toDeliver.add(shulker);
                continue;
            }
            result.boxes.add(box);
            // Only the taken items are delivered. The box is kept in boxes and handed back by
            // settle.
            result.toDeliver.addAll(box.taken());
            open -= box.count();
            result.fromBoxes += box.count();
        }

        // Direct items count only up to remaining: remaining 64, direct 40, boxes 24 gives 64;
        // direct 80 and no boxes also gives 64.
        result.expected = Math.min(remaining, direct) + result.fromBoxes;
        return result;
    }

    /** was abgegeben werden soll */
    List<ItemStack> toDeliver() {
        return toDeliver;
    }

    /**
     * Gleicht das, was tatsaechlich angenommen wurde, mit dem aus dieser Abgabe ab.
     * Alles andere kommt - in der Kiste - zurueck an den Spieler.
     *
     * @return was der Spieler zurueckbekommt
     */
    List<ItemStack> settle(Order order, OrdersPlugin.Settlement result) {
        // Copied so the settlement's list is never modified.
        List<ItemStack> refund = new ArrayList<>(result.leftovers());

        // aus den Resten wieder herausholen, was aus den Kisten zu viel war - von hinten her
        int surplus = Math.min(fromBoxes, Math.max(0, expected - result.accepted()));
        List<ItemStack> back = new ArrayList<>();

        for (int i = refund.size() - 1; i >= 0 && surplus > 0; i--) {
            ItemStack stack = refund.get(i);
            // Boxes and stacks that do not match the order stay in the plain refund.
            if (order == null || isShulker(stack) || !order.matches(stack)) continue;

            int amount = Math.min(surplus, stack.getAmount());
            ItemStack part = stack.clone();
            part.setAmount(amount);
            back.add(part);

            if (amount >= stack.getAmount()) refund.remove(i);
            else {
                ItemStack left = stack.clone();
                left.setAmount(stack.getAmount() - amount);
                refund.set(i, left);
            }
            surplus -= amount;
        }

        // das Zurueckgeholte wird in die Kisten gepackt und komplett zurueckgegeben
        List<ItemStack> returned = new ArrayList<>();
        for (Box b : boxes) {
            // Each box is refilled in turn, and what does not fit passes on to the next box. Every
            // box is returned even if nothing fit; the rest goes back loose.
            back = putBack(b.box(), back);
            returned.add(b.box());
        }
        returned.addAll(back);
        returned.addAll(refund);
        return returned;
    }


    //
    // die Inhalte der Kisten - Kistenmeta IST ein BlockStateMeta
    //

    static boolean isShulker(ItemStack item) {
        // Matches every material whose name ends in SHULKER_BOX, including coloured variants.
        return item != null && item.getType().name().endsWith("SHULKER_BOX");
    }

    /** zaehlt nur, was auf diesen Auftrag geht */
    static int matching(Order order, ItemStack item) {
        Opened opened = order == null ? null : open(item);
        if (opened == null) return 0;

        int total = 0;
        for (ItemStack inside : opened.state().getInventory().getContents()) {
            if (inside != null && order.matches(inside)) total += inside.getAmount();
        }
        return total;
    }


    /**
     * Nimmt bis zu `count` Items, die auf den Auftrag gehen, aus dem Inhalt einer
     * Kopie des Shulkers.
     */
    private static Box take(Order order, ItemStack shulker, int count) {
        // If taking fails, the untouched original is delivered instead.
        ItemStack copy = shulker.clone();   // nie die Kiste anfassen, die abgegeben wurde
        Opened opened = open(copy);
        if (opened == null) return null;

        ItemStack[] contents = opened.state().getInventory().getContents();
        int left = count;
        List<ItemStack> taken = new ArrayList<>();

        for (int i = 0; i < contents.length && left > 0; i++) {
            ItemStack inside = contents[i];
            if (inside == null || !order.matches(inside)) continue;

            int amount = Math.min(left, inside.getAmount());
            ItemStack part = inside.clone();
            part.setAmount(amount);
            taken.add(part);

            if (amount >= inside.getAmount()) contents[i] = null;
            else {
                ItemStack rest = inside.clone();
                rest.setAmount(inside.getAmount() - amount);
                contents[i] = rest;
            }
            left -= amount;
        }

        // Null when nothing was taken or the contents could not be written back. The count is what
        // was actually taken, which may be less than asked.
        if (taken.isEmpty() || !opened.write(copy, contents)) return null;
        return new Box(copy, taken, count - left);
    }

    /** packt nicht abgegebene Items wieder in die Kiste - was nicht mehr hineinpasst, bleibt uebrig */
    private static List<ItemStack> putBack(ItemStack shulker, List<ItemStack> items) {
        if (items.isEmpty()) return items;
        Opened opened = open(shulker);
        if (opened == null) return items;

        Inventory inventory = opened.state().getInventory();
        // addItem returns what did not fit. Clones keep the inventory from altering the stacks in
        // items.
        List<ItemStack> overflow = new ArrayList<>(inventory.addItem(items.stream()
                .map(ItemStack::clone).toArray(ItemStack[]::new)).values());

        // If the write fails, every item is returned loose rather than counted as packed.
        return opened.write(shulker, inventory.getContents()) ? overflow : items;
    }


    /** eine Kiste direkt aus dem ItemStack - Zugriffe darauf koennen scheitern */
    private record Opened(BlockStateMeta meta, ShulkerBox state) {

        /** schreibt den Inhalt zurueck und haengt ihn wieder an den Stack */
        boolean write(ItemStack shulker, ItemStack[] contents) {
            try {
                state.getInventory().setContents(contents);
                meta.setBlockState(state);
                return shulker.setItemMeta(meta);
            } catch (RuntimeException ignored) {
                return false;
            }
        }
    }

    private static Opened open(ItemStack shulker) {
        // Only a single, unstacked shulker with item meta is opened.
        if (!isShulker(shulker) || shulker.getAmount() != 1 || !shulker.hasItemMeta()) return null;
        try {
            if (!(shulker.getItemMeta() instanceof BlockStateMeta meta) || !meta.hasBlockState()) return null;
            return meta.getBlockState() instanceof ShulkerBox state ? new Opened(meta, state) : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

}
