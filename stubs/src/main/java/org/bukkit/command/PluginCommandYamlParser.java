// Stand-in for the Bukkit API type org.bukkit.command.PluginCommandYamlParser (host stand-in, see README).
package org.bukkit.command;

import java.util.*;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> out = new ArrayList<>();
        plugin.getDescription().getCommands().forEach((name, m) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            Map<String, Object> map = m == null ? Map.of() : m;
            if (map.get("usage") != null) cmd.setUsage(map.get("usage").toString());
            if (map.get("aliases") instanceof List<?> l) cmd.setAliases(l.stream().map(String::valueOf).toList());
            else if (map.get("aliases") != null) cmd.setAliases(List.of(map.get("aliases").toString()));
            if (map.get("permission") != null) cmd.setPermission(map.get("permission").toString());
            if (map.get("permission-message") != null) cmd.setPermissionMessage(map.get("permission-message").toString());
            out.add(cmd);
        });
        return out;
    }
}
