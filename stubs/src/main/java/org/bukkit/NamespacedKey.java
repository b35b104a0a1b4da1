// Stand-in for the Bukkit API type org.bukkit.NamespacedKey (host stand-in, see README).
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    /**
     * Bukkit also rejects a key whose full "namespace:key" text is 256 characters or longer; this
     * stub sets no length limit.
     */
    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches())
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        if (key == null || !KEY.matcher(key).matches())
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key" or "key" (minecraft namespace); null when either part is invalid. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException("Input string must not be empty or null");
        String[] parts = string.split(":", 3);
        if (parts.length > 2) return null;
        String k = parts.length == 2 ? parts[1] : parts[0];
        if (!KEY.matcher(k).matches()) return null;
        if (parts.length == 1 || parts[0].isEmpty()) return minecraft(k);
        return NAMESPACE.matcher(parts[0]).matches() ? new NamespacedKey(parts[0], k) : null;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }
    @Override public int hashCode() { return 47 * namespace.hashCode() + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
