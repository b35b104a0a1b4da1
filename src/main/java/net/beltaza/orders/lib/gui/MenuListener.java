package net.beltaza.orders.lib.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.orders.lib.platform.Scheduler;
import net.beltaza.orders.lib.sound.Sounds;

import org.bukkit.GameMode;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Forwards click, drag and close events to the open {@link Menu} of one plugin.
 * <p>
 * Creative-mode inventory events are refused while one of the plugin's menus is open, for
 * display-only items, and for copies of items a cancel-by-default menu showed a creative player
 * shortly before it was closed.
 */
public final class MenuListener implements Listener {

    /**
     * Click sounds per plugin name; a plugin without an entry plays no click sound.
     */
    private static final Map<String, Sounds> SOUNDS = new ConcurrentHashMap<>();

    /**
     * Keyed by plugin name, so several plugins using these classes keep separate sounds. null
     * removes the entry.
     */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        if (plugin == null) {
            return;
        }
        if (sounds == null) {
            SOUNDS.remove(plugin.getName());
        } else {
            SOUNDS.put(plugin.getName(), sounds);
        }
    }

    /**
     * How long after closing a menu its items are still refused in creative mode.
     */
    private static final long CREATIVE_GRACE_MILLIS = 3000;

    /**
     * Items a menu showed a creative player.
     *
     * @param closedAt when the menu was closed
     * @param items    cloned copies of its contents
     */
    private record Shown(long closedAt, List<ItemStack> items) {
    }

    /** Items of recently closed menus per creative player. */
    private final Map<UUID, Shown> recentlyShown = new ConcurrentHashMap<>();

    /** The plugin whose menus this listener handles. */
    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("MenuListener needs the plugin whose menus it serves");
        }
        this.plugin = plugin;
    }

    /**
     * Menus of other plugins are left to their own listener.
     */
    private Menu ours(InventoryHolder holder) {
        return holder instanceof Menu menu && menu.isOwnedBy(plugin) ? menu : null;
    }

    /**
     * ignoreCancelled is false, so the menu also sees clicks another plugin already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onClick(InventoryClickEvent event) {
        // creative events are handled by onCreative
        if (event instanceof InventoryCreativeEvent) {
            return;
        }
        Menu menu = ours(event.getView().getTopInventory().getHolder());
        if (menu == null) {
            return;
        }
        playClick(event);
        menu.handleClick(event);
    }

    /**
     * Plays the click sound when a non-empty slot of the menu itself is clicked.
     */
    private void playClick(InventoryClickEvent event) {
        Sounds sounds = SOUNDS.get(plugin.getName());
        if (sounds == null || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        int top = event.getView().getTopInventory().getSize();
        // Raw slots below the top inventory's size are the menu; outside clicks have negative raw
        // slots.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= top) {
            return; // click in the player's own inventory
        }
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType().isAir()) {
            return; // empty slot
        }
        sounds.play(player, "click");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        Menu menu = ours(event.getView().getTopInventory().getHolder());
        if (menu == null) {
            return;
        }
        // In a cancel-by-default menu, every drag is cancelled, even one only inside the player's
        // own inventory.
        if (menu.cancelByDefault()) {
            event.setCancelled(true);
            return;
        }
        // otherwise only drags that touch the menu itself are cancelled
        int top = event.getView().getTopInventory().getSize();
        for (int slot : event.getRawSlots()) {
            if (slot < top) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Last check after all other handlers: cancels clicks in cancel-by-default menus that are
     * still uncancelled, and refuses creative events that must not go through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onClickFinal(InventoryClickEvent event) {
        if (event instanceof InventoryCreativeEvent creative) {
            // At MONITOR this runs after every other handler, so a creative event that was
            // uncancelled after onCreative is checked again.
            if (!creative.isCancelled() && refuseCreative(creative)) {
                creative.setCancelled(true);
            }
            return;
        }
        Menu menu = ours(event.getView().getTopInventory().getHolder());
        // Clicks the menu's own handler left uncancelled are cancelled here.
        if (menu == null || !menu.cancelByDefault() || event.isCancelled()) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onCreative(InventoryCreativeEvent event) {
        if (refuseCreative(event)) {
            event.setCancelled(true);
        }
    }

    /**
     * Whether a creative inventory event has to be refused.
     *
     * @see #onCreative(InventoryCreativeEvent)
     */
    private boolean refuseCreative(InventoryCreativeEvent event) {
        HumanEntity who = event.getWhoClicked();
        // While one of this plugin's menus is open, every creative event is refused, whatever the
        // item.
        if (ours(who.getOpenInventory().getTopInventory().getHolder()) != null) {
            return true;
        }
        ItemStack held = event.getCursor();
        if (held == null || held.getType().isAir()) {
            return false;
        }
        if (Menu.isDisplayOnly(held)) {
            return true;
        }
        // items of a recently closed menu, within the grace period
        Shown shown = recentlyShown.get(who.getUniqueId());
        if (shown == null) {
            return false;
        }
        // remove(key, value) drops only this expired entry; a newer close recorded meanwhile
        // stays.
        if (System.currentTimeMillis() - shown.closedAt() > CREATIVE_GRACE_MILLIS) {
            recentlyShown.remove(who.getUniqueId(), shown);
            return false;
        }
        for (ItemStack declared : shown.items()) {
            // isSimilar ignores the stack size
            if (declared.isSimilar(held)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Menu menu = ours(event.getView().getTopInventory().getHolder());
        if (menu == null) {
            return;
        }
        rememberShown(event, menu);
        // the client may show items from cancelled clicks until it is resynced
        resyncLater(event.getPlayer());
        menu.handleClose(event);
    }

    /**
     * Remembers the contents of a cancel-by-default menu closed by a creative player.
     *
     * @param event the close event
     * @param menu  the closed menu
     */
    private void rememberShown(InventoryCloseEvent event, Menu menu) {
        HumanEntity who = event.getPlayer();
        if (!menu.cancelByDefault() || who.getGameMode() != GameMode.CREATIVE) {
            return;
        }
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : event.getInventory().getContents()) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            // Cloned so that later changes to the menu inventory do not alter the remembered
            // items.
            items.add(item.clone());
        }
        // One entry per player; a later close replaces the earlier one.
        recentlyShown.put(who.getUniqueId(), new Shown(System.currentTimeMillis(), items));
    }

    /**
     * Sends the player's inventory to the client again on the player's scheduler.
     */
    private void resyncLater(HumanEntity human) {
        // Bukkit refuses to schedule tasks for a disabled plugin, so no resync is attempted then.
        if (!(human instanceof Player player) || !plugin.isEnabled()) {
            return;
        }
        try {
            Scheduler.atEntity(plugin, player, () -> {
                // The player may have left before the task runs.
                if (player.isOnline()) {
                    player.updateInventory();
                }
            });
        } catch (RuntimeException failure) {
            plugin.getLogger().fine("Menu resync skipped: " + failure);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the player's entry so the map does not keep players who left.
        recentlyShown.remove(event.getPlayer().getUniqueId());
    }
}
