package net.beltaza.orders;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Strips the decoration other plugins put on an item, so an order's item is matched on the
 * item itself. Two kinds get stripped:
 * <ul>
 *   <li>the <b>lore</b>, together with the keys, of items marked by a configured namespace
 *       (default {@code sksell});</li>
 *   <li>the <b>persistent data</b> under the configured data namespaces
 *       (default {@code antidupepro}).</li>
 * </ul>
 * The repair cost is reset as well.
 */
public final class Decoration {

    /**
     * Each setting is replaced wholesale with an immutable set, so a reader sees either the old
     * set or the new one, never a partly built one.
     */
    private static volatile Set<String> namespaces = Set.of("sksell");
    private static volatile Set<String> dataNamespaces = Set.of("antidupepro");

    private Decoration() {
    }

    /** Namespaces whose <b>lore</b> is stripped before matching. */
    public static void configure(List<String> configured) {
        Set<String> set = new LinkedHashSet<>();
        for (String namespace : configured == null ? List.<String>of() : configured) {
            if (namespace != null && !namespace.isBlank()) {
                // Stored lower-cased because the key namespaces are lower-cased before they are
                // compared.
                set.add(namespace.trim().toLowerCase(Locale.ROOT));
            }
        }
        namespaces = Set.copyOf(set);
    }

    /**
     * Namespaces whose <b>persistent data</b> is stripped before matching. An entry may be
     * written {@code namespace:key}; only the namespace part is used.
     */
    public static void configureData(List<String> configured) {
        Set<String> set = new LinkedHashSet<>();
        for (String entry : configured == null ? List.<String>of() : configured) {
            if (entry == null) {
                continue;
            }
            String namespace = entry.trim().toLowerCase(Locale.ROOT);
            // "shop:price" keeps only "shop".
            int colon = namespace.indexOf(':');
            if (colon >= 0) {
                namespace = namespace.substring(0, colon).trim();
            }
            // An entry such as ":key" or a blank entry leaves nothing and is skipped.
            if (!namespace.isEmpty()) {
                set.add(namespace);
            }
        }
        dataNamespaces = Set.copyOf(set);
    }

    public static Set<String> namespaces() {
        return namespaces;
    }

    public static Set<String> dataNamespaces() {
        return dataNamespaces;
    }

    /** A copy of {@code item} with the configured decoration stripped; {@code item} itself if it carries none. */
    public static ItemStack plain(ItemStack item) {
        // A null item is returned as it is.
        if (item == null) {
            return item;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Lore is only stripped when the item has lore and carries a key of a configured namespace.
        boolean paintedLore = !namespaces.isEmpty() && meta.hasLore() && isMarked(data, namespaces);
        // Persistent data is stripped whenever a key of a data namespace is present, whether or
        // not the item has lore.
        boolean hiddenData = !dataNamespaces.isEmpty() && isMarked(data, dataNamespaces);
        boolean repairCost = meta instanceof Repairable repairable && repairable.hasRepairCost();
        if (!paintedLore && !hiddenData && !repairCost) {
            return item;
        }

        // All changes go to a clone, so the caller's item is never modified.
        ItemStack copy = item.clone();
        ItemMeta plainMeta = copy.getItemMeta();
        if (paintedLore) {
            plainMeta.setLore(null);
            removeKeys(plainMeta.getPersistentDataContainer(), namespaces);
        }
        if (hiddenData) {
            removeKeys(plainMeta.getPersistentDataContainer(), dataNamespaces);
        }
        // Once a copy is made for any reason, the repair cost is zeroed on every repairable item.
        if (plainMeta instanceof Repairable repairable) {
            // The repair cost is not part of the item for matching.
            repairable.setRepairCost(0);
        }
        copy.setItemMeta(plainMeta);
        return copy;
    }

    private static boolean isMarked(PersistentDataContainer data, Set<String> marks) {
        for (NamespacedKey key : data.getKeys()) {
            if (marks.contains(key.getNamespace().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static void removeKeys(PersistentDataContainer data, Set<String> doomed) {
        // The keys are copied first so that removing entries does not alter the set being
        // iterated.
        for (NamespacedKey key : new ArrayList<>(data.getKeys())) {
            if (doomed.contains(key.getNamespace().toLowerCase(Locale.ROOT))) {
                data.remove(key);
            }
        }
    }
}
