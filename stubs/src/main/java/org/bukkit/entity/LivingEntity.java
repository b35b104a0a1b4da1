// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (host stand-in, see README).
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
}
