// Stand-in for the Bukkit API type org.bukkit.configuration.MemoryConfiguration (host stand-in, see README).
package org.bukkit.configuration;

/** A root section held in memory; its options carry the path separator. */
public class MemoryConfiguration extends MemorySection {
    private ConfigurationOptions options;

    public ConfigurationOptions options() {
        if (options == null) options = new ConfigurationOptions();
        return options;
    }
}
