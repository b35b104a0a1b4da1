package net.beltaza.orders.lib.gui;

import java.util.List;
import java.util.function.Predicate;

import net.beltaza.orders.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/**
 * Helpers for {@link Menu}.
 */
public final class Menus {

    private Menus() {
    }

    /**
     * Closes the open inventories of all online players whose holder matches.
     * <p>While the plugin is enabled this runs on each player's scheduler via
     * {@link Scheduler#atEntity}; otherwise directly, logging failures.
     *
     * @param plugin   the plugin the menus belong to
     * @param matching which inventory holders to close
     */
    public static void closeAll(Plugin plugin, Predicate<InventoryHolder> matching) {
        // A snapshot, so the loop does not iterate the live online-player collection.
        List<Player> online = List.copyOf(Bukkit.getOnlinePlayers());
        // Read once. A disabled plugin cannot schedule tasks, so its menus are closed directly.
        boolean alive = plugin.isEnabled();
        for (Player player : online) {
            if (alive) {
                Scheduler.atEntity(plugin, player, () -> close(player, matching));
                continue;
            }
            try {
                close(player, matching);
            } catch (RuntimeException failure) {
                // A failure is only logged, so the remaining players are still handled during
                // shutdown.
                Bukkit.getLogger()
                        .fine("[SK] " + plugin.getName() + ": Menue von " + player.getName()
                        + " liess sich beim Herunterfahren nicht schliessen: " + failure);
            }
        }
    }

    private static void close(Player player, Predicate<InventoryHolder> matching) {
        InventoryHolder holder = player.getOpenInventory().getTopInventory().getHolder();
        // Inventories without a holder never match.
        if (holder != null && matching.test(holder)) {
            player.closeInventory();
        }
    }
}
