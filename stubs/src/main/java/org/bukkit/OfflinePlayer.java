// Stand-in for the Bukkit API type org.bukkit.OfflinePlayer (host stand-in, see README).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    Player getPlayer();
}
