// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfigurationOptions (host stand-in, see README).
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationOptions;

public class YamlConfigurationOptions extends ConfigurationOptions {
    @Override public YamlConfigurationOptions pathSeparator(char value) {
        super.pathSeparator(value);
        return this;
    }
}
