// Stand-in for the Bukkit API type org.bukkit.configuration.InvalidConfigurationException (host stand-in, see README).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String msg) { super(msg); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
