// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask (host stand-in, see README).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
