// Stand-in for the Bukkit API type org.bukkit.command.CommandSender (host stand-in, see README).
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException(); }
    }
}
