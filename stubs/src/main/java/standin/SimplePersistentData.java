// Stand-in for the server's PersistentDataContainer implementation (host stand-in, see README).
package standin;

import java.io.Serializable;
import java.util.*;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.*;

/** Values kept in their primitive form, keyed in insertion order. */
public class SimplePersistentData implements PersistentDataContainer, Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "The key cannot be null");
        // The value is only cast to the primitive class, where Bukkit converts it with the type's
        // toPrimitive; a type whose complex class differs from its primitive one throws
        // ClassCastException here.
        values.put(key, type.getPrimitiveType().cast(Objects.requireNonNull(value, "The value cannot be null")));
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }

    public SimplePersistentData copy() {
        SimplePersistentData c = new SimplePersistentData();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof SimplePersistentData d && values.equals(d.values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
