// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (host stand-in, see README).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private List<String> depend = List.of(), softDepend = List.of();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissions = new HashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        // Bukkit throws the checked InvalidDescriptionException here and also rejects names with
        // invalid characters, while this stub throws IllegalArgumentException.
        if (!(new Yaml().load(stream) instanceof Map<?, ?> m) || m.get("name") == null || m.get("main") == null || m.get("version") == null) {
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
        }
        name = m.get("name").toString();
        main = m.get("main").toString();
        version = m.get("version").toString();
        depend = strings(m.get("depend"));
        softDepend = strings(m.get("softdepend"));
        if (m.get("commands") instanceof Map<?, ?> c) c.forEach((k, v) -> commands.put(k.toString(), (Map<String, Object>) v));
        // The file's default-permission key is ignored here, while Bukkit uses it for nodes that
        // have no default.
        if (m.get("permissions") instanceof Map<?, ?> p) p.forEach((k, v) -> permissions.put(k.toString().toLowerCase(Locale.ROOT),
                v instanceof Map<?, ?> pm && pm.get("default") != null ? pm.get("default").toString() : "op"));
    }

    private static List<String> strings(Object o) {
        return o instanceof List<?> l ? l.stream().map(String::valueOf).toList() : o == null ? List.of() : List.of(o.toString());
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** The permission defaults as written, by lower-case node (real: a list of Permission). */
    public Map<String, String> getPermissions() { return permissions; }
    public String getFullName() { return name + " v" + version; }
}
