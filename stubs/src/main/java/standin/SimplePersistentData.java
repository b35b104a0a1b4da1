// Stand-in for the server's PersistentDataContainer implementation (host stand-in, see README).
package standin;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Values kept in their primitive form, keyed in insertion order. */
public class SimplePersistentData implements PersistentDataContainer, PersistentDataAdapterContext, Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "The key cannot be null");
        Objects.requireNonNull(value, "The value cannot be null");
        values.put(key, type.toPrimitive(value, this));
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v))
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(v), this);
    }

    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public boolean isEmpty() { return values.isEmpty(); }
    @Override public PersistentDataContainer newPersistentDataContainer() { return new SimplePersistentData(); }

    public SimplePersistentData copy() {
        SimplePersistentData c = new SimplePersistentData();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof SimplePersistentData d && values.equals(d.values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
