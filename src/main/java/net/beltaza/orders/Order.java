package net.beltaza.orders;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** One order. Its counters are guarded by the instance monitor. */
public final class Order {

    /**
     * Result of booking: how many items were booked and the pay taken from escrow for them. The
     * same value is what rollback needs to undo the booking.
     */
    public record Delivery(int count, double pay) {
        /**
         * A count of zero makes this empty, so rolling it back does nothing.
         */
        public static final Delivery NONE = new Delivery(0, 0);
        public boolean isEmpty() { return count <= 0; }
    }

    private final long id;
    private final UUID owner;
    private String ownerName;
    private final ItemStack item;
    private final double price;
    private final long createdAt;

    private int amount;
    private int delivered;
    private int collectable;
    private double escrow;
    private boolean closed;

    public Order(long id, UUID owner, String ownerName, ItemStack item,
                 int amount, double price, long createdAt) {
        // The escrow starts at the full value of the order. For example, 64 items at 2.5 each
        // gives 160.0. Since price is a double, the product is computed in double and never
        // overflows int.
        this(id, owner, ownerName, item, amount, price, createdAt, 0, 0, amount * price);
    }

    public Order(long id, UUID owner, String ownerName, ItemStack item, int amount,
                 double price, long createdAt, int delivered, int collectable, double escrow) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        // The order keeps its own single-item copy, so later changes to the caller's stack do not
        // reach it.
        this.item = item.clone();
        this.item.setAmount(1);
        this.amount = amount;
        this.price = price;
        this.createdAt = createdAt;
        this.delivered = delivered;
        this.collectable = collectable;
        this.escrow = escrow;
    }

    public long id() { return id; }
    public UUID owner() { return owner; }
    public String ownerName() { return ownerName; }
    public void setOwnerName(String name) {
        // Null or empty names are ignored, so the last known name stays.
        if (name != null && !name.isEmpty()) ownerName = name;
    }
    public ItemStack item() { return item; }
    public synchronized int amount() { return amount; }
    public double price() { return price; }
    public long createdAt() { return createdAt; }

    public synchronized int delivered() { return delivered; }
    public synchronized int collectable() { return collectable; }
    public synchronized double escrow() { return escrow; }
    /**
     * Clamped at zero because applyNet can set amount below delivered.
     */
    public synchronized int remaining() { return Math.max(0, amount - delivered); }
    public synchronized double totalValue() { return amount * price; }
    public synchronized boolean filled() { return delivered >= amount; }
    /** fully delivered AND nothing left to collect */
    public synchronized boolean finished() { return filled() && collectable <= 0; }

    /**
     * True when {@code stack}, reduced by {@link Decoration#plain(ItemStack)}, is similar to
     * this order's item.
     */
    public boolean matches(ItemStack stack) {
        // Null and air stacks never match any order.
        if (stack == null || stack.getType().isAir()) return false;
        return item.isSimilar(Decoration.plain(stack));
    }

    /**
     * True when {@code stack} has this order's type and would match it once its damage is
     * repaired.
     */
    public boolean onlyWorn(ItemStack stack) {
        // Stacks that already match do not count as worn.
        if (stack == null || stack.getType() != item.getType() || matches(stack)) return false;
        // Repairing happens on a copy, so only the probe loses its damage.
        ItemStack probe = Decoration.plain(stack).clone();
        ItemMeta meta = probe.getItemMeta();
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            damageable.setDamage(0);
            probe.setItemMeta(meta);
            return item.isSimilar(probe);
        }
        return false;
    }

    /**
     * Books up to {@code wanted} items as delivered and collectable and takes their pay out
     * of the escrow. {@link #rollback(Delivery)} undoes it.
     */
    public synchronized Delivery book(int wanted) {
        // A closed order books nothing until reopen, reopenNet or keepForPickup clears the flag.
        if (closed) return Delivery.NONE;
        // Never books past the remaining count. A wanted value of zero or less gives NONE.
        int count = Math.min(wanted, remaining());
        if (count <= 0) return Delivery.NONE;
        // Pay is capped by what is left in escrow, so escrow never goes below zero. For example, 3
        // items at 2.5 pay 7.5, but only 5.0 if the escrow holds just 5.0.
        double pay = Math.min(price * count, escrow);
        delivered += count;
        collectable += count;
        escrow -= pay;
        return new Delivery(count, pay);
    }

    /** Undoes a {@link #book(int)}. */
    public synchronized void rollback(Delivery delivery) {
        // Expects the exact Delivery returned by book. It does not check the closed flag.
        if (delivery == null || delivery.isEmpty()) return;
        delivered -= delivery.count();
        collectable -= delivery.count();
        escrow += delivery.pay();
    }

    /** Takes up to {@code wanted} items out of the collectable pile. Returns how many were taken. */
    public synchronized int takeCollectable(int wanted) {
        // A negative request takes nothing. The result is never more than what is collectable.
        int take = Math.min(Math.max(0, wanted), collectable);
        collectable -= take;
        return take;
    }

    public synchronized void close() { closed = true; }

    /** Empties the escrow and returns it. */
    public synchronized double refund() {
        double refund = escrow;
        escrow = 0;
        return refund;
    }

    /** Re-opens the order and puts {@code refund} back into the escrow. */
    public synchronized void reopen(double refund) {
        this.closed = false;
        this.escrow += refund;
    }

    /**
     * Shrinks the order to what was delivered and keeps it open while items are left to
     * collect.
     *
     * @return false when nothing is collectable
     */
    public synchronized boolean keepForPickup() {
        if (collectable <= 0) return false;
        // With amount equal to delivered, filled() is true and remaining() is 0. No further
        // bookings can happen.
        amount = delivered;
        this.closed = false;
        return true;
    }

    /** Overwrites the mutable counters with the given values. */
    public synchronized void applyNet(int amount, int delivered, int collectable, double escrow) {
        this.amount = amount;
        this.delivered = delivered;
        this.collectable = collectable;
        this.escrow = escrow;
    }

    /** Clears the closed flag. */
    public synchronized void reopenNet() { this.closed = false; }
}
