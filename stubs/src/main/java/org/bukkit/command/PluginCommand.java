// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand (host stand-in, see README).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        owningPlugin = owner;
        executor = owner;
        usageMessage = "";
    }

    /** Exceptions of the executor reach the caller (the server logs them). */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owningPlugin.isEnabled()) throw new IllegalStateException("Cannot execute command '" + label + "' - plugin is disabled.");
        if (!testPermission(sender)) return true;
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public CommandExecutor getExecutor() { return executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
