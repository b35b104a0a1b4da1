// Stand-in for the Bukkit API type org.bukkit.plugin.PluginLogger (host stand-in, see README).
package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Prefixes every record with "[Name] " and hands it to the server's logger. */
public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin context) {
        super(context.getName(), null);
        prefix = "[" + context.getName() + "] ";
        setParent(context.getServer().getLogger());
    }

    @Override public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
