package net.beltaza.orders.lib.gui;

import net.beltaza.orders.lib.platform.Scheduler;
import net.beltaza.orders.lib.text.Placeholders;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * <b>Ein Menü für einen Spieler.</b>
 *
 * <p>Das Menü ist selbst der {@link InventoryHolder} seines Inventars, zeichnet
 * seinen Inhalt über {@link #draw()} und zieht den Titel nach, wenn sich
 * Platzhalter darin ändern.
 */
public abstract class Menu implements InventoryHolder {

    /** Der Spieler, der das Menü sieht. */
    protected final Player viewer;

    /**
     * Created on the first getInventory() and kept. title() and rows() are not read again for its
     * size or initial title.
     */
    private Inventory inventory;
    /**
     * Innerhalb von {@link #getInventory()} auf true gesetzt - also genau die paar
     * Zeilen, in denen {@link #title()} und {@link #rows()} gelesen werden, während
     * es das Inventar selbst noch nicht gibt.
     */
    private boolean creating;

    /** Der Titel, mit dem das Inventar erzeugt wurde. */
    private String createdTitle;

    /** Die Ansicht, deren Titel zuletzt nachgezogen wurde. */
    private InventoryView titledView;

    /** Der Titel, auf den {@link #titledView} zuletzt gesetzt wurde. */
    private String titledAs;

    /** Sperrt ein erneutes Nachziehen, während der Titel gerade gesetzt wird. */
    private boolean retitling;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    /** Der Titel des Menüs; Platzhalter und Farbcodes werden ersetzt. */
    protected abstract String title();

    /** Die Zahl der Reihen des Inventars. */
    protected abstract int rows();

    /** Füllt das Inventar. Läuft über {@link Placeholders#zeichneFuer}. */
    protected abstract void draw();

    /** Reagiert auf einen Klick im Menü. */
    protected abstract void onClick(InventoryClickEvent event);

    /** Reagiert auf das Schließen des Menüs. */
    protected void onClose(InventoryCloseEvent event) {
    }

    /** Ob Klicks vor {@link #onClick} abgebrochen werden. */
    protected boolean cancelByDefault() {
        return true;
    }

    /**
     * Erzeugt das Inventar beim ersten Aufruf. {@link #title()} und {@link #rows()}
     * dürfen es dabei nicht selbst abfragen.
     */
    @Override
    public Inventory getInventory() {
        if (inventory == null) {
            // creating is reset in finally, so a title() or rows() that throws does not block
            // later attempts.
            if (creating) {
                throw new IllegalStateException(getClass().getSimpleName()
                        + ".title() or .rows() reads the menu's own inventory, which does not exist yet. "
                        + "Use inventoryOrNull() there and handle null.");
            }
            creating = true;
            try {
                // Bukkit needs a size that is a multiple of 9, up to 54, so rows() must return 1
                // to 6.
                int groesse = rows() * 9;
                // Kept so retitle() can tell whether the title has changed since creation.
                createdTitle = currentTitle();
                inventory = Bukkit.createInventory(this, groesse, createdTitle);
            } finally {
                creating = false;
            }
        }
        return inventory;
    }

    /** Das Inventar, falls es schon erzeugt ist, sonst {@code null}. */
    protected Inventory inventoryOrNull() {
        return inventory;
    }

    /** Zeichnet das Menü und öffnet es dem Spieler. */
    public void open() {
        // draw runs before opening. retitle comes after, because it only acts on an open view
        // whose top inventory belongs to this menu.
        Placeholders.zeichneFuer(viewer, this::draw);
        viewer.openInventory(getInventory());
        retitle();
    }

    /** Zeichnet das Menü neu und zieht den Titel nach. */
    public void refresh() {
        Placeholders.zeichneFuer(viewer, this::draw);
        retitle();
        viewer.updateInventory();
    }

    /** Der Titel mit ersetzten Platzhaltern und Farbcodes. */
    private String currentTitle() {
        return Text.chat(Placeholders.apply(viewer, title()));
    }

    /**
     * Setzt den Titel der offenen Ansicht neu, wenn sie zu diesem Menü gehört
     * und sich der Titel geändert hat.
     */
    private void retitle() {
        // Guards against being re-entered while setTitle is running.
        if (retitling || inventory == null) return;
        InventoryView ansicht = viewer.getOpenInventory();
        // Does nothing if the player is looking at another inventory.
        if (ansicht == null || ansicht.getTopInventory() == null
                || ansicht.getTopInventory().getHolder() != this) {
            return;
        }

        String titel = currentTitle();
        // Unveränderter Titel: nichts zu tun.
        if (titel.equals(ansicht == titledView ? titledAs : createdTitle)) return;

        retitling = true;
        try {
            ansicht.setTitle(titel);
            titledView = ansicht;
            titledAs = titel;
        } catch (RuntimeException fehler) {
            Bukkit.getLogger().fine("[SK] " + getClass().getSimpleName()
                    + ": Menuetitel nicht nachgezogen: " + fehler);
        } finally {
            retitling = false;
        }
    }

    /**
     * Führt {@code aktion} über den {@link Scheduler} beim Betrachter aus; schlägt
     * das Einplanen fehl, wird sie verworfen.
     */
    protected void spaeter(Runnable aktion) {
        // The plugin comes from the subclass, so the task is scheduled for the plugin that defines
        // the menu.
        Plugin plugin = JavaPlugin.getProvidingPlugin(getClass());
        try {
            Scheduler.atEntity(plugin, viewer, aktion);
        } catch (RuntimeException zuSpaet) {
            plugin.getLogger().fine("Menue-Klick verworfen: " + zuSpaet);
        }
    }

    final void handleClick(InventoryClickEvent event) {
        // Cancelled before onClick, so onClick can still call setCancelled(false).
        if (cancelByDefault()) event.setCancelled(true);
        onClick(event);
    }

    final void handleClose(InventoryCloseEvent event) {
        onClose(event);
    }

    /** {@code true}, wenn in das Inventar des Menüs geklickt wurde. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        // getInventory() creates the inventory if it does not exist yet.
        return event.getClickedInventory() != null && event.getClickedInventory().equals(getInventory());
    }

    // ---- Anzeige-Items ----

    private static volatile NamespacedKey schluessel;

    /** Der Schlüssel, mit dem Anzeige-Items markiert werden. */
    private static NamespacedKey markenschluessel() {
        // Two threads may both build the key. The keys are equal, so either result is fine.
        NamespacedKey gefunden = schluessel;
        if (gefunden == null) {
            // The namespace is the plugin that loaded Menu.
            gefunden = new NamespacedKey(JavaPlugin.getProvidingPlugin(Menu.class), "menu-display");
            schluessel = gefunden;
        }
        return gefunden;
    }

    /** Markiert das Item als reines Anzeige-Item und gibt es zurück. */
    public static ItemStack displayOnly(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        // isDisplayOnly only checks that the key is present; the value 1 is never read.
        meta.getPersistentDataContainer().set(markenschluessel(), PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /** Ist das Item als reines Anzeige-Item markiert? */
    public static boolean isDisplayOnly(ItemStack item) {
        // hasItemMeta is checked first so plain items need no meta just for this test.
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(markenschluessel(), PersistentDataType.BYTE);
    }

    /** Liegt die Menüklasse im Paket des Plugins oder in einem Unterpaket davon? */
    public final boolean isOwnedBy(Plugin plugin) {
        if (plugin == null) return false;
        String pluginPaket = plugin.getClass().getPackageName();
        String menuPaket = getClass().getPackageName();
        // The "." keeps package "a.b" from owning "a.bc".
        return menuPaket.equals(pluginPaket) || menuPaket.startsWith(pluginPaket + ".");
    }

}
