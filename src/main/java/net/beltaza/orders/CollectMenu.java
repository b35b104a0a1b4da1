package net.beltaza.orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Shows one order's collectable items, split into piles of at most one stack. Left-click
 * takes the single amount, right-click the stack amount, shift-click everything; {@code Q}
 * and {@code Ctrl+Q} drop items from the order. The click modes are switched on and off
 * together by one setting.
 */
final class CollectMenu extends ContentMenu<Integer> {

    private final long orderId;
    private int page;
    private List<Integer> piles = List.of();
    /**
     * Starts at -1 to mark that no piles have been built yet.
     */
    private long builtVersion = -1L;

    CollectMenu(Player player, OrdersPlugin module, long orderId) {
        super(player, module, module.collectMenuFile());
        this.orderId = orderId;
    }

    private Order order() {
        return module.store().byId(orderId);
    }

    @Override
    protected List<Integer> entries() {
        // The piles are rebuilt only when the store has changed since the last build.
        if (builtVersion == module.store().version()) {
            return piles;
        }
        Order order = order();
        List<Integer> built = new ArrayList<>();
        if (order != null) {
            // Clamped to at least 1 so the loop below always steps down and ends.
            int stackSize = Math.max(1, order.item().getMaxStackSize());
            // Splits the collectable count into full stacks plus one remainder: 150 collectable
            // with a stack size of 64 gives piles of 64, 64 and 22. The list is empty when the
            // order is gone or nothing is collectable.
            for (int left = order.collectable(); left > 0; left -= stackSize) {
                built.add(Math.min(left, stackSize));
            }
        }
        piles = built;
        builtVersion = module.store().version();
        return piles;
    }

    @Override
    protected int page() {
        return page;
    }

    @Override
    protected void setPage(int next) {
        // Only the lower bound is enforced here.
        page = Math.max(0, next);
    }

    @Override
    protected ItemStack render(Integer pile) {
        Order order = order();
        if (order == null) {
            return null;
        }
        // Cloned so setting the pile amount does not change the order's own item.
        ItemStack item = order.item().clone();
        item.setAmount(pile);

        Map<String, String> values = module.placeholders(order);
        values.put("stack", String.valueOf(pile));
        values.put("take_left", module.takeText(module.takeSingleAmount()));
        values.put("take_right", module.takeText(module.takeStackAmount()));
        values.put("drop_q", String.valueOf(module.dropSingleAmount()));
        values.put("drop_ctrl_q", String.valueOf(module.dropStackAmount()));
        return file.decorate(item, values);
    }

    @Override
    protected Map<String, String> placeholders() {
        Order order = order();
        return order == null ? new HashMap<>() : module.placeholders(order);
    }

    @Override
    protected void onEntryClick(InventoryClickEvent event, Integer pile) {
        Order order = resolved();
        if (order == null) {
            return;
        }

        boolean modes = module.quickKeys(); // the per-click amount/drop modes are one switch

        // Drop keys take items out of the order by dropping them.
        if (modes && (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP)) {
            int amount = event.getClick() == ClickType.CONTROL_DROP
                    ? module.dropStackAmount() : module.dropSingleAmount();
            module.dropCollectable(viewer, order, amount);
            afterTaking();
            return;
        }

        // With the modes switched off, every click takes the single amount.
        int amount = modes && event.isRightClick() ? module.takeStackAmount() : module.takeSingleAmount();
        // -1 means take exactly the clicked pile.
        if (amount == -1) {
            amount = pile;
        }
        // Shift-click overrides both the single and the stack amount, but only while the modes are
        // on.
        if (modes && event.isShiftClick()) {
            amount = Integer.MAX_VALUE; // as much as can be taken
        }
        module.collect(viewer, order, amount);
        afterTaking();
    }

    @Override
    protected void onAction(String action, InventoryClickEvent event) {
        switch (action) {
            case "collect_all" -> {
                Order order = resolved();
                if (order == null) {
                    return;
                }
                module.collectAll(viewer, order);
                afterTaking();
            }
            case "back" -> {
                new OrderMenu(viewer, module, orderId).open();
                module.sounds().play(viewer, "click");
            }
            default -> { }
        }
    }

    /**
     * Returns null after sending the viewer back to their orders list, so callers must stop on
     * null.
     */
    private Order resolved() {
        Order order = order();
        if (order == null) { // the order no longer exists
            module.message(viewer, "order.gone");
            module.sounds().play(viewer, "error");
            new YourOrdersMenu(viewer, module).open();
        }
        return order;
    }

    private void afterTaking() {
        // The order is read again because taking items may have removed it or emptied it.
        Order order = order();
        if (order == null) {
            new YourOrdersMenu(viewer, module).open();
            return;
        }
        if (order.collectable() <= 0) {
            // Nothing left to collect, so step back to the order's page.
            new OrderMenu(viewer, module, orderId).open();
            return;
        }
        refresh();
    }
}
