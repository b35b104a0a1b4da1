// Stand-in for the Bukkit API type org.bukkit.inventory.meta.Repairable (host stand-in, see README).
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    boolean hasRepairCost();
    int getRepairCost();
    void setRepairCost(int cost);
}
