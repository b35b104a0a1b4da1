package net.beltaza.orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Enchantments that a custom order may demand.  The candidates come from the
 * server's enchantment registry, so enchantments added by plugins or datapacks
 * are offered as well.  The list of offered enchantments is computed once per
 * material and cached.
 */
public final class Enchants {

    private static final String[] ROEMISCH = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final boolean enabled;
    private final boolean onlyFitting;
    private final boolean includeTreasure;
    private final boolean includeCurses;
    private final boolean blockConflicts;
    private final int levelCap;
    private final int maxPerOrder;
    private final Logger logger;
    /**
     * Filled once per material with the flags fixed at construction and never cleared, so new
     * settings need a new instance.
     */
    private final Map<Material, List<Enchantment>> proMaterial = new EnumMap<>(Material.class);
    private final Map<Enchantment, String> namen = new ConcurrentHashMap<>();

    public Enchants(ConfigurationSection section, Logger logger) {
        this.logger = logger;
        // Without a section every flag takes its default: curses off, all other flags on.
        this.enabled = section == null || section.getBoolean("enabled", true);
        this.onlyFitting = section == null || section.getBoolean("only-fitting", true);
        this.includeTreasure = section == null || section.getBoolean("include-treasure", true);
        this.includeCurses = section != null && section.getBoolean("include-curses", false);
        this.blockConflicts = section == null || section.getBoolean("block-conflicts", true);
        // 0 means no cap; negative values are clamped to 0.
        this.levelCap = Math.max(0, section == null ? 0 : section.getInt("level-cap", 0));
        this.maxPerOrder = Math.max(0, section == null ? 5 : section.getInt("max-per-order", 5));
    }

    public boolean enabled() {
        return enabled;
    }

    public int maxPerOrder() {
        return maxPerOrder;
    }

    /**
     * Each enchantment that may be demanded for this material.  On
     * enchanted books any enchantment goes - a book can carry anything - for
     * everything else only what would actually enchant it (the vanilla rule).
     */
    public List<Enchantment> offered(Material material) {
        if (!enabled || material == null) {
            return List.of();
        }
        return proMaterial.computeIfAbsent(material, this::baue);
    }

    private List<Enchantment> baue(Material material) {
        boolean buch = material == Material.ENCHANTED_BOOK;
        ItemStack vorlage = material.isItem() ? new ItemStack(material) : null;
        List<Enchantment> liste = new ArrayList<>();
        for (Enchantment enchantment : alle()) {
            if (!includeCurses && enchantment.isCursed()) {
                continue;
            }
            if (!includeTreasure && enchantment.isTreasure()) {
                continue;
            }
            // Books skip the fitting check; a material that cannot exist as an item gets nothing
            // offered while only-fitting is on.
            if (onlyFitting && !buch && (vorlage == null || !enchantment.canEnchantItem(vorlage))) {
                continue;
            }
            liste.add(enchantment);
        }
        // Sorted by display name so the form lists enchantments alphabetically.
        liste.sort(Comparator.comparing(this::display));
        return List.copyOf(liste);
    }

    private Iterable<Enchantment> alle() {
        try {
            // An API without this field throws a linkage error here, which the catch turns into
            // the fallback.
            if (Registry.ENCHANTMENT != null) {
                return Registry.ENCHANTMENT;
            }
        } catch (Throwable ignored) {
            // No usable registry on this API - fall back to the built-in list below.
        }
        if (logger != null) {
            logger.warning("This server has no enchantment registry - falling back to the built-in list. "
                    + "Enchantments added by a datapack or another plugin will not show up in the order form.");
        }
        return List.of(Enchantment.values());
    }

    /**
     * The highest level offered - the cap from the configuration if one is set,
     * otherwise the enchantment's vanilla maximum (at least 1).
     */
    public int maxLevel(Enchantment enchantment) {
        int max = Math.max(1, enchantment.getMaxLevel());
        // A set cap replaces the vanilla maximum even when it is higher, so a cap of 10 offers
        // Mending (maximum 1) up to level X.
        return levelCap > 0 ? levelCap : max;
    }

