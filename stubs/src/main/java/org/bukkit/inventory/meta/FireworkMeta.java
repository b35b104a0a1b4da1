// Stand-in for the Bukkit API type org.bukkit.inventory.meta.FireworkMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

public interface FireworkMeta extends ItemMeta {
    void setPower(int power) throws IllegalArgumentException;
}
