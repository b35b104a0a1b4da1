// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerEvent (host stand-in, see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected Player player;

    public PlayerEvent(Player who) { player = who; }

    public final Player getPlayer() { return player; }
}
