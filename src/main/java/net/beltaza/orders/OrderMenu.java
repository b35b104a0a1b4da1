/*
 * Shows one order, looked up by id from the module's store on every use, so the menu always
 * reflects the current counters and notices when the order disappears. draw renders the configured
 * layout with the order's placeholders. It then overlays the info item restyled to the order's
 * item, a collect or no_collect indicator, and take buttons whose stack size shows their amount;
 * when nothing is collectable, the take buttons are blanked with the filler item instead. Clicks
 * in the top inventory are dispatched by the slot's configured action. Any action on an order that
 * has left the store ends in gone, which returns the viewer to the order list.
 */
package net.beltaza.orders;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.orders.lib.gui.ItemSpec;
import net.beltaza.orders.lib.gui.Menu;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The view of one order: item, progress, and the collected storage.
 */
public final class OrderMenu extends Menu implements OrdersPlugin.OrdersOwned {

    private final OrdersPlugin module;
    private final MenuFile file;
    private final long orderId;

    public OrderMenu(Player viewer, OrdersPlugin module, long orderId) {
        super(viewer);
        this.module = module;
        this.file = module.orderMenuFile();
        this.orderId = orderId;
    }

    /**
     * Not cached: each caller gets a fresh lookup, which returns null once the order has left the
     * store.
     */
    private Order order() {
        return module.store().byId(orderId);
    }

    @Override protected String title() {
        return Text.apply(file.title(), placeholders());
    }

    @Override protected int rows() { return file.rows(); }

    /**
     * An empty map for a vanished order lets the title and the layout still render, with their
     * placeholders left unfilled.
     */
    private Map<String, String> placeholders() {
        Order order = order();
        return order == null ? new HashMap<>() : module.placeholders(order);
    }

    @Override
    protected void draw() {
        Order order = order();
        Map<String, String> ctx = placeholders();
        file.config().render(getInventory(), ctx);
        // The base layout is drawn even when the order is gone; only the order-specific overlays
        // are skipped.
        if (order == null) return;

        ItemSpec info = file.config().item("info");
        if (info != null) {
            // The configured info item is restyled onto the order's item, and each info slot gets
            // its own clone.
            ItemStack display = MenuFile.restyle(info.build(ctx), order.item());
            for (int slot : file.config().slotsOfAction("info")) getInventory().setItem(slot, display.clone());
        }

        boolean any = order.collectable() > 0;
        // The indicator spec is chosen by whether anything is collectable, but it is always drawn
        // into the slots whose action is "collect".
        ItemSpec indicator = file.config().item(any ? "collect" : "no_collect");
        if (indicator != null) {
            for (int slot : file.config().slotsOfAction("collect")) getInventory().setItem(slot, indicator.build(ctx));
        }
        drawTakeButtons(any);
    }

    private void drawTakeButtons(boolean any) {
        // The filler item is only needed when nothing is collectable, because that is the only
        // case where take buttons are blanked.
        ItemStack blank = any ? null : background();
        for (int slot = 0; slot < getInventory().getSize(); slot++) {
            if (!"take".equals(file.config().actionAt(slot))) continue;
            if (!any) {
                getInventory().setItem(slot, blank == null ? null : blank.clone());
                continue;
            }
            ItemStack button = getInventory().getItem(slot);
            // Skips take slots that the rendered layout left empty.
            if (button == null) continue;
            Integer amount = file.amountAt(slot);
            // The button's stack size shows the take amount; "all" shows as 1.
            int wanted = amount == null || amount == Integer.MAX_VALUE ? 1 : amount;
            // Clamped to between 1 and the item's max stack size, so an amount of 64 on an item
            // that stacks to 16 shows 16, and an amount of 0 shows 1.
            button.setAmount(Math.max(1, Math.min(wanted, button.getMaxStackSize())));
            getInventory().setItem(slot, button);
        }
    }

    /** The item the filler slots carry - reused for an empty take button. */
    private ItemStack background() {
        // Returns the first non-empty filler slot's item, or null when the layout has no filler,
        // in which case blanked take slots become empty.
        for (int slot : file.config().layout().slotsOf(file.config().fillerSymbol())) {
            ItemStack item = getInventory().getItem(slot);
            if (item != null) return item.clone();
        }
        return null;
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Clicks in the viewer's own inventory are ignored.
        if (!clickedTopInventory(event)) return;
        String action = file.config().actionAt(event.getSlot());
        if (action == null) return;

        switch (action) {
            case "back" -> {
                new YourOrdersMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            case "take" -> take(file.amountAt(event.getSlot()));
            case "collect" -> openCollect();
            case "cancel_order" -> openConfirm();
            case "close" -> viewer.closeInventory();
            default -> {
            }
        }
    }

    private void take(Integer amount) {
        Order order = order();
        if (order == null) {
            gone();
            return;
        }
        // A null amount or Integer.MAX_VALUE both mean "take everything" and are passed on as
        // Integer.MAX_VALUE.
        module.collect(viewer, order, amount == null || amount == Integer.MAX_VALUE ? Integer.MAX_VALUE : amount);
        // Collecting may have removed the order from the store.
        if (order() == null) new YourOrdersMenu(viewer, module).open();
        else refresh();
    }

    private void openCollect() {
        Order order = order();
        if (order == null) {
            gone();
            return;
        }
        // Checked before opening so that an empty collect menu is never shown.
        if (order.collectable() <= 0) {
            module.message(viewer, "order.nothing-to-collect");
            module.sounds().play(viewer, "error");
            return;
        }
        new CollectMenu(viewer, module, orderId).open();
        module.sounds().play(viewer, "click");
    }

    private void openConfirm() {
        if (order() == null) {
            gone();
            return;
        }
        new ConfirmCancelMenu(viewer, module, orderId).open();
        module.sounds().play(viewer, "click");
    }

    /** The order left the store while this menu was open. */
    private void gone() {
        module.message(viewer, "order.gone");
        module.sounds().play(viewer, "error");
        new YourOrdersMenu(viewer, module).open();
    }
}
