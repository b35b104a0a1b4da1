/*
 * Shows an inventory menu for delivering items to one order. The order is looked up by id in the
 * module's store on every use, so a removed or changed order shows up on the next draw or click.
 * Placeholders built from the order and the viewer's carried amount fill the title and the layout.
 * Slot clicks map to actions, and the two delivering actions first pass deliverable(), which sends
 * the player to the deposit menu, delivers everything held, or refuses with a message and error
 * sound.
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

public final class DeliverOrderMenu extends Menu implements OrdersPlugin.OrdersOwned {

    private final OrdersPlugin module;
    private final MenuFile file;
    /**
     * Only the id is kept, so every call to order() reads the store's current state.
     */
    private final long orderId;

    public DeliverOrderMenu(Player player, OrdersPlugin module, long orderId) {
        super(player);
        this.module = module;
        this.file = module.deliverOrderMenuFile();
        this.orderId = orderId;
    }

    /**
     * Returns null once the order is gone from the store, and every caller checks for that.
     */
    private Order order() {
        return module.store().byId(orderId);
    }

    @Override
    protected String title() {
        return Text.apply(file.title(), placeholders());
    }

    @Override
    protected int rows() {
        return file.rows();
    }

    /**
     * An empty map lets the title and layout still render when the order no longer exists.
     */
    private Map<String, String> placeholders() {
        Order order = order();
        if (order == null) {
            return new HashMap<>();
        }
        Map<String, String> placeholders = module.placeholders(order);
        int carried = module.carried(viewer, order);
        // Delivery is capped by what the order still needs: carrying 40 with 25 remaining gives
        // deliver_all 25.
        int fill = Math.min(carried, order.remaining());
        placeholders.put("holding", String.valueOf(carried));
        placeholders.put("deliver_all", String.valueOf(fill));
        // The payout is also capped by the escrow: 25 at price 10 is 250, but with 200 in escrow
        // it shows 200.
        placeholders.put("payout_all", module.money(Math.min(fill * order.price(), order.escrow())));
        return placeholders;
    }

    @Override
    protected void draw() {
        Order order = order();
        Map<String, String> placeholders = placeholders();
        // The base layout is drawn first so the order-specific items set below overwrite its
        // slots, and only the layout is shown once the order is gone.
        file.config().render(getInventory(), placeholders);
        if (order == null) {
            return;
        }

        ItemSpec infoSpec = file.config().item("info");
        if (infoSpec != null) {
            // The built info item takes its look from the order's item, and each slot gets its own
            // clone rather than one shared stack.
            ItemStack info = MenuFile.restyle(infoSpec.build(placeholders), order.item());
            for (int slot : file.config().slotsOfAction("info")) {
                getInventory().setItem(slot, info.clone());
            }
        }
        // If the viewer holds none of the item, the deliver_all slots show the no_deliver_all item
        // instead.
        if (module.carried(viewer, order) <= 0) {
            ItemSpec disabled = file.config().item("no_deliver_all");
            if (disabled != null) {
                for (int slot : file.config().slotsOfAction("deliver_all")) {
                    getInventory().setItem(slot, disabled.build(placeholders));
                }
            }
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory are ignored.
        if (!clickedTopInventory(event)) {
            return;
        }
        String action = file.config().actionAt(event.getSlot());
        if (action == null) {
            return;
        }
        switch (action) {
            case "deliver_all" -> deliverAll();
            case "deliver" -> openDeposit();
            case "back" -> {
                module.openOverview(viewer);
                module.sounds().play(viewer, "click");
            }
            case "close" -> viewer.closeInventory();
            default -> { }
        }
    }

    private void deliverAll() {
        Order order = deliverable();
        if (order == null) {
            return;
        }
        module.deliverAll(viewer, order);
        // The order is read again because delivering may fill or remove it. In that case the
        // player goes back to the overview, and otherwise the menu refreshes with the new counts.
        Order after = order();
        if (after == null || after.filled()) {
            module.openOverview(viewer);
        } else {
            refresh();
        }
    }

    private void openDeposit() {
        Order order = deliverable();
        if (order == null) {
            return;
        }
        new DeliverMenu(viewer, module, order.id()).open();
        module.sounds().play(viewer, "click");
    }

    /**
     * Checks run in a fixed order. A missing or full order also sends the player to the overview,
     * while a missing permission or an own order leaves this menu open.
     */
    private Order deliverable() {
        Order order = order();
        if (order == null) {
            module.message(viewer, "order.gone");
            module.sounds().play(viewer, "error");
            module.openOverview(viewer);
            return null;
        }
        if (!viewer.hasPermission("skorders.deliver")) {
            module.message(viewer, "no-permission");
            module.sounds().play(viewer, "error");
            return null;
        }
        // Delivering to one's own order is refused only when allowOwnOrders() is false.
        if (order.owner().equals(viewer.getUniqueId()) && !module.allowOwnOrders()) {
            module.message(viewer, "delivery.own-order");
            module.sounds().play(viewer, "error");
            return null;
        }
        if (order.filled()) {
            module.message(viewer, "delivery.order-full");
            module.sounds().play(viewer, "error");
            module.openOverview(viewer);
            return null;
        }
        return order;
    }
}
