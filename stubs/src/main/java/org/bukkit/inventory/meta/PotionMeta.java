// Stand-in for the Bukkit API type org.bukkit.inventory.meta.PotionMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);
}
