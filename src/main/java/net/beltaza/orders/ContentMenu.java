package net.beltaza.orders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.beltaza.orders.lib.gui.Menu;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A paged list: the entries of the current page go into the slots of the action {@code entry},
 * the arrows turn the pages and every other action goes to {@link #onAction}.
 */
abstract class ContentMenu<T> extends Menu implements OrdersPlugin.OrdersOwned {

    protected final OrdersPlugin module;
    protected final MenuFile file;
    /** The entries drawn on the current page, one per entry slot, null where the slot is empty. */
    private final List<T> shown = new ArrayList<>();

    protected ContentMenu(Player player, OrdersPlugin module, MenuFile file) {
        super(player);
        this.module = module;
        this.file = file;
    }

    protected abstract List<T> entries();

    protected abstract int page();

    protected abstract void setPage(int page);

    protected abstract ItemStack render(T entry);

    /** A new mutable map on every call. */
    protected abstract Map<String, String> placeholders();

    protected abstract void onEntryClick(InventoryClickEvent event, T entry);

    protected abstract void onAction(String action, InventoryClickEvent event);

    /** Runs after the page is drawn, with the placeholders it was drawn with. */
    protected void afterDraw(Map<String, String> placeholders) {
    }

    @Override
    protected String title() {
        return Text.apply(file.title(), paged(entries().size()));
    }

    @Override
    protected int rows() {
        return file.rows();
    }

    private int perPage() {
        return Math.max(1, file.config().slotsOfAction("entry").size());
    }

    private int pages(int count) {
        return Math.max(1, (count + perPage() - 1) / perPage());
    }

    /** Clamps the page to the entries and adds the page placeholders. */
    private Map<String, String> paged(int count) {
        int pages = pages(count);
        setPage(Math.max(0, Math.min(page(), pages - 1)));
        Map<String, String> values = placeholders();
        values.put("page", String.valueOf(page() + 1));
        values.put("pages", String.valueOf(pages));
        return values;
    }

    @Override
    protected void draw() {
        List<T> all = entries();
        Map<String, String> values = paged(all.size());
        file.config().render(getInventory(), values);
        shown.clear();
        int first = page() * perPage();
        for (int slot : file.config().slotsOfAction("entry")) {
            int index = first + shown.size();
            T entry = index < all.size() ? all.get(index) : null;
            shown.add(entry);
            getInventory().setItem(slot, entry == null ? null : render(entry));
        }
        file.config().paging(getInventory(), page(), pages(all.size()));
        afterDraw(values);
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) {
            return;
        }
        String action = file.config().actionAt(event.getSlot());
        if (action == null) {
            return;
        }
        switch (action) {
            case "previous", "page_previous" -> turn(-1);
            case "next", "page_next" -> turn(1);
            case "entry" -> {
                int index = file.config().slotsOfAction("entry").indexOf(event.getSlot());
                T entry = index >= 0 && index < shown.size() ? shown.get(index) : null;
                if (entry != null) {
                    onEntryClick(event, entry);
                }
            }
            default -> onAction(action, event);
        }
    }

    private void turn(int step) {
        setPage(page() + step);
        module.sounds().play(viewer, "click");
        refresh();
    }
}
