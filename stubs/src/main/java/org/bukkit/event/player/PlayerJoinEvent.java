// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerJoinEvent (host stand-in, see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player who) { super(who); }
}
