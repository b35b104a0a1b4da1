// Stand-in for the Bukkit API type org.bukkit.inventory.ItemStack (host stand-in, see README).
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.*;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.SimpleItemMeta;

/** Holds a private copy of the meta. Serializable: the Bukkit object streams are plain Java serialisation here. */
public class ItemStack implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Material type;
    private int amount;
    private SimpleItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, a fresh one when none is set; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : SimpleItemMeta.forType(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** Stores a copy; false when the meta does not fit this type. Null clears. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir() || !(itemMeta instanceof SimpleItemMeta m)) return false;
        SimpleItemMeta copy = m.asMetaFor(type);
        if (copy == null) return false;
        meta = copy;
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    /** Same type and equal meta (an empty meta equals none); the amount is ignored. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        return stack == this || type == stack.type && Objects.equals(norm(meta), norm(stack.meta));
    }

    private static SimpleItemMeta norm(SimpleItemMeta m) {
        return m == null || m.isEmpty() ? null : m;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override public int hashCode() {
        return Objects.hash(type, amount, norm(meta));
    }

    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            if (meta != null) c.meta = meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
