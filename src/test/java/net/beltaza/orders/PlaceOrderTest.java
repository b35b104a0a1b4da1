/*
 * Drives order placing through console lines as a player would. Clicks lead from the orders
 * overview through the item picker and new-order menu to the enchant menu, and sign answers fill
 * in the amount and price. The first test checks that placing takes the order's full value and
 * keeps it as escrow. The second checks each refusal, and that a limit permission lifts the
 * per-player cap.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.junit.jupiter.api.Test;

class PlaceOrderTest extends ServerTest {

    /** Types an answer on the sign that a click opened. */
    String type(String name, String text) {
        // Ticks before and after the sign answer and returns everything the three lines printed,
        // so callers can check the reply.
        return run("tick", "sign " + name + " " + text, "tick");
    }

    @Test
    void placesAnEnchantedOrderWithItsValueInEscrow() throws Exception {
        boot();
        run("join alice", "money alice 1000", "alice /orders", "click alice 50", "click alice 10");
        assertInstanceOf(ItemPickerMenu.class, menu("alice"));
        run("click alice 48");
        // The sword is found by name, so the test does not depend on where it sits in the picker.
        run("click alice " + slot("alice", "Diamond Sword"));
        assertInstanceOf(NewOrderMenu.class, menu("alice"));
        run("click alice 12");
        type("alice", "10");
        run("click alice 14");
        type("alice", "50");

        run("click alice 16");
        assertInstanceOf(EnchantMenu.class, menu("alice"));
        // Each shift-click is expected to add the enchantment at the level asserted below: 5 for
        // Sharpness and 3 for Unbreaking.
        run("click alice " + slot("alice", "Sharpness") + " SHIFT_LEFT",
                "click alice " + slot("alice", "Unbreaking") + " SHIFT_LEFT");
        assertTrue(run("click alice " + slot("alice", "Smite")).contains("Smite cannot go with Sharpness."));
        run("click alice 48");
        assertTrue(run("click alice 22").contains("held in escrow"));

        // An amount of 10 at a price of 50 comes to 500, which leaves the 1000 balance and sits on
        // the order as escrow.
        assertEquals(500.0, balance("alice"));
        assertEquals(1, plugin().store().size());
        Order order = plugin().store().all().get(0);
        assertEquals(500.0, order.escrow());
        assertEquals(10, order.amount());
        assertEquals(Material.DIAMOND_SWORD, order.item().getType());
        assertEquals(Map.of(Enchantment.SHARPNESS, 5, Enchantment.UNBREAKING, 3), order.item().getEnchantments());
        assertInstanceOf(YourOrdersMenu.class, menu("alice"));
        assertEquals(null, plugin().state(player("alice")).draftItem());
    }

    @Test
    void refusesBadInputAndWhatCannotBePaidOrIsOverTheLimit() throws Exception {
        boot("orders.max-per-player", 1);
        run("join alice", "money alice 100", "alice /orders", "click alice 50");
        run("click alice 14");
        assertTrue(type("alice", "0").contains("'0' is not a price above 0."));
        run("click alice 12");
        assertTrue(type("alice", "abc").contains("'abc' is not an amount of at least 1."));
        assertTrue(run("click alice 22").contains("Choose an item, an amount and a price first."));
        run("click alice 14");
        type("alice", "2.5k");
        assertEquals(2500.0, plugin().state(player("alice")).draftPrice());

        ViewState draft = plugin().state(player("alice"));
        draft.setDraftItem(Material.DIAMOND);
        draft.setDraftAmount(10);
        draft.setDraftPrice(10.02);
        // 10 × 10.02 = 100.20, just over the 100 balance, so placing fails and nothing is taken.
        assertTrue(run("click alice 22").contains("You need $100.20 for this order."));
        assertEquals(100.0, balance("alice"));

        run("money alice 10000");
        order("alice", new org.bukkit.inventory.ItemStack(Material.COAL), 1, 1);
        // The order put straight into the store counts toward the limit of 1 set at boot, but it
        // took no money, so the balance stays at 10000.
        assertTrue(run("click alice 22").contains("You already have 1 orders."));
        assertEquals(10000.0, balance("alice"));

        run("perm alice skorders.limit.vip true");
        assertEquals(10, plugin().orderLimit(player("alice")));
        run("click alice 22");
        assertEquals(2, plugin().store().size());
        // Under the VIP limit of 10 the same draft goes through: 10000 − 100.20 = 9899.80,
        // compared with a small delta for double rounding.
        assertEquals(9899.8, balance("alice"), 1e-9);
    }
}