    /**
     * The enchantment from the collection that would conflict with the one to be
     * added - checked either way round with Enchantment#conflictsWith.
     */
    public Enchantment conflict(Collection<Enchantment> vorhanden, Enchantment hinzu) {
        if (!blockConflicts || vorhanden == null) {
            return null;
        }
        for (Enchantment e : vorhanden) {
            if (e.equals(hinzu)) {
                continue;
            }
            // Both directions are checked so that a conflict declared by only one of the two
            // enchantments still blocks the pair.
            if (e.conflictsWith(hinzu) || hinzu.conflictsWith(e)) {
                return e;
            }
        }
        return null;
    }

    /**
     * A template of the material with the enchantments laid over it - properly
     * stored on enchanted books, directly on everything else.
     */
    public ItemStack template(Material material, Map<Enchantment, Integer> enchantments) {
        ItemStack vorlage = new ItemStack(material);
        if (enchantments == null || enchantments.isEmpty()) {
            return vorlage;
        }
        ItemMeta meta = vorlage.getItemMeta();
        if (meta == null) {
            return vorlage;
        }
        for (var e : enchantments.entrySet()) {
            Integer level = e.getValue();
            // Missing, zero and negative levels are skipped rather than applied.
            if (level == null || level <= 0) {
                continue;
            }
            if (meta instanceof EnchantmentStorageMeta speicher) {
                // The true flag lets levels above the vanilla maximum through, which a level cap
                // above it relies on.
                speicher.addStoredEnchant(e.getKey(), level, true);
            } else {
                meta.addEnchant(e.getKey(), level, true);
            }
        }
        vorlage.setItemMeta(meta);
        return vorlage;
    }

    /**
     * The enchantments of a stack - directly on the item or stored in the case of
     * an enchanted book.
     */
    public Map<Enchantment, Integer> read(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) {
            return Map.of();
        }
        Map<Enchantment, Integer> alle = new LinkedHashMap<>(meta.getEnchants());
        if (meta instanceof EnchantmentStorageMeta speicher) {
            // Stored enchantments overwrite a direct one of the same kind, and the copy keeps the
            // item's own map untouched.
            alle.putAll(speicher.getStoredEnchants());
        }
        return alle;
    }

    /**
     * A compact, comma-separated representation of the enchantments with their
     * levels in roman numerals.
     */
    public String describe(Map<Enchantment, Integer> enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (var e : enchantments.entrySet()) {
            Integer level = e.getValue();
            if (level == null || level <= 0) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append(display(e.getKey()));
            // The numeral is left out only for single-level enchantments at level 1, giving
            // "Mending" but "Sharpness I".
            if (e.getKey().getMaxLevel() > 1 || level > 1) {
                sb.append(' ').append(roman(level));
            }
        }
        return sb.toString();
    }

    public String roman(int level) {
        // Index 0 maps to an empty string; anything outside 0 to 10, negatives included, comes
        // back as digits, e.g. 12 -> "12".
        return level >= 0 && level < ROEMISCH.length ? ROEMISCH[level] : String.valueOf(level);
    }

    public String display(Enchantment enchantment) {
        // Names come from the key and are not translated; "fire_aspect" becomes "Fire Aspect".
        return namen.computeIfAbsent(enchantment, e -> huebsch(e.getKey().getKey()));
    }

    /**
     * Whether any enchantment has a display name containing the given fragment,
     * ignoring case.
     */
    public boolean anyNameContains(String fragment) {
        // Locale.ROOT keeps case folding independent of the server locale; the search runs over
        // every enchantment, ignoring the configured filters.
        String s = fragment.toLowerCase(Locale.ROOT);
        for (Enchantment e : alle()) {
            if (display(e).toLowerCase(Locale.ROOT).contains(s)) {
                return true;
            }
        }
        return false;
    }

    static String huebsch(String key) {
        StringBuilder sb = new StringBuilder(key.length());
        for (String wort : key.toLowerCase(Locale.ROOT).split("_")) {
            // Empty pieces from doubled, leading or trailing underscores are dropped, so "__a"
            // gives "A".
            if (wort.isEmpty()) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(wort.charAt(0))).append(wort, 1, wort.length());
        }
        return sb.toString();
    }
}
