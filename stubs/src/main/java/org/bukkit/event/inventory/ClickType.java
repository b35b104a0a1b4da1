// Stand-in for the Bukkit API type org.bukkit.event.inventory.ClickType (host stand-in, see README).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DROP, CONTROL_DROP, CREATIVE;

    public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }
    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT || this == CONTROL_DROP; }
}
