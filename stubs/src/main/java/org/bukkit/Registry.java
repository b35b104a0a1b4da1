// Stand-in for the Bukkit API type org.bukkit.Registry (host stand-in, see README).
package org.bukkit;

import java.io.Serializable;
import java.util.*;
import java.util.stream.Stream;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.trim.*;

public interface Registry<T extends Keyed> extends Iterable<T> {

    T get(NamespacedKey key);

    /**
     * Bukkit fills these registries from the running server, so data packs can add entries; here
     * each one is a fixed list.
     */
    Registry<Enchantment> ENCHANTMENT = of(List.of(Enchantment.values()));
    Registry<TrimPattern> TRIM_PATTERN = of(Stream.of("sentry", "dune", "coast", "wild",
            "ward", "eye", "vex", "tide", "snout", "rib", "spire", "wayfinder", "shaper", "silence", "raiser",
            "host", "flow", "bolt").map(n -> (TrimPattern) new KeyedPattern(NamespacedKey.minecraft(n))).toList());
    Registry<TrimMaterial> TRIM_MATERIAL = of(Stream.of("quartz", "iron", "netherite",
            "redstone", "copper", "gold", "emerald", "diamond", "lapis", "amethyst", "resin")
            .map(n -> (TrimMaterial) new KeyedMaterial(NamespacedKey.minecraft(n))).toList());

    /** A fixed registry: iterates in the order given. */
    private static <T extends Keyed> Registry<T> of(List<T> values) {
        Map<NamespacedKey, T> map = new LinkedHashMap<>();
        for (T v : values) map.put(v.getKey(), v);
        return new Registry<>() {
            @Override public T get(NamespacedKey key) { return map.get(key); }
            @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(map.values()).iterator(); }
        };
    }

    /** The game's armour trim patterns and materials. */
    record KeyedPattern(NamespacedKey getKey) implements TrimPattern, Serializable {}
    record KeyedMaterial(NamespacedKey getKey) implements TrimMaterial, Serializable {}
}
