// Stand-in for the Bukkit API type org.bukkit.inventory.ItemFlag (host stand-in, see README).
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_ADDITIONAL_TOOLTIP, HIDE_DYE }
