// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationOptions (host stand-in, see README).
package org.bukkit.configuration;

public class ConfigurationOptions {
    private char pathSeparator = '.';

    public char pathSeparator() { return pathSeparator; }

    public ConfigurationOptions pathSeparator(char value) {
        pathSeparator = value;
        return this;
    }
}
