/*
 * Shows the market: every order not yet filled, narrowed by an optional search term, paged, with
 * clicks routed to the delivery, own-orders and new-order menus. The page and search term are read
 * from and written to the player's ViewState, fetched once in the constructor, so they outlive one
 * open menu. A term is set through module.ask, whose callback stores it, resets the page and
 * reopens the overview. A right click on the search button clears the term and refreshes in place.
 */
package net.beltaza.orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** The market: every order still wanting items, filtered by the viewer's search term. */
public final class OverviewMenu extends ContentMenu<Order> {

    private final ViewState state;

    public OverviewMenu(Player player, OrdersPlugin module) {
        super(player, module, module.overviewMenuFile());
        this.state = module.state(player);
    }

    @Override
    protected List<Order> entries() {
        // Lowercasing with Locale.ROOT keeps matching case-insensitive whatever the server's
        // default locale. A null term disables filtering, while an empty one matches every order,
        // since contains("") is true.
        String term = state.overviewSearch() == null ? null : state.overviewSearch().toLowerCase(Locale.ROOT);
        // Enchantment names are only searched when the term names one at all.
        boolean enchant = term != null && module.enchants().anyNameContains(term);
        List<Order> open = new ArrayList<>();
        for (Order order : module.store().all()) {
            // Filled orders are dropped even when they match; BrowseTest's iron order vanishes
            // from a search for "iron" once all 20 are booked.
            if (order.filled()) continue;
            // Since && binds tighter than ||, the enchant flag gates only the last test. In
            // BrowseTest the term "ne" appears in neither the diamond nor the iron ingot names, so
            // only the sword is kept, through its Sharpness text.
            if (term == null
                    || module.itemName(order.item().getType()).toLowerCase(Locale.ROOT).contains(term)
                    || order.item().getType().name().toLowerCase(Locale.ROOT).contains(term)
                    || enchant && module.enchants().describe(module.enchants().read(order.item()))
                            .toLowerCase(Locale.ROOT).contains(term)) {
                open.add(order);
            }
        }
        return open;
    }

    @Override
    protected int page() {
        return state.overviewPage();
    }

    @Override
    protected void setPage(int page) {
        state.setOverviewPage(page);
    }

    @Override
    protected ItemStack render(Order order) {
        return file.decorate(order.item(), module.placeholders(order));
    }

    @Override
    protected Map<String, String> placeholders() {
        Map<String, String> values = new HashMap<>();
        values.put("search", state.overviewSearch() == null ? "-" : state.overviewSearch());
        return values;
    }

    @Override
    protected void onEntryClick(InventoryClickEvent event, Order order) {
        new DeliverOrderMenu(viewer, module, order.id()).open();
        module.sounds().play(viewer, "click");
    }

    @Override
    protected void onAction(String action, InventoryClickEvent event) {
        switch (action) {
            case "search" -> {
                if (event.isRightClick()) {
                    state.setOverviewSearch(null);
                    module.sounds().play(viewer, "toggle");
                    refresh();
                    return;
                }
                // The page is reset to 0 so the narrower list starts at its first page.
                module.ask(viewer, "search", term -> {
                    state.setOverviewSearch(term);
                    state.setOverviewPage(0);
                    module.openOverview(viewer);
                });
            }
            case "your_orders" -> {
                new YourOrdersMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            case "new_order" -> {
                new NewOrderMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            case "close" -> viewer.closeInventory();
            default -> { }
        }
    }
}
