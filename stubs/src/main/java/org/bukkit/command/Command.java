// Stand-in for the Bukkit API type org.bukkit.command.Command (host stand-in, see README).
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    protected String usageMessage = "";
    List<String> aliases = List.of();
    String permission, permissionMessage;

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> getAliases() { return aliases; }

    /** True when the sender has one of the ';'-separated permissions, else tells them (as Bukkit). */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        if (permissionMessage == null) {
            target.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
        } else if (!permissionMessage.isEmpty()) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) target.sendMessage(line);
        }
        return false;
    }
}
