// Stand-in for the Bukkit API type org.bukkit.plugin.IllegalPluginAccessException (host stand-in, see README).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) { super(msg); }
}
