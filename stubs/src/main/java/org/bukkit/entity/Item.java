// Stand-in for the Bukkit API type org.bukkit.entity.Item (host stand-in, see README).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface Item extends Entity {
    ItemStack getItemStack();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    int getPickupDelay();
    void setPickupDelay(int delay);
    UUID getThrower();
    void setThrower(UUID uuid);
}
