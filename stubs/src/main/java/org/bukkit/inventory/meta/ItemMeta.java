// Stand-in for the Bukkit API type org.bukkit.inventory.meta.ItemMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** Legacy (section-sign) strings for names and lore, as Spigot's API. */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasItemName();
    String getItemName();
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    boolean hasCustomModelData();
    void setCustomModelData(Integer data);
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    void addItemFlags(ItemFlag... flags);
    Set<ItemFlag> getItemFlags();
    boolean isUnbreakable();
    void setUnbreakable(boolean unbreakable);
    boolean hasAttributeModifiers();
    boolean hasEnchantmentGlintOverride();
    boolean isHideTooltip();
    boolean hasRarity();
    boolean hasMaxStackSize();
    boolean isFireResistant();
    boolean hasFood();
    boolean hasTool();
    String getAsString();
    String getAsComponentString();
    /**
     * Declared here directly; Bukkit's ItemMeta inherits it from PersistentDataHolder and also
     * extends ConfigurationSerializable.
     */
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
}
