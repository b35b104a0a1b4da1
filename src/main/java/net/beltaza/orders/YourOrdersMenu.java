/*
 * Lists the viewer's own orders, paged through the ordersPage kept in their ViewState. A clicked
 * order opens OrderMenu; the actions open the new-order menu or the overview. CollectTest reaches
 * fully delivered orders through this list, so an owner can still open one to collect it.
 */
package net.beltaza.orders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** The viewer's own orders. */
public final class YourOrdersMenu extends ContentMenu<Order> {

    private final ViewState state;

    public YourOrdersMenu(Player player, OrdersPlugin module) {
        super(player, module, module.yourOrdersMenuFile());
        this.state = module.state(player);
    }

    @Override
    protected List<Order> entries() {
        return module.store().ordersOf(viewer.getUniqueId());
    }

    @Override
    protected int page() {
        return state.ordersPage();
    }

    @Override
    protected void setPage(int page) {
        state.setOrdersPage(page);
    }

    @Override
    protected ItemStack render(Order order) {
        return file.decorate(order.item(), module.placeholders(order));
    }

    @Override
    protected Map<String, String> placeholders() {
        Map<String, String> values = new HashMap<>();
        int limit = module.orderLimit(viewer);
        values.put("count", String.valueOf(module.store().countOf(viewer.getUniqueId())));
        // A limit of zero or below is shown as the infinity sign, so a count of 3 with limit 0
        // reads 3 and ∞.
        values.put("limit", limit <= 0 ? "\u221E" : String.valueOf(limit));
        return values;
    }

    @Override
    protected void onEntryClick(InventoryClickEvent event, Order order) {
        // Only the id is passed, and OrderMenu is built from that.
        new OrderMenu(viewer, module, order.id()).open();
        module.sounds().play(viewer, "click");
    }

    @Override
    protected void onAction(String action, InventoryClickEvent event) {
        switch (action) {
            case "new_order" -> {
                new NewOrderMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            case "back" -> {
                module.openOverview(viewer);
                module.sounds().play(viewer, "click");
            }
            case "close" -> viewer.closeInventory();
            // Unknown actions are ignored; arrow cases never fall through.
            default -> { }
        }
    }
}
