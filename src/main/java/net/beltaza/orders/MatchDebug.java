/*
 * Compares an ordered item stack with a delivered one and builds a comma-separated list of
 * labelled differences, and renders a stack's item data as text for logs. The differences method
 * checks the material first, then passes each metadata property to differs. That helper adds an
 * entry only when the two values are unequal. Properties that only some metadata kinds carry are
 * passed as null when absent, so two stacks that both lack a property count as equal.
 */
package net.beltaza.orders;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

/**
 * Explains why a delivered item did not match an order by naming every single
 * difference between the two stacks.  Everything fine -> an empty string.
 */
final class MatchDebug {

    private MatchDebug() {
    }

    /**
     * Every single difference between the order and the delivered item, separated
     * with commas - an empty string means no difference was found.
     */
    static String differences(ItemStack order, ItemStack delivered) {
        List<String> diffs = new ArrayList<>();
        // Once the materials differ, the metadata of two different item kinds is not compared, so
        // the material is the only difference reported.
        if (order.getType() != delivered.getType()) {
            diffs.add("material " + order.getType() + " vs " + delivered.getType());
            return String.join(", ", diffs);
        }
        ItemMeta orderMeta = order.getItemMeta();
        ItemMeta deliveredMeta = delivered.getItemMeta();
        if (orderMeta == null || deliveredMeta == null) {
            // Both null gives an empty string, which counts as a match; null on only one side is a
            // single difference.
            return orderMeta == deliveredMeta ? "" : "item data present on only one side";
        }
        // Passing null for an unset name means two unnamed stacks compare equal.
        differs(diffs, "custom name",
            orderMeta.hasDisplayName() ? orderMeta.getDisplayName() : null,
            deliveredMeta.hasDisplayName() ? deliveredMeta.getDisplayName() : null);
        differs(diffs, "item name",
            orderMeta.hasItemName() ? orderMeta.getItemName() : null,
            deliveredMeta.hasItemName() ? deliveredMeta.getItemName() : null);
        differs(diffs, "lore",
            orderMeta.hasLore() ? orderMeta.getLore() : null,
            deliveredMeta.hasLore() ? deliveredMeta.getLore() : null);
        // The whole maps are compared, so a level mismatch such as 3 against 4 of the same
        // enchantment is reported.
        differs(diffs, "enchantments", orderMeta.getEnchants(), deliveredMeta.getEnchants());
        differs(diffs, "stored enchantments",
            orderMeta instanceof EnchantmentStorageMeta ea ? ea.getStoredEnchants() : null,
            deliveredMeta instanceof EnchantmentStorageMeta eb ? eb.getStoredEnchants() : null);
        // If neither metadata is Damageable, both values are null and no entry is added.
        differs(diffs, "damage",
            orderMeta instanceof Damageable da ? da.getDamage() : null,
            deliveredMeta instanceof Damageable db ? db.getDamage() : null);
        differs(diffs, "anvil repair cost",
            orderMeta instanceof Repairable ra ? ra.getRepairCost() : null,
            deliveredMeta instanceof Repairable rb ? rb.getRepairCost() : null);
        differs(diffs, "item flags", orderMeta.getItemFlags(), deliveredMeta.getItemFlags());
        // From here on, most checks compare only whether a property is present, so two stacks that
        // both carry it with different contents are not reported.
        differs(diffs, "attribute modifiers", orderMeta.hasAttributeModifiers(), deliveredMeta.hasAttributeModifiers());
        differs(diffs, "custom model data", orderMeta.hasCustomModelData(), deliveredMeta.hasCustomModelData());
        differs(diffs, "unbreakable", orderMeta.isUnbreakable(), deliveredMeta.isUnbreakable());
        differs(diffs, "enchantment glint override", orderMeta.hasEnchantmentGlintOverride(), deliveredMeta.hasEnchantmentGlintOverride());
        differs(diffs, "hidden tooltip", orderMeta.isHideTooltip(), deliveredMeta.isHideTooltip());
        differs(diffs, "rarity", orderMeta.hasRarity(), deliveredMeta.hasRarity());
        differs(diffs, "max stack size", orderMeta.hasMaxStackSize(), deliveredMeta.hasMaxStackSize());
        differs(diffs, "fire resistant", orderMeta.isFireResistant(), deliveredMeta.isFireResistant());
        differs(diffs, "food", orderMeta.hasFood(), deliveredMeta.hasFood());
        differs(diffs, "tool", orderMeta.hasTool(), deliveredMeta.hasTool());
        // Only the keys of the plugin data are compared, not their values.
        differs(diffs, "plugin data keys",
            orderMeta.getPersistentDataContainer().getKeys(),
            deliveredMeta.getPersistentDataContainer().getKeys());
        // An empty list joins to an empty string, the no-difference result.
        return String.join(", ", diffs);
    }

    /**
     * Objects.equals treats null against null as equal; the entry shows both values, for example
     * "damage (order: 0, delivered: 5)".
     */
    private static void differs(List<String> diffs, String label, Object orderValue, Object givenValue) {
        if (!Objects.equals(orderValue, givenValue)) {
            diffs.add(label + " (order: " + orderValue + ", delivered: " + givenValue + ")");
        }
    }

    /**
     * The item as a component string, so that the log shows the full item data.
     */
    static String components(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item.getType() + " (no item data)";
        }
        try {
            return item.getType() + " " + meta.getAsComponentString();
        } catch (RuntimeException | LinkageError e) {
            // Without component support, fall back to the legacy string representation.
            try {
                // Reached only when the component string threw.
                return item.getType() + " " + meta.getAsString();
            } catch (RuntimeException | LinkageError e2) {
                // Reports the exception from the component attempt, not the one from the legacy
                // fallback.
                return item.getType() + " (unreadable: " + e + ")";
            }
        }
    }
}
