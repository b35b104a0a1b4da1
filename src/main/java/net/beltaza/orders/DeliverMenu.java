package net.beltaza.orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.orders.lib.gui.Menu;
import net.beltaza.orders.lib.gui.MenuConfig;
import net.beltaza.orders.lib.item.Items;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The deposit chest of one order: the slots of the action {@code deposit} take items, and on close
 * they are delivered; what the order does not take goes back to the player.
 */
public final class DeliverMenu extends Menu implements OrdersPlugin.OrdersOwned {

    private final OrdersPlugin module;
    /** The layout the chest was opened with, so a reload does not move its deposit slots. */
    private final MenuConfig config;
    private final long orderId;

    public DeliverMenu(Player player, OrdersPlugin module, long orderId) {
        super(player);
        this.module = module;
        this.config = module.deliverMenuFile().config();
        this.orderId = orderId;
    }

    private Map<String, String> placeholders() {
        Order order = module.store().byId(orderId);
        return order == null ? new HashMap<>() : module.placeholders(order);
    }

    @Override
    protected String title() {
        return Text.apply(config.title(), placeholders());
    }

    @Override
    protected int rows() {
        return config.rows();
    }

    @Override
    protected void draw() {
        config.render(getInventory(), placeholders());
    }

    /** Items may move, so clicks are only cancelled where they touch anything but a deposit slot. */
    @Override
    protected boolean cancelByDefault() {
        return false;
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (clickedTopInventory(event)) {
            String action = config.actionAt(event.getSlot());
            if ("deposit".equals(action)) {
                return;
            }
            event.setCancelled(true);
            if ("back".equals(action)) {
                handIn();
                new DeliverOrderMenu(viewer, module, orderId).open();
                module.sounds().play(viewer, "click");
            }
            return;
        }
        if (event.isShiftClick()) {
            // A shift-click would move the stack into any free top slot, so it is moved into the
            // deposit slots here instead.
            event.setCancelled(true);
            ItemStack moving = event.getCurrentItem();
            if (moving == null || moving.getType().isAir()) {
                return;
            }
            ItemStack left = moving.clone();
            for (int pass = 0; pass < 2 && left.getAmount() > 0; pass++) {
                for (int slot : config.slotsOfAction("deposit")) {
                    ItemStack there = getInventory().getItem(slot);
                    if (pass == 0 && there != null && there.isSimilar(left)) {
                        int moved = Math.min(left.getAmount(), there.getMaxStackSize() - there.getAmount());
                        if (moved <= 0) continue;
                        there.setAmount(there.getAmount() + moved);
                        getInventory().setItem(slot, there);
                        left.setAmount(left.getAmount() - moved);
                    } else if (pass == 1 && (there == null || there.getType().isAir())) {
                        getInventory().setItem(slot, left.clone());
                        left.setAmount(0);
                    }
                    if (left.getAmount() <= 0) break;
                }
            }
            event.getClickedInventory().setItem(event.getSlot(), left.getAmount() > 0 ? left : null);
        }
    }

    @Override
    protected void onClose(InventoryCloseEvent event) {
        handIn();
    }

    /** Delivers what lies in the deposit slots and empties them. */
    void handIn() {
        List<ItemStack> deposited = new ArrayList<>();
        for (int slot : config.slotsOfAction("deposit")) {
            ItemStack item = getInventory().getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            deposited.add(item.clone());
            getInventory().setItem(slot, null);
        }
        if (deposited.isEmpty()) {
            return;
        }
        Order order = module.store().byId(orderId);
        if (order == null) {
            module.message(viewer, "order.gone");
            for (ItemStack item : deposited) Items.give(viewer, item);
            return;
        }
        module.handIn(viewer, order, deposited);
    }
}
