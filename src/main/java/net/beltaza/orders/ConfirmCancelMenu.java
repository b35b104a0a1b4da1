/*
 * Shows a yes/no screen for cancelling one order, looked up by its id on every draw and click so
 * it follows the store's current state. The title and items come from the menu file, filled with
 * the order's placeholders, and the info slots get the configured info item restyled onto the
 * order's own item. A click in the top inventory is turned into an action by slot: confirm cancels
 * through the module and opens the order list, cancel returns to the order's page, close shuts the
 * inventory. When the order no longer exists, placeholders are empty and confirm reports that
 * instead.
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

/** "Really cancel?" — confirmation before an order is cancelled. */
public final class ConfirmCancelMenu extends Menu implements OrdersPlugin.OrdersOwned {

    private final OrdersPlugin module;
    private final MenuFile file;
    private final long orderId;

    public ConfirmCancelMenu(Player player, OrdersPlugin module, long orderId) {
        super(player);
        this.module = module;
        this.file = module.confirmCancelMenuFile();
        this.orderId = orderId;
    }

    /**
     * Returns null once the order has left the store, so every caller checks before using it.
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

    private Map<String, String> placeholders() {
        Order order = order();
        return order == null ? new HashMap<>() : module.placeholders(order);
    }

    @Override
    protected void draw() {
        Order order = order();
        Map<String, String> placeholders = placeholders();

        // Runs first, so the info items set below replace whatever the config put in those slots.
        file.config().render(getInventory(), placeholders);
        if (order != null) {
            // The info slots show the configured info item restyled onto the order's own item.
            ItemSpec infoSpec = file.config().item("info");
            if (infoSpec != null) {
                ItemStack info = MenuFile.restyle(infoSpec.build(placeholders), order.item());
                for (int slot : file.config().slotsOfAction("info")) {
                    // A separate clone per slot, so no two slots are handed the same ItemStack
                    // object.
                    getInventory().setItem(slot, info.clone());
                }
            }
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) {
            return;
        }
        // Null means the slot has no configured action, so the click does nothing.
        String action = file.config().actionAt(event.getSlot());
        if (action == null) {
            return;
        }
        switch (action) {
            case "confirm" -> confirm();
            case "cancel" -> {
                new OrderMenu(viewer, module, orderId).open();
                module.sounds().play(viewer, "click");
            }
            case "close" -> viewer.closeInventory();
            default -> { }
        }
    }

    /**
     * Looks the order up again, since it may have gone after this menu was drawn.
     */
    private void confirm() {
        Order order = order();
        if (order == null) {
            module.message(viewer, "order.gone");
            module.sounds().play(viewer, "error");
            new YourOrdersMenu(viewer, module).open();
            return;
        }
        module.cancelOrder(viewer, order);
        new YourOrdersMenu(viewer, module).open();
    }
}
