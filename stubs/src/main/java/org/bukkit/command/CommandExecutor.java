// Stand-in for the Bukkit API type org.bukkit.command.CommandExecutor (host stand-in, see README).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
