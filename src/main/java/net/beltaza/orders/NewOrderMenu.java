/*
 * Shows and edits the draft of a new order kept in the player's ViewState: item, amount, price per
 * item and enchantments. The item and enchantment buttons open other menus, which write into the
 * same ViewState, while amount and price are asked for as typed input, after which a new
 * NewOrderMenu is opened with the updated draft. Confirm passes the draft to
 * OrdersPlugin.createOrder, which checks it, takes the total into escrow and clears the draft.
 */
package net.beltaza.orders;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.orders.lib.economy.EconomyHook;
import net.beltaza.orders.lib.gui.ItemSpec;
import net.beltaza.orders.lib.gui.Menu;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** The order draft: item, amount, price and enchantments, confirmed into an order. */
public final class NewOrderMenu extends Menu implements OrdersPlugin.OrdersOwned {

    private final OrdersPlugin module;
    private final MenuFile file;
    private final ViewState state;

    public NewOrderMenu(Player player, OrdersPlugin module) {
        super(player);
        this.module = module;
        this.file = module.newOrderMenuFile();
        // The draft lives in the shared ViewState rather than in this menu, so it survives the
        // menu being closed and reopened.
        this.state = module.state(player);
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
     * Unset values show as "-": no item, an amount of zero or less, or a price of zero or less.
     */
    private Map<String, String> placeholders() {
        Map<String, String> values = new HashMap<>();
        boolean item = state.draftItem() != null;
        values.put("item", item ? module.itemName(state.draftItem()) : "-");
        values.put("material", item ? state.draftItem().name() : "-");
        values.put("amount", state.draftAmount() > 0 ? String.valueOf(state.draftAmount()) : "-");
        values.put("price", state.draftPrice() > 0 ? module.money(state.draftPrice()) : "-");
        // The total is always computed: 3 items at 2.5 give 7.5, passed through money(); while the
        // amount or the price is still 0, the product is 0.
        values.put("total", module.money(state.draftAmount() * state.draftPrice()));
        // enchantSummary falls back to the enchantments.none text when nothing is chosen.
        values.put("enchants", module.enchantSummary(state.draftEnchants()));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = placeholders();
        file.config().render(getInventory(), values);
        ItemSpec spec = file.config().item("item");
        // Without a draft item, or without an "item" entry in the layout, the item button stays as
        // the layout drew it.
        if (spec == null || state.draftItem() == null) {
            return;
        }
        // The item button shows the draft item with its enchantments.
        ItemStack preview = MenuFile.restyle(spec.build(values), module.draftStack(state));
        for (int slot : file.config().slotsOfAction("item")) {
            getInventory().setItem(slot, preview.clone());
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Only clicks in the menu itself are handled; clicks in the player's own inventory are
        // ignored here.
        if (!clickedTopInventory(event)) {
            return;
        }
        String action = file.config().actionAt(event.getSlot());
        if (action == null) {
            return;
        }
        switch (action) {
            case "item" -> {
                new ItemPickerMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            // Text that is not a whole number counts as 0 and is refused with the input quoted:
            // "12" sets 12, while "abc", "0" and "-3" are refused. An empty reply arrives as null
            // and keeps the old amount.
            case "amount" -> module.ask(viewer, "amount", text -> {
                if (text != null) {
                    int amount;
                    try {
                        amount = Integer.parseInt(text.trim());
                    } catch (NumberFormatException invalid) {
                        amount = 0;
                    }
                    if (amount >= 1) state.setDraftAmount(amount);
                    else module.refuse(viewer, "order.bad-amount", Map.of("input", text));
                }
                // The menu is always opened anew, since the question may have closed the inventory
                // to wait for chat.
                new NewOrderMenu(viewer, module).open();
            });
            case "price" -> module.ask(viewer, "price", text -> {
                if (text != null) {
                    // parseAmount reads "2.5k" as 2500 and gives 0 for anything it cannot read.
                    double price = EconomyHook.parseAmount(text);
                    // Only a positive price is kept, so anything parseAmount cannot read ends in
                    // the refusal.
                    if (price > 0) state.setDraftPrice(price);
                    else module.refuse(viewer, "order.bad-price", Map.of("input", text));
                }
                new NewOrderMenu(viewer, module).open();
            });
            case "enchants" -> {
                // The enchantment menu opens only for a chosen item that has at least one
                // enchantment on offer.
                if (state.draftItem() == null || module.enchants().offered(state.draftItem()).isEmpty()) {
                    module.refuse(viewer, "enchant.none-for-item", Map.of());
                    return;
                }
                new EnchantMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            case "confirm" -> {
                // On success the player sees their orders; on refusal createOrder has already sent
                // the message, and the menu is redrawn with the unchanged draft.
                if (module.createOrder(viewer)) {
                    new YourOrdersMenu(viewer, module).open();
                } else {
                    refresh();
                }
            }
            case "back" -> {
                module.openOverview(viewer);
                module.sounds().play(viewer, "click");
            }
            case "close" -> viewer.closeInventory();
            default -> { }
        }
    }
}
