// Stand-in for the Bukkit API type org.bukkit.GameMode (host stand-in, see README).
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL }
