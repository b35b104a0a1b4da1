// Stand-in for the Bukkit API type org.bukkit.event.Listener (host stand-in, see README).
package org.bukkit.event;

public interface Listener {}
