/*
 * Boots the plug-in in several ways and checks what it does around start, reload and stop. It
 * covers the files the plug-in writes, starting with and without Vault, a broken settings file,
 * orders surviving a restart under YAML and SQLite, the fallback to YAML when MySQL cannot be
 * reached, and blocking the cloning of menu items in creative mode. Each test gets a fresh
 * temporary folder, and restart reuses that folder, so files written by one boot are read by the
 * next.
 */
package net.beltaza.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs in a JVM of its own, first: config.yml is only written on the first start of a JVM. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends ServerTest {

    @Test
    @org.junit.jupiter.api.Order(1)
    void startsOpensTheMarketAndStopsClosingIt() throws Exception {
        boot();
        String log = console.output();
        assertTrue(log.contains(">> SKOrders v1.0.0"), log);
        assertTrue(log.contains("Economy hooked"), log);
        Path folder = dir.resolve("plugins/SKOrders");
        assertTrue(Files.isRegularFile(folder.resolve("config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("lang/EN/settings.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("lang/EN/menus/overview.yml")));

        run("join alice", "alice /orders");
        assertInstanceOf(OverviewMenu.class, menu("alice"));
        // Without a player name the line is run by the console, which the command turns away.
        assertTrue(run("/orders").contains("Only players can open the orders."));

        org.bukkit.entity.Player alice = player("alice");
        console.stop();
        console = null;
        // The player was fetched before stopping, and once the server is stopped her open view
        // must no longer belong to a plug-in menu. console is set to null so shutDown does not
        // stop it a second time.
        assertFalse(alice.getOpenInventory().getTopInventory().getHolder() instanceof OrdersPlugin.OrdersOwned);
    }

    @Test
    void reloadNeedsThePermissionAndShowsNewSettingsAtOnce() throws Exception {
        boot();
        run("join alice");
        assertTrue(run("alice /orders reload").contains("You may not do that."));

        write("prefix", "[Market] ");
        Path overview = dir.resolve("plugins/SKOrders/lang/EN/menus/overview.yml");
        Files.writeString(overview, Files.readString(overview).replace("&8Orders (", "&8Market ("));
        run("perm alice skorders.reload true");
        // The reply already carries the new prefix, and the next /orders shows the edited title,
        // with no restart in between.
        assertTrue(run("alice /orders reload").contains("[Market] Settings and menus reloaded."));
        run("alice /orders");
        assertTrue(title("alice").contains("Market (1/1)"), title("alice"));
    }

    @Test
    void startsWithoutVaultAndRefusesToTakeMoney() throws Exception {
        bootWithoutVault();
        assertTrue(console.output().contains("Vault not found"));
        run("join alice");
        plugin().state(player("alice")).setDraftItem(Material.DIAMOND);
        plugin().state(player("alice")).setDraftAmount(1);
        // The draft is filled in directly so the click on slot 22 reaches the payment step, which
        // is expected to refuse when there is no economy.
        plugin().state(player("alice")).setDraftPrice(5);
        run("alice /orders", "click alice 50");
        assertTrue(run("click alice 22").contains("There is no economy on this server."));
        assertEquals(0, plugin().store().size());
    }

    @Test
    void brokenSettingsAreLeftAloneAndTheDefaultsRun() throws Exception {
        Path settings = dir.resolve("plugins/SKOrders/lang/EN/settings.yml");
        Files.createDirectories(settings.getParent());
        String broken = "prefix: [unclosed\nmoney: {\n";
        Files.writeString(settings, broken);
        console = new standin.Console(dir.toFile(), true, true, new java.io.File("target/classes"));
        assertTrue(console.output().contains("has a YAML error"));
        // The file with the YAML error is left exactly as written, and messages use the default
        // [Orders] prefix.
        assertEquals(broken, Files.readString(settings));
        run("join alice");
        assertTrue(run("alice /orders reload").contains("[Orders] You may not do that."));

        // Fixed as the log says: the next reload reads it and fills in the missing messages.
        Files.writeString(settings, "prefix: \"[unclosed] \"\nmoney: {}\n");
        assertTrue(run("/orders reload").contains("[unclosed] Settings and menus reloaded."));
    }

    @Test
    void ordersComeBackWithTheirCountersAfterARestart() throws Exception {
        for (String type : new String[] {"yaml", "sqlite"}) {
            boot("storage.type", type);
            run("join alice");
            Order order = order("alice", new ItemStack(Material.DIAMOND), 100, 2.5);
            order.book(30);
            order.takeCollectable(10);
            // book and takeCollectable change the order in memory, so save is called to write it
            // out before the restart.
            plugin().store().save(order);

            restart("storage.type", type);
            Order back = plugin().store().byId(order.id());
            assertEquals(1, plugin().store().size(), type);
            assertEquals("alice", back.ownerName());
            assertEquals(100, back.amount());
            assertEquals(30, back.delivered());
            assertEquals(20, back.collectable());
            // The collectable 20 is the 30 delivered less the 10 taken, and the escrow of 175 is
            // the 70 still open at 2.5 each.
            assertEquals(175.0, back.escrow());
            assertTrue(back.matches(new ItemStack(Material.DIAMOND)));
            plugin().store().remove(back);
            console.stop();
        }
        assertTrue(Files.isRegularFile(dir.resolve("plugins/SKOrders/data/data.db")));
        // The last pass already stopped the server, so console is set to null to keep shutDown
        // from stopping it again.
        console = null;
    }

    @Test
    void anUnreachableDatabaseFallsBackToYaml() throws Exception {
        boot("storage.type", "mysql", "storage.mysql.host", "localhost", "storage.mysql.port", 1);
        assertTrue(console.output().contains("es wird mit YAML weitergearbeitet"), console.output());
        run("join alice");
        order("alice", new ItemStack(Material.DIAMOND), 5, 1);
        // restart passes no settings, and start only copies the packaged file when none exists, so
        // the MySQL settings stay and the fallback happens again. The order still comes back from
        // orders.yml.
        restart();
        assertEquals(1, plugin().store().size());
        assertTrue(Files.isRegularFile(dir.resolve("plugins/SKOrders/data/orders.yml")));
    }

    @Test
    void creativePlayersCannotCopyMenuItems() throws Exception {
        boot();
        run("join alice", "gamemode alice creative", "alice /orders", "clone alice 49");
        assertEquals(0, count("alice", Material.CHEST));
    }
}
