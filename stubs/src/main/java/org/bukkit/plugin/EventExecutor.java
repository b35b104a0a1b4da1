// Stand-in for the Bukkit API type org.bukkit.plugin.EventExecutor (host stand-in, see README).
package org.bukkit.plugin;

import org.bukkit.event.*;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
