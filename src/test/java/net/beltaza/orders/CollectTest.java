/*
 * Tests collecting delivered items and cancelling, from alice's side of her own diamond order.
 * yourOrder builds the order with a chosen amount delivered and opens her OrderMenu through the
 * your-orders list. The tests then take items by slot and click type, drop them, collect
 * everything into the world, and cancel through ConfirmCancelMenu. They check her inventory, the
 * ground, her balance and whether the store still holds the order.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CollectTest extends ServerTest {

    /** Alice's order of 100 diamonds at 2.0 with {@code delivered} delivered, opened in her OrderMenu. */
    Order yourOrder(int delivered) {
        run("money alice 0");
        Order order = order("alice", new ItemStack(Material.DIAMOND), 100, 2.0);
        order.book(delivered);
        run("alice /orders", "click alice 49");
        assertInstanceOf(YourOrdersMenu.class, menu("alice"));
        run("click alice 10");
        assertInstanceOf(OrderMenu.class, menu("alice"));
        return order;
    }

    @Test
    void takesDropsAndCollectsUntilTheOrderLeavesTheStore() throws Exception {
        boot();
        run("join alice");
        Order order = yourOrder(100);
        // These two buttons take 17 in all, so 83 remain, shown below as piles of 64 and 19.
        run("click alice 19", "click alice 21");
        assertEquals(17, count("alice", Material.DIAMOND));

        run("click alice 39");
        assertInstanceOf(CollectMenu.class, menu("alice"));
        String piles = run("view alice");
        assertTrue(piles.contains("64 Diamond") && piles.contains("19 Diamond"), piles);
        run("click alice 10");
        assertEquals(18, count("alice", Material.DIAMOND));
        run("click alice 11 RIGHT");
        assertEquals(36, count("alice", Material.DIAMOND));
        // Taking 1 and then 18 after the first 17 makes 36; the drops of 1 and 63 empty the rest,
        // since 36 + 64 = 100. The store then no longer holds the order and her menu falls back to
        // the list.
        run("click alice 10 DROP", "click alice 10 CONTROL_DROP", "tick 20");
        String ground = run("ground");
        assertTrue(ground.contains("DIAMOND x1") && ground.contains("DIAMOND x63"), ground);
        assertNull(plugin().store().byId(order.id()));
        assertInstanceOf(YourOrdersMenu.class, menu("alice"));
    }

    @Test
    void takingIsBoundedByTheRoomAndCollectAllDropsTheRest() throws Exception {
        boot();
        // 35 stacks of dirt leave one of the 36 storage slots free, so a take fits exactly one
        // stack of 64 and 36 stay collectable.
        run("join alice", "give alice DIRT " + 35 * 64);
        Order order = yourOrder(100);
        run("click alice 25");
        assertEquals(64, count("alice", Material.DIAMOND));
        assertEquals(36, order.collectable());

        run("click alice 39");
        assertTrue(run("click alice 10 RIGHT").contains("Your inventory is full."));
        assertEquals(36, order.collectable());
        run("click alice 40");
        assertTrue(run("ground").contains("DIAMOND x36"));
        assertNull(plugin().store().byId(order.id()));
    }

    @Test
    void quickKeysOffMakeEveryClickTakeTheSingleAmount() throws Exception {
        boot("collect.quick-keys", false);
        run("join alice");
        Order order = yourOrder(10);
        // With quick keys off, the right, shift and drop clicks each take one, so 3 are taken and
        // 7 remain.
        run("click alice 39", "click alice 10 RIGHT", "click alice 10 SHIFT_LEFT", "click alice 10 DROP");
        assertEquals(3, count("alice", Material.DIAMOND));
        assertEquals(7, order.collectable());
    }

    @Test
    void cancellingRefundsTheEscrowAndKeepsDeliveredItemsForPickup() throws Exception {
        boot();
        run("join alice");
        Order order = yourOrder(30);
        run("click alice 41");
        assertInstanceOf(ConfirmCancelMenu.class, menu("alice"));
        // The refund is the undelivered part, (100 - 30) × 2.0 = 140. The 30 delivered stay for
        // pickup, and the order counts as filled.
        assertTrue(run("click alice 11").contains("$140.00 refunded"));
        assertEquals(140.0, balance("alice"));
        assertEquals(30, order.amount());
        assertEquals(30, order.collectable());
        assertEquals(0.0, order.escrow());
        assertTrue(order.filled());
        assertEquals(order, plugin().store().byId(order.id()));

        Order fresh = order("alice", new ItemStack(Material.COAL), 10, 1.0);
        new ConfirmCancelMenu(player("alice"), plugin(), fresh.id()).open();
        run("click alice 11");
        assertNull(plugin().store().byId(fresh.id()));
        // Cancelling the coal order with nothing delivered refunds 10 and removes it, bringing her
        // to 150.
        assertEquals(150.0, balance("alice"));

        Order refused = order("alice", new ItemStack(Material.COAL), 10, 1.0);
        // With this balance the refund is refused, so the escrow of 10 stays and the order still
        // accepts a booking.
        run("money alice 1000000000000");
        new ConfirmCancelMenu(player("alice"), plugin(), refused.id()).open();
        assertTrue(run("click alice 11").contains("The refund failed"));
        assertEquals(10.0, refused.escrow());
        assertEquals(1, refused.book(1).count());
    }
}
