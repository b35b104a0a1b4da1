// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand (host stand-in, see README).
package org.bukkit.command;

import java.util.*;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    private PluginCommand(Plugin owner) {
        owningPlugin = owner;
        executor = owner;
    }

    /** A command as plugin.yml describes it (real: PluginCommandYamlParser). */
    public static PluginCommand fromYaml(Plugin owner, Map<String, Object> yaml) {
        PluginCommand command = new PluginCommand(owner);
        // Bukkit's parser also reads the description key, which this stub ignores.
        if (yaml.get("aliases") instanceof List<?> l) command.aliases = l.stream().map(String::valueOf).toList();
        else if (yaml.get("aliases") != null) command.aliases = List.of(yaml.get("aliases").toString());
        if (yaml.get("usage") != null) command.usageMessage = yaml.get("usage").toString();
        if (yaml.get("permission") != null) command.permission = yaml.get("permission").toString();
        if (yaml.get("permission-message") != null) command.permissionMessage = yaml.get("permission-message").toString();
        return command;
    }

    /** Exceptions of the executor reach the caller (the server logs them). */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException here rather than IllegalStateException, and it also wraps
        // the executor's exceptions in CommandException.
        if (!owningPlugin.isEnabled()) throw new IllegalStateException("Cannot execute command '" + label + "' - plugin is disabled.");
        if (!testPermission(sender)) return true;
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
