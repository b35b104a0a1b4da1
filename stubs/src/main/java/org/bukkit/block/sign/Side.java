// Stand-in for the Bukkit API type org.bukkit.block.sign.Side (host stand-in, see README).
package org.bukkit.block.sign;

public enum Side { FRONT, BACK }
