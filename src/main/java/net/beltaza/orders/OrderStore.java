/*
 * Keeps every order in memory in a map sorted by id, loaded from the storage namespace "orders"
 * when constructed, and writes an order to storage as a flat map of string fields on each save or
 * remove. New ids count up from one past the highest id loaded, so iterating the map gives orders
 * in the order they were placed. A version counter rises with each save and remove so that views
 * can tell their copy is stale. Reads go through the concurrent map without locking, create is
 * synchronized around the id counter, and every storage access locks the storage object.
 */
package net.beltaza.orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import net.beltaza.orders.lib.item.Items;
import net.beltaza.orders.lib.storage.Storage;

import org.bukkit.inventory.ItemStack;

/**
 * All orders, by id, kept in memory and written through to the {@link Storage} on every change.
 * Thread-safe: PlaceholderAPI may read from another thread.
 */
final class OrderStore {

    private static final String NAMESPACE = "orders";

    private final Storage storage;
    /**
     * The skip-list map keeps its keys sorted ascending, which gives all() and ordersOf() their
     * order by id and allows reads from other threads.
     */
    private final Map<Long, Order> orders = new ConcurrentSkipListMap<>();
    /** Raised by every change, so views can tell that their copy is stale. */
    private final AtomicLong version = new AtomicLong();
    /**
     * Raised past the highest loaded id, so a new order never takes the id of a loaded one.
     */
    private long nextId = 1;

    OrderStore(Storage storage, Logger log) {
        this.storage = storage;
        for (Map.Entry<String, Map<String, String>> entry : storage.readAll(NAMESPACE).entrySet()) {
            // Each stored order is parsed on its own; a missing or malformed field throws, and
            // only that order is logged and skipped.
            try {
                Map<String, String> fields = entry.getValue();
                long id = Long.parseLong(entry.getKey());
                ItemStack item = Items.decodeExact(fields.get("item"));
                if (item == null) {
                    log.warning("Order " + id + " has an unreadable item and was skipped.");
                    continue;
                }
                orders.put(id, new Order(id, UUID.fromString(fields.get("owner")), fields.get("owner-name"), item,
                        Integer.parseInt(fields.get("amount")), Double.parseDouble(fields.get("price")),
                        Long.parseLong(fields.get("created")), Integer.parseInt(fields.get("delivered")),
                        Integer.parseInt(fields.get("collectable")), Double.parseDouble(fields.get("escrow"))));
                // With orders 3 and 7 loaded, nextId ends at 8.
                nextId = Math.max(nextId, id + 1);
            } catch (RuntimeException broken) {
                log.warning("Order " + entry.getKey() + " could not be read and was skipped: " + broken);
            }
        }
    }

    Order byId(long id) { return orders.get(id); }

    /** A copy, in the order the orders were placed. */
    List<Order> all() { return new ArrayList<>(orders.values()); }

    int size() { return orders.size(); }

    /**
     * Counts by walking all orders, so the cost grows with the whole store.
     */
    int countOf(UUID owner) { return ordersOf(owner).size(); }

    List<Order> ordersOf(UUID owner) {
        List<Order> own = new ArrayList<>();
        for (Order order : orders.values()) if (order.owner().equals(owner)) own.add(order);
        return own;
    }

    long version() { return version.get(); }

    /**
     * Synchronized so that two concurrent creations cannot receive the same id.
     */
    synchronized Order create(UUID owner, String ownerName, ItemStack item, int amount, double price) {
        Order order = new Order(nextId++, owner, ownerName, item, amount, price, System.currentTimeMillis());
        orders.put(order.id(), order);
        save(order);
        return order;
    }

    void save(Order order) {
        Map<String, String> fields = new HashMap<>();
        // Under the order's own lock, so the counters are one consistent snapshot.
        synchronized (order) {
            fields.put("owner", order.owner().toString());
            fields.put("owner-name", String.valueOf(order.ownerName()));
            fields.put("item", Items.encodeExact(order.item()));
            fields.put("amount", String.valueOf(order.amount()));
            fields.put("price", String.valueOf(order.price()));
            fields.put("created", String.valueOf(order.createdAt()));
            fields.put("delivered", String.valueOf(order.delivered()));
            fields.put("collectable", String.valueOf(order.collectable()));
            fields.put("escrow", String.valueOf(order.escrow()));
        }
        // Locking the storage keeps each write and its flush together, apart from other writes,
        // deletes and close.
        synchronized (storage) {
            storage.write(NAMESPACE, String.valueOf(order.id()), fields);
            storage.flush();
        }
        // The version rises only after the write, so a view that sees the new version also finds
        // the data stored.
        version.incrementAndGet();
    }

    void remove(Order order) {
        // The order leaves memory before storage, so readers stop seeing it first.
        orders.remove(order.id());
        synchronized (storage) {
            storage.delete(NAMESPACE, String.valueOf(order.id()));
            storage.flush();
        }
        version.incrementAndGet();
    }

    void close() {
        // Taken under the same lock, so close cannot interrupt a write or delete in progress.
        synchronized (storage) {
            storage.close();
        }
    }
}
