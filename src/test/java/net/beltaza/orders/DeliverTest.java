/*
 * Tests delivering to alice's diamond order as bob, both directly from the deliver menu and
 * through the deposit chest. market boots with optional settings, sets bob's balance to 0 and
 * books a chosen number of the 100 diamonds in advance, so each test knows how many are still
 * wanted. heldInBoxes counts the items inside shulker boxes. The checks cover payment from escrow,
 * partial deliveries that return the surplus, items taken out of boxes, delivery at server stop,
 * refusals, payment failure and stripping of foreign lore and data.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class DeliverTest extends ServerTest {

    /** The market with alice's order for 100 diamonds at 2.0, {@code delivered} of them delivered. */
    Order market(int delivered, Object... settings) throws Exception {
        boot(settings);
        run("join alice", "join bob", "money bob 0");
        Order order = order("alice", new ItemStack(Material.DIAMOND), 100, 2.0);
        order.book(delivered);
        return order;
    }

    int heldInBoxes(String name) {
        int total = 0;
        for (ItemStack stack : player(name).getInventory().getStorageContents()) {
            if (stack == null || stack.getType() != Material.SHULKER_BOX) continue;
            // A shulker box item keeps its contents in the block state of its BlockStateMeta, so
            // the count reads that inventory.
            ShulkerBox box = (ShulkerBox) ((BlockStateMeta) stack.getItemMeta()).getBlockState();
            for (ItemStack inside : box.getInventory().getContents()) if (inside != null) total += inside.getAmount();
        }
        return total;
    }

    @Test
    void deliversAllThatIsCarriedAndIsPaidFromTheEscrow() throws Exception {
        Order order = market(0);
        run("give bob DIAMOND 70", "bob /orders", "click bob 10");
        assertInstanceOf(DeliverOrderMenu.class, menu("bob"));
        // Slot 20 delivers everything carried. That pays 70 × 2.0 = 140 from the 200 escrow and
        // leaves 60, and the menu stays open because 30 are still wanted.
        assertTrue(run("click bob 20").contains("Delivered 70 Diamond for $140.00."));
        assertEquals(140.0, balance("bob"));
        assertEquals(70, order.delivered());
        assertEquals(60.0, order.escrow());
        assertEquals(0, count("bob", Material.DIAMOND));
        assertInstanceOf(DeliverOrderMenu.class, menu("bob"));
    }

    @Test
    void theDepositChestTakesWhatIsWantedAndGivesBackTheRest() throws Exception {
        Order order = market(70);
        // With 70 booked only 30 are wanted; slot 24 opens the deposit chest.
        run("give bob DIAMOND 50", "give bob SHULKER_BOX 1 holds:DIAMOND:64", "bob /orders", "click bob 10", "click bob 24");
        assertInstanceOf(DeliverMenu.class, menu("bob"));
        // The chest has 36 slots, so bob's hotbar starts at raw slot 63.
        run("click bob 63 SHIFT_LEFT", "click bob 64 SHIFT_LEFT");
        assertEquals(0, count("bob", Material.DIAMOND));
        // Closing the chest delivers 30 of the 50 put in, for 60, and gives 20 back; the 64 boxed
        // diamonds are untouched.
        assertTrue(run("close bob").contains("Delivered 30 Diamond for $60.00."));
        assertEquals(100, order.delivered());
        assertEquals(60.0, balance("bob"));
        assertEquals(20, count("bob", Material.DIAMOND));
        assertEquals(64, heldInBoxes("bob"));
    }

    @Test
    void aServerStopDeliversTheOpenDepositChest() throws Exception {
        Order order = market(90);
        Player bob = player("bob");
        run("give bob DIAMOND 20", "bob /orders", "click bob 10", "click bob 24", "click bob 63 SHIFT_LEFT");
        // Stopping with the chest open still delivers the 10 wanted and returns the other 10. The
        // restart shows the booking was saved.
        assertTrue(run("stop").contains("Delivered 10 Diamond for $20.00."));
        assertEquals(10, count(bob, Material.DIAMOND));
        restart();
        assertEquals(100, plugin().store().byId(order.id()).delivered());
    }

    @Test
    void shulkerBoxesAreOpenedForWhatTheOrderStillNeeds() throws Exception {
        Order order = market(70);
        run("give bob DIAMOND 10", "give bob SHULKER_BOX 1 holds:DIAMOND:64", "give bob SHULKER_BOX 1 holds:DIRT:5",
                "bob /orders", "click bob 10");
        // The count is the 10 loose diamonds plus the 64 boxed ones; the boxed dirt is not
        // included.
        assertTrue(run("view bob").contains("You carry 74"));
        assertTrue(run("click bob 20").contains("Delivered 30 Diamond for $60.00."));
        assertEquals(100, order.delivered());
        assertEquals(0, count("bob", Material.DIAMOND));
        // The 30 come from the 10 loose diamonds plus 20 from the box, leaving 44 in it beside the
        // 5 dirt. Both boxes stay, and the filled order sends bob back to the overview.
        assertEquals(44 + 5, heldInBoxes("bob"));
        assertEquals(2, count("bob", Material.SHULKER_BOX));
        assertInstanceOf(OverviewMenu.class, menu("bob"));
    }

    @Test
    void refusesWornItemsOwnOrdersMissingPermissionAndFullOrders() throws Exception {
        Order order = market(0);
        Order swords = order("alice", new ItemStack(Material.DIAMOND_SWORD), 1, 10);
        // With debug-mismatch on, the refusal also names the differing property and both values.
        plugin().config().yaml().set("delivery.debug-mismatch", true);
        // Slot 11 is the second entry, the sword order. The damaged sword is refused through the
        // deposit chest first and then by the direct delivery below, and it stays with bob.
        run("give bob DIAMOND_SWORD 1 damage:10", "bob /orders", "click bob 11", "click bob 24", "click bob 63 SHIFT_LEFT");
        String out = run("close bob");
        assertTrue(out.contains("Damaged items are not accepted"), out);
        assertTrue(out.contains("damage (order: 0, delivered: 10)"), out);
        assertEquals(0, swords.delivered());
        assertEquals(1, count("bob", Material.DIAMOND_SWORD));
        run("bob /orders", "click bob 11");
        out = run("click bob 20");
        assertTrue(out.contains("Damaged items are not accepted") && out.contains("damage (order: 0, delivered: 10)"), out);
        assertEquals(1, count("bob", Material.DIAMOND_SWORD));

        run("alice /orders", "click alice 10");
        assertTrue(run("click alice 20").contains("You cannot deliver to your own order."));

        // Denying the permission refuses the delivery. Once it is granted, booking all 100 makes
        // the order full, so bob keeps his 5 diamonds and returns to the overview.
        run("give bob DIAMOND 5", "perm bob skorders.deliver false", "bob /orders", "click bob 10");
        assertTrue(run("click bob 20").contains("You may not do that."));
        run("perm bob skorders.deliver true");
        order.book(100);
        assertTrue(run("click bob 20").contains("That order needs nothing more."));
        assertInstanceOf(OverviewMenu.class, menu("bob"));
        assertEquals(5, count("bob", Material.DIAMOND));
    }

    @Test
    void aFailedPaymentRollsTheBookingBack() throws Exception {
        Order order = market(0);
        // This balance makes the payment fail, and the booking is then undone: nothing is
        // delivered, the escrow is still 200 and the 10 diamonds are back.
        run("money bob 1000000000000", "give bob DIAMOND 10", "bob /orders", "click bob 10");
        assertTrue(run("click bob 20").contains("The payment failed, your items were returned."));
        assertEquals(0, order.delivered());
        assertEquals(200.0, order.escrow());
        assertEquals(10, count("bob", Material.DIAMOND));
    }

    @Test
    void decorationOtherPluginsAddIsStrippedBeforeMatching() throws Exception {
        // With these strip settings the added lore and persistent data don't block the match, so
        // all 5 are accepted for 5 × 2.0 = 10.
        Order order = market(0, "matching.strip-lore", List.of("market"), "matching.strip-data", List.of("shop"));
        ItemStack marked = new ItemStack(Material.DIAMOND, 5);
        ItemMeta meta = marked.getItemMeta();
        meta.setLore(List.of("Sells for $3"));
        meta.getPersistentDataContainer().set(new NamespacedKey("market", "price"), PersistentDataType.STRING, "3");
        meta.getPersistentDataContainer().set(new NamespacedKey("shop", "id"), PersistentDataType.STRING, "x1");
        marked.setItemMeta(meta);
        player("bob").getInventory().addItem(marked);
        run("bob /orders", "click bob 10");
        assertTrue(run("click bob 20").contains("Delivered 5 Diamond for $10.00."));
        assertEquals(5, order.delivered());
    }
}
