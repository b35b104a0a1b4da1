// Stand-in for the Bukkit API type org.bukkit.entity.HumanEntity (host stand-in, see README).
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.inventory.*;

/** Real: extends LivingEntity, which declares getEyeLocation. */
public interface HumanEntity extends Entity, InventoryHolder {
    Location getEyeLocation();
    @Override PlayerInventory getInventory();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    GameMode getGameMode();
}
