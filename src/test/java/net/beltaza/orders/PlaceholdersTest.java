/*
 * Checks the skorders placeholders against orders put straight into the store, including partly
 * booked and collected ones, and checks that an unknown placeholder resolves to empty text.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlaceholdersTest extends ServerTest {

    @Test
    void answersFromTheStoresOrders() throws Exception {
        boot();
        run("join alice", "join bob");
        order("alice", new ItemStack(Material.DIAMOND), 100, 2.0).book(30);
        Order coal = order("alice", new ItemStack(Material.COAL), 10, 1.0);
        coal.book(10);
        coal.takeCollectable(4);
        order("bob", new ItemStack(Material.IRON_INGOT), 20, 1.5);

        String out = run("papi alice %skorders_total% %skorders_open% %skorders_filled% %skorders_wanted% %skorders_value% "
                + "%skorders_own% %skorders_own_free% %skorders_own_limit% %skorders_own_pending% %skorders_own_escrow% "
                + "[%skorders_nonsense%]");
        // Diamond has 70 unbooked at 2.0 and iron has 20 at 1.5, giving 90 wanted and $170.00 of
        // value. Alice's pending 36 is 30 booked diamonds plus 6 coal still to collect, and her
        // escrow is 70 × 2.0.
        assertTrue(out.contains("3 2 1 90 $170.00 2 3 5 36 $140.00 []"), out);
    }
}
