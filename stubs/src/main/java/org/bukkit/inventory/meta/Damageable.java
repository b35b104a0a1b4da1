// Stand-in for the Bukkit API type org.bukkit.inventory.meta.Damageable (host stand-in, see README).
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();
    int getDamage();
    void setDamage(int damage);
}
