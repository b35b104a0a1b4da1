// Stand-in for the Bukkit API type org.bukkit.plugin.ServicePriority (host stand-in, see README).
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
