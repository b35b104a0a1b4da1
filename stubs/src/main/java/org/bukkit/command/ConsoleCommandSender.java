// Stand-in for the Bukkit API type org.bukkit.command.ConsoleCommandSender (host stand-in, see README).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
