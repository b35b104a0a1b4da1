// Stand-in for the Bukkit API type org.bukkit.entity.Item (host stand-in, see README).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface Item extends Entity {
    ItemStack getItemStack();
    void setVelocity(Vector velocity);
    void setPickupDelay(int delay);
    void setThrower(UUID uuid);
}
