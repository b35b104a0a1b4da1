/*
 * Drives the overview as carol over three orders from alice and bob. It covers listing, paging,
 * search by sign and by chat, clearing the term and the three navigation buttons. Each step issues
 * commands through run and checks the rendered view, the title or the open menu type.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class BrowseTest extends ServerTest {

    @Test
    void listsPagesSearchesAndOpensTheOrders() throws Exception {
        boot();
        run("join alice", "join bob", "join carol");
        order("alice", new ItemStack(Material.DIAMOND), 10, 5);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.addEnchant(Enchantment.SHARPNESS, 5, true);
        sword.setItemMeta(meta);
        order("alice", sword, 2, 100);
        Order iron = order("bob", new ItemStack(Material.IRON_INGOT), 20, 1.5);

        run("carol /orders");
        String all = run("view carol");
        assertTrue(all.contains("Diamond x10") && all.contains("Diamond Sword x2") && all.contains("Iron Ingot x20"), all);
        assertTrue(all.contains("Owner: bob") && all.contains("Price each: $1.50") && all.contains("Sharpness V"), all);

        Path overview = dir.resolve("plugins/SKOrders/lang/EN/menus/overview.yml");
        // After the reload, the edited layout spreads the three orders over two pages, as the
        // title assertion shows.
        Files.writeString(overview, Files.readString(overview)
                .replaceFirst("#eeeeeee#", "#ee######").replace("#eeeeeee#", "#########"));
        run("/orders reload", "tick", "carol /orders");
        assertTrue(title("carol").contains("Orders (1/2)"), title("carol"));
        run("click carol 53");
        assertTrue(title("carol").contains("Orders (2/2)") && run("view carol").contains("Iron Ingot x20"));

        // Slot 48 is the search button. "diam" matches both diamond orders by name, while "ne"
        // below hits only the sword, through its enchantment.
        run("click carol 48", "tick", "sign carol diam", "tick");
        String found = run("view carol");
        assertTrue(found.contains("Diamond x10") && found.contains("Diamond Sword x2") && !found.contains("Iron"), found);
        run("click carol 48", "tick", "sign carol ne", "tick");
        found = run("view carol");
        assertTrue(found.contains("Diamond Sword x2") && !found.contains("Diamond x10") && !found.contains("Iron"), found);
        // The right click clears the term, so the full two-page listing is back.
        run("click carol 48 RIGHT");
        assertTrue(title("carol").contains("Orders (1/2)"), title("carol"));

        setting("search.input", "chat");
        run("tick", "carol /orders");
        assertTrue(run("click carol 48").contains("Type your search in chat"));
        run("chat carol iron", "tick");
        assertTrue(run("view carol").contains("Iron Ingot x20"));
        // Booking all 20 fills the iron order, so the same search now finds nothing.
        iron.book(20);
        run("click carol 48", "chat carol iron", "tick");
        assertFalse(run("view carol").contains("Iron Ingot"));

        // Slot 10 holds the first entry; 49 and 50 are the your-orders and new-order buttons.
        run("click carol 48 RIGHT", "click carol 10");
        assertInstanceOf(DeliverOrderMenu.class, menu("carol"));
        run("carol /orders", "click carol 49");
        assertInstanceOf(YourOrdersMenu.class, menu("carol"));
        run("carol /orders", "click carol 50");
        assertInstanceOf(NewOrderMenu.class, menu("carol"));
    }
}
