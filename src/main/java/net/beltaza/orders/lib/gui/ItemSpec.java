package net.beltaza.orders.lib.gui;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.orders.lib.text.Placeholders;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * <b>Ein Menüeintrag aus der Konfiguration, einmal gelesen, beliebig oft gebaut.</b>
 */
public final class ItemSpec {

    private final Material material;
    private final String name;
    private final List<String> lore;
    private final char symbol;
    private final String action;
    /** Skin als Mojang-Texturpfad <b>oder</b> komplette {@code http}-URL.
     *  Leer, wenn es nichts gibt. */
    private final String headTexture;
    /** {@code -1}, wenn keines gesetzt ist. */
    private final int customModel;
    private final boolean glow;

    private ItemSpec(Material material, String name, List<String> lore, char symbol, String action,
            String headTexture, int customModel, boolean glow) {
        this.material = material;
        this.name = name;
        this.lore = lore;
        this.symbol = symbol;
        this.action = action;
        this.headTexture = headTexture;
        this.customModel = customModel;
        this.glow = glow;
    }

    /**
     * Liest einen Eintrag.
     *
     * @param key der Name des Eintrags, für Meldungen und als Vorgabe für {@link #action}
     */
    public static ItemSpec from(ConfigurationSection cfg, String key, Logger log) {
        // Kein material:, aber Unterabschnitte - vermutlich wurde der Elternabschnitt übergeben.
        if (!cfg.isSet("material") && !cfg.getKeys(false).isEmpty()
                && cfg.getValues(false).values().stream().anyMatch(v -> v instanceof ConfigurationSection)) {
            // Only a warning. Reading goes on with defaults, so such an entry usually ends up as
            // STONE.
            log.warning("Menu item '" + key + "' at " + cfg.getCurrentPath()
                    + " has no `material:` but contains sub-sections - looks like the parent section was passed instead of the item itself.");
        }

        String materialName = cfg.getString("material", "STONE");
        // Names are matched upper-cased. An unknown name falls back to STONE so the menu still
        // opens.
        Material material = Material.matchMaterial(materialName.toUpperCase());
        if (material == null) {
            log.warning("Unknown material '" + materialName + "' at " + cfg.getCurrentPath()
                    + " - falling back to STONE so the menu still opens.");
            material = Material.STONE;
        } else if (material != Material.AIR && !material.isItem()) {
            log.warning("Material '" + materialName + "' at " + cfg.getCurrentPath()
                    + " exists as a block but not as an item and cannot go in a menu - falling back to STONE so the menu still opens.");
            material = Material.STONE;
        }

        // Nur das erste Zeichen zählt; leer ergibt \0.
        String symbolText = cfg.getString("symbol", "");
        char symbol = symbolText.isEmpty() ? 0 : symbolText.charAt(0);

        // -1 means none. build applies only values of 0 or more.
        int customModel = cfg.getInt("custom-model", -1);
        boolean glow = cfg.getBoolean("glow", false);

        // The spec keeps its own copy of the lore list.
        List<String> lore = new ArrayList<>(cfg.getStringList("lore"));
        return new ItemSpec(material, cfg.getString("name", ""), lore, symbol,
                cfg.getString("action", key),
                cfg.getString("head-texture", ""),
                customModel, glow);
    }

    /** Das Zeichen, an dem ein Menü die Plätze dieses Eintrags erkennt, oder {@code \0}. */
    public char symbol() {
        return symbol;
    }

    /** Der Eintrag, aber mit einem von außen gesetzten Zeichen. */
    ItemSpec withSymbol(char symbol) {
        // Shares the lore list with the original. Neither instance ever modifies it.
        return new ItemSpec(material, name, lore, symbol, action, headTexture, customModel, glow);
    }

    /** Die Aktion des Eintrags - was ein Klick darauf tut. */
    public String action() {
        return action;
    }

    /** Kommt {@code marke} im Namen oder in der Lore vor? */
    public boolean uses(String marke) {
        // Checks the raw configured text, before placeholders are filled in.
        if (name.contains(marke)) return true;
        for (String z : lore) if (z.contains(marke)) return true;
        return false;
    }

    /** Das Material des Eintrags. */
    public Material material() {
        return material;
    }

    public ItemStack build() {
        return build(Collections.emptyMap());
    }

    public ItemStack build(Map<String, String> placeholders) {
        return build(placeholders, null);
    }

    /** Mit einer Kopftextur, die die des Eintrags ersetzt; {@code null} oder leer lässt sie stehen. */
    public ItemStack build(Map<String, String> placeholders, String headOverride) {
        return build(placeholders, headOverride, null);
    }

    /** Mit einem anderen Material; {@code null} nimmt das des Eintrags. */
    public ItemStack build(Map<String, String> placeholders, String headOverride, Material colorOverride) {
        // colorOverride changes the material of this one stack only.
        ItemStack item = new ItemStack(colorOverride != null ? colorOverride : material);
        ItemMeta meta = item.getItemMeta();
        // A material without meta gets a bare stack: no name, lore, model data or flags.
        if (meta == null) return item;
        // Placeholders are filled in before the text goes through imMenue and the item formatting.
        if (!name.isEmpty()) meta.setDisplayName(Text.item(Placeholders.imMenue(Text.apply(name, placeholders))));
        if (!lore.isEmpty()) meta.setLore(Text.lore(Placeholders.imMenue(Text.apply(lore, placeholders))));
        if (customModel >= 0) meta.setCustomModelData(customModel);
        // Verzauberung nur für den Glanz; sie wird unten ausgeblendet.
        if (glow) meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        // These flags are added on every build, whether the item glows or not.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES,
                          ItemFlag.HIDE_ENCHANTS,
                          ItemFlag.HIDE_ADDITIONAL_TOOLTIP,
                          ItemFlag.HIDE_DYE);
        if (meta instanceof SkullMeta sm) {
            // An empty override keeps the configured texture. If both are empty, no texture is
            // set.
            String tex = headOverride != null && !headOverride.isEmpty() ? headOverride : headTexture;
            if (!tex.isEmpty()) applyHeadTexture(sm, tex);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Setzt eine Kopftextur aus einer {@code http}-URL oder einer Textur-ID
     * von textures.minecraft.net.
     */
    private static void applyHeadTexture(SkullMeta meta, String spec) {
        try {
            // Anything starting with "http" is used as a full URL. Everything else is treated as a
            // texture ID on textures.minecraft.net.
            String url = spec.startsWith("http") ? spec : "https://textures.minecraft.net/texture/" + spec;
            // Eine immer gleiche UUID aus der URL, nicht zufällig.
            PlayerProfile profil = Bukkit.createPlayerProfile(
                    java.util.UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), "");
            PlayerTextures pt = profil.getTextures();
            pt.setSkin(java.net.URI.create(url).toURL());
            profil.setTextures(pt);
            meta.setOwnerProfile(profil);
        } catch (Exception ignore) {
            // Ungültige Textur: der Kopf bleibt ohne Skin.
        }
    }
}
