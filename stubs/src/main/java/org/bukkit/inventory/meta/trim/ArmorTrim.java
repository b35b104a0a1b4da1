// Stand-in for the Bukkit API type org.bukkit.inventory.meta.trim.ArmorTrim (host stand-in, see README).
package org.bukkit.inventory.meta.trim;

import java.io.Serializable;
import java.util.Objects;

public class ArmorTrim implements Serializable {
    /**
     * Bukkit's ArmorTrim is not Serializable, but this stub is.
     */
    private static final long serialVersionUID = 1L;
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }


    @Override public boolean equals(Object o) {
        return o instanceof ArmorTrim t && material.equals(t.material) && pattern.equals(t.pattern);
    }
    @Override public int hashCode() { return Objects.hash(material, pattern); }
    @Override public String toString() { return pattern.getKey().getKey() + "/" + material.getKey().getKey(); }
}
