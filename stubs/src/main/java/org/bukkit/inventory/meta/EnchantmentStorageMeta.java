// Stand-in for the Bukkit API type org.bukkit.inventory.meta.EnchantmentStorageMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();
    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
}
