// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (host stand-in, see README).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;

import org.bukkit.permissions.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private String apiVersion;
    private List<String> depend = List.of(), softDepend = List.of();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName; version = pluginVersion; main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        if (!(new Yaml().load(stream) instanceof Map<?, ?> m) || m.get("name") == null || m.get("main") == null || m.get("version") == null) {
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
        }
        name = m.get("name").toString();
        main = m.get("main").toString();
        version = m.get("version").toString();
        apiVersion = m.get("api-version") == null ? null : m.get("api-version").toString();
        depend = strings(m.get("depend"));
        softDepend = strings(m.get("softdepend"));
        if (m.get("commands") instanceof Map<?, ?> c) c.forEach((k, v) -> commands.put(k.toString(), (Map<String, Object>) v));
        if (m.get("permissions") instanceof Map<?, ?> p) p.forEach((k, v) -> {
            Object def = v instanceof Map<?, ?> pm ? pm.get("default") : null;
            permissions.add(new Permission(k.toString(), def == null ? null : PermissionDefault.getByName(def.toString())));
        });
    }

    private static List<String> strings(Object o) {
        return o instanceof List<?> l ? l.stream().map(String::valueOf).toList() : o == null ? List.of() : List.of(o.toString());
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getAPIVersion() { return apiVersion; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
    public String getFullName() { return name + " v" + version; }
}
