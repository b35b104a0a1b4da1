// Stand-in for the Bukkit API type org.bukkit.enchantments.Enchantment (host stand-in, see README).
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.*;

import org.bukkit.*;
import org.bukkit.inventory.ItemStack;

/**
 * The vanilla (1.21) enchantments: max level, flags (T treasure, C curse), the items they
 * support and their exclusive set (conflicts).
 */
public class Enchantment implements Keyed, Serializable {
    /**
     * Bukkit's Enchantment is not Serializable, but this stub is.
     */
    private static final long serialVersionUID = 1L;
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    private static final Map<String, List<String>> SETS = Map.of(
            "armor", List.of("protection", "fire_protection", "blast_protection", "projectile_protection"),
            "boots", List.of("depth_strider", "frost_walker"),
            "damage", List.of("sharpness", "smite", "bane_of_arthropods", "density", "breach"),
            "mining", List.of("silk_touch", "fortune"), "bow", List.of("infinity", "mending"),
            "crossbow", List.of("multishot", "piercing"), "riptide", List.of("loyalty", "channeling"));

    public static final Enchantment
            PROTECTION = e("protection", 4, "", "armor", "armor"),
            FIRE_PROTECTION = e("fire_protection", 4, "", "armor", "armor"),
            FEATHER_FALLING = e("feather_falling", 4, "", "feet", null),
            BLAST_PROTECTION = e("blast_protection", 4, "", "armor", "armor"),
            PROJECTILE_PROTECTION = e("projectile_protection", 4, "", "armor", "armor"),
            RESPIRATION = e("respiration", 3, "", "head", null),
            AQUA_AFFINITY = e("aqua_affinity", 1, "", "head", null),
            THORNS = e("thorns", 3, "", "armor", null),
            DEPTH_STRIDER = e("depth_strider", 3, "", "feet", "boots"),
            FROST_WALKER = e("frost_walker", 2, "T", "feet", "boots"),
            BINDING_CURSE = e("binding_curse", 1, "TC", "equippable", null),
            SOUL_SPEED = e("soul_speed", 3, "T", "feet", null),
            SWIFT_SNEAK = e("swift_sneak", 3, "T", "legs", null),
            SHARPNESS = e("sharpness", 5, "", "sharp", "damage"),
            SMITE = e("smite", 5, "", "weapon", "damage"),
            BANE_OF_ARTHROPODS = e("bane_of_arthropods", 5, "", "weapon", "damage"),
            KNOCKBACK = e("knockback", 2, "", "sword", null),
            FIRE_ASPECT = e("fire_aspect", 2, "", "fire_aspect", null),
            LOOTING = e("looting", 3, "", "sword", null),
            SWEEPING_EDGE = e("sweeping_edge", 3, "", "sword", null),
            EFFICIENCY = e("efficiency", 5, "", "mining", null),
            SILK_TOUCH = e("silk_touch", 1, "", "mining_loot", "mining"),
            UNBREAKING = e("unbreaking", 3, "", "durability", null),
            FORTUNE = e("fortune", 3, "", "mining_loot", "mining"),
            POWER = e("power", 5, "", "bow", null),
            PUNCH = e("punch", 2, "", "bow", null),
            FLAME = e("flame", 1, "", "bow", null),
            INFINITY = e("infinity", 1, "", "bow", "bow"),
            LUCK_OF_THE_SEA = e("luck_of_the_sea", 3, "", "fishing", null),
            LURE = e("lure", 3, "", "fishing", null),
            LOYALTY = e("loyalty", 3, "", "trident", null),
            IMPALING = e("impaling", 5, "", "trident", null),
            RIPTIDE = e("riptide", 3, "", "trident", "riptide"),
            CHANNELING = e("channeling", 1, "", "trident", null),
            MULTISHOT = e("multishot", 1, "", "crossbow", "crossbow"),
            QUICK_CHARGE = e("quick_charge", 3, "", "crossbow", null),
            PIERCING = e("piercing", 4, "", "crossbow", "crossbow"),
            MENDING = e("mending", 1, "T", "durability", "bow"),
            VANISHING_CURSE = e("vanishing_curse", 1, "TC", "vanishing", null),
            DENSITY = e("density", 5, "", "mace", "damage"),
            BREACH = e("breach", 4, "", "mace", "damage"),
            WIND_BURST = e("wind_burst", 3, "T", "mace", null);

    private final NamespacedKey key;
    private final int maxLevel;
    private final String flags, target, exclusiveSet;

    private Enchantment(NamespacedKey key, int maxLevel, String flags, String target, String exclusiveSet) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.flags = flags;
        this.target = target;
        this.exclusiveSet = exclusiveSet;
    }

    private static Enchantment e(String name, int max, String flags, String target, String set) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(name), max, flags, target, set);
        BY_KEY.put(e.key, e);
        return e;
    }

    @Override public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    public boolean isTreasure() { return flags.contains("T"); }
    public boolean isCursed() { return flags.contains("C"); }

    /** As the game: true for itself and when either one's exclusive set holds the other. */
    public boolean conflictsWith(Enchantment other) {
        return other == this || inSet(exclusiveSet, other) || inSet(other.exclusiveSet, this);
    }

    private static boolean inSet(String set, Enchantment e) {
        return set != null && SETS.get(set).contains(e.key.getKey());
    }

    /** Whether the item's type is one this enchantment supports (books are not). */
    public boolean canEnchantItem(ItemStack item) {
        if (item == null) return false;
        Material m = item.getType();
        String n = m.name();
        boolean head = n.endsWith("_HELMET"), legs = n.endsWith("_LEGGINGS"), feet = n.endsWith("_BOOTS"),
                armor = head || legs || feet || n.endsWith("_CHESTPLATE"), sword = n.endsWith("_SWORD"), axe = n.endsWith("_AXE"),
                loot = axe || n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE"),
                skull = n.endsWith("_HEAD") || n.endsWith("_SKULL") || m == Material.CARVED_PUMPKIN;
        return switch (target) {
            case "armor" -> armor;
            case "head" -> head;
            case "legs" -> legs;
            case "feet" -> feet;
            case "equippable" -> armor || skull || m == Material.ELYTRA;
            case "sword" -> sword;
            case "sharp" -> sword || axe;
            case "weapon" -> sword || axe || m == Material.MACE;
            case "fire_aspect" -> sword || m == Material.MACE;
            case "mining" -> loot || m == Material.SHEARS;
            case "mining_loot" -> loot;
            case "durability" -> m.getMaxDurability() > 0;
            case "vanishing" -> m.getMaxDurability() > 0 || skull || m == Material.COMPASS;
            case "fishing" -> m == Material.FISHING_ROD;
            default -> n.equals(target.toUpperCase(Locale.ROOT)); // bow, crossbow, trident, mace
        };
    }

    /**
     * This returns only the constants declared here, in declaration order, while Bukkit's values()
     * returns every entry of the server's enchantment registry, including those added by data
     * packs.
     */
    public static Enchantment[] values() { return BY_KEY.values().toArray(new Enchantment[0]); }

    /** Serialised by key; reading gives back the registered instance. */
    protected Object readResolve() { return BY_KEY.getOrDefault(key, this); }

    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
