package net.beltaza.orders.lib.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.beltaza.orders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns a config snippet into an {@link ItemStack} - and back.
 *
 * <p>Two formats are understood:</p>
 * <ul>
 *   <li><b>{@code base64}</b> - the whole stack, restored <i>exactly</i>. If it cannot be read, the entry is <i>not</i> thrown away;
 *       the readable keys that sit next to it are used instead.</li>
 *   <li><b>Readable keys</b> - {@code material}, {@code amount}, {@code name}, {@code lore}, {@code enchantments},
 *       {@code custom-model-data}, {@code glow}, {@code unbreakable}, {@code trim}, {@code potion}, {@code flight}, {@code hide-attributes} and {@code head-texture}.</li>
 * </ul>
 *
 * <p>Unknown material, potion, enchantment or trim <b>warn</b> instead of failing, so one bad key in a config never throws.</p>
 *
 * <p>{@link #give} places a stack and <b>drops</b> the overflow rather than deleting it.</p>
 */
public final class Items {

    private Items() {}

    /**
     * Reads the item described at {@code section} - the full exact Base64 form if there is one, otherwise the readable keys.
     *
     * @return the item, or {@code null} if the material is unknown (this warns instead of throwing, so one typo doesn't break a whole feature)
     */
    public static ItemStack read(ConfigurationSection section, Logger log, Map<String, String> replacements) {
        // A null section yields null, the same as an unknown material, so callers only need one
        // check.
        if (section == null) return null;

        String base64 = section.getString("base64", "");
        // An empty or absent base64 key counts as "no exact form" and goes straight to the
        // readable keys.
        if (!base64.isEmpty()) {
            ItemStack exact = decodeExact(base64);
            if (exact != null) {
                // An explicit amount overrides the one stored in the exact stack.
                if (section.isInt("amount")) exact.setAmount(Math.max(1, section.getInt("amount")));
                return exact;
            }
            log.warning("Unreadable base64 at " + section.getCurrentPath() + " - using the readable keys next to it instead.");
        }

        String materialName = section.getString("material", "");
        Material material = Material.matchMaterial(materialName.toUpperCase());
        // An empty or missing material name also ends up here and warns with ''.
        if (material == null || material.isAir()) {
            log.warning("Unknown material '" + materialName + "' at " + section.getCurrentPath() + " - this entry was skipped.");
            return null;
        }

        // The amount is not capped at the max stack size here; give splits oversized stacks later.
        ItemStack stack = new ItemStack(material, Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = stack.getItemMeta();
        // Materials without meta return a plain stack, and every key below is ignored for them.
        if (meta == null) return stack;

        String name = section.getString("name", "");
        if (!name.isEmpty()) meta.setDisplayName(Text.item(Text.apply(name, replacements)));

        List<String> lore = section.getStringList("lore");
        if (!lore.isEmpty()) meta.setLore(Text.lore(Text.apply(lore, replacements)));

        // -1 means unset, so 0 is a valid model id.
        int modelData = section.getInt("custom-model-data", -1);
        if (modelData >= 0) meta.setCustomModelData(modelData);

        if (section.getBoolean("unbreakable", false)) meta.setUnbreakable(true);

        applyTrim(meta, section, log);

        // Enchantments must be applied before the glow check, or glow would add Unbreaking even to
        // items that already have real enchantments.
        for (String part : section.getStringList("enchantments")) {
            applyEnchantment(meta, part, section.getCurrentPath(), log);
        }
        // "Glow" is done with a hidden Unbreaking I.
        if (section.getBoolean("glow", false) && meta.getEnchants().isEmpty()) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        String potionName = section.getString("potion", "");
        // On a non-potion item the key is ignored without a warning.
        if (!potionName.isEmpty() && meta instanceof PotionMeta potionMeta) {
            try {
                potionMeta.setBasePotionType(PotionType.valueOf(potionName.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException unknown) {
                log.warning("Unknown potion type '" + potionName + "' at " + section.getCurrentPath() + " - the item stays a water bottle.");
            }
        }

        int power = section.getInt("flight", -1);
        // Any negative value, not only the default -1, leaves the power untouched. For example,
        // flight 5 warns and becomes 3.
        if (power >= 0 && meta instanceof FireworkMeta firework) {
            int clamped = Math.max(0, Math.min(3, power));
            if (clamped != power) log.warning("flight " + power + " at " + section.getCurrentPath() + " is outside 0-3 - using " + clamped + ".");
            firework.setPower(clamped);
        }

        if (section.getBoolean("hide-attributes", false)) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        }

        String texture = section.getString("head-texture", "");
        // On anything but a skull the texture is ignored without a warning.
        if (meta instanceof SkullMeta skull && !texture.isEmpty()) {
            applyHeadTexture(skull, texture);
        }

        // Edits to meta only reach the stack once it is set back.
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Encodes a stack to Base64 with the Bukkit object stream, so the item can be stored <i>exactly</i>.
     *
     * @return the encoded stack, or an empty string for {@code null}, air or a failed write
     */
    public static String encodeExact(ItemStack stack) {
        // The empty string matches what read treats as "no base64", so a failed encode falls back
        // to the readable keys.
        if (stack == null || stack.getType().isAir()) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it, so the bytes are only read after the try block.
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(stack);
        } catch (Exception e) {
            return "";
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Decodes a Base64 stack. Understands both the Bukkit serialisation {@link #encodeExact} writes and
     * the Paper byte form read by {@code ItemStack.deserializeBytes}.
     *
     * <p>The Paper method is looked up reflectively, so the class also loads on servers that don't have it.</p>
     *
     * @return the item, or {@code null} if the string is unreadable either way
     */
    public static ItemStack decodeExact(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        byte[] bytes;
        try {
            // Only surrounding whitespace is trimmed; the basic decoder rejects a line break
            // inside the string, and that returns null.
            bytes = Base64.getDecoder().decode(base64.trim());
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        try (ByteArrayInputStream in = new ByteArrayInputStream(bytes)) {
            BukkitObjectInputStream data = new BukkitObjectInputStream(in);
            try {
                Object stored = data.readObject();
                // A non-ItemStack object or air falls through to the Paper attempt with the same
                // bytes.
                if (stored instanceof ItemStack stack && !stack.getType().isAir()) return stack;
            } finally {
                // The outer try only closes the byte stream, so the object stream is closed here.
                data.close();
            }
        } catch (Exception notBukkit) {
            // Not a Bukkit object stream - try the Paper form below.
        }
        return paperBytes(bytes);
    }

    private static final Method PAPER_READER = findPaperReader();

    private static Method findPaperReader() {
        try {
            return ItemStack.class.getMethod("deserializeBytes", byte[].class);
        } catch (NoSuchMethodException absent) {
            return null;
        }
    }

    private static ItemStack paperBytes(byte[] bytes) {
        if (PAPER_READER == null) return null;
        try {
            // The Object cast passes the array as the single argument instead of spreading it as
            // varargs.
            Object read = PAPER_READER.invoke(null, (Object) bytes);
            return read instanceof ItemStack stack && !stack.getType().isAir() ? stack : null;
        } catch (ReflectiveOperationException | RuntimeException gone) {
            return null;
        }
    }

    /**
     * Reads a list of items from a section - either a YAML list of maps or a map of keyed sections.
     * Entries that can't be read are skipped.
     */
    public static List<ItemStack> readList(ConfigurationSection parent, String key, Logger log) {
        List<ItemStack> result = new ArrayList<>();
        if (parent.isList(key)) {
            for (Map<?, ?> raw : parent.getMapList(key)) {
                // Each map is wrapped in a throwaway section named "item", so warnings show the
                // path "item" rather than the list position.
                ConfigurationSection faked = new MemoryConfiguration().createSection("item", raw);
                // Replacements are empty, so placeholders in listed items stay as written.
                ItemStack stack = read(faked, log, Map.of());
                if (stack != null) result.add(stack);
            }
            return result;
        }
        ConfigurationSection section = parent.getConfigurationSection(key);
        if (section != null) for (String sub : section.getKeys(false)) {
            // A key whose value is not a section gives null here, and read then returns null, so
            // the entry is skipped.
            ItemStack stack = read(section.getConfigurationSection(sub), log, Map.of());
            if (stack != null) result.add(stack);
        }
        return result;
    }

    private static void applyTrim(ItemMeta meta, ConfigurationSection section, Logger log) {
        ConfigurationSection trim = section.getConfigurationSection("trim");
        if (trim == null || !(meta instanceof ArmorMeta armor)) return;
        String patternName = trim.getString("pattern", "");
        String materialName = trim.getString("material", "");
        // A trim with a missing pattern or material is skipped without a warning; only unknown
        // names warn.
        if (patternName.isEmpty() || materialName.isEmpty()) return;
        TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(patternName.toLowerCase(Locale.ROOT)));
        TrimMaterial material = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(materialName.toLowerCase(Locale.ROOT)));
        if (pattern == null || material == null) {
            log.warning("Unknown armour trim '" + patternName + "/" + materialName + "' at " + section.getCurrentPath() + " - the item was made without a trim.");
            return;
        }
        armor.setTrim(new ArmorTrim(material, pattern));
    }

    private static void applyEnchantment(ItemMeta meta, String part, String path, Logger log) {
        // The level is the part after the last ':', if it is a number; everything before it is the key.
        int cut = part.lastIndexOf(':');
        String key = part.trim().toLowerCase();
        int level = 1;
        if (cut >= 0) {
            try {
                // Levels of 0 or below become 1.
                level = Math.max(1, Integer.parseInt(part.substring(cut + 1).trim()));
                key = part.substring(0, cut).trim().toLowerCase();
            } catch (NumberFormatException ignored) {}
        }
        // NamespacedKey.fromString handles namespaced entries ("minecraft:sharpness"); bare names get the minecraft namespace.
        Enchantment enchantment = null;
        try {
            NamespacedKey namespaced = key.contains(":") ? NamespacedKey.fromString(key) : NamespacedKey.minecraft(key);
            if (namespaced != null) enchantment = Registry.ENCHANTMENT.get(namespaced);
        } catch (Exception ignored) {}
        if (enchantment == null) {
            log.warning("Unknown enchantment '" + part + "' at " + path + " - the item is given without it.");
            return;
        }
        // Passing true lets the level exceed the enchantment's normal maximum.
        meta.addEnchant(enchantment, level, true);
    }

    /**
     * {@code head-texture} takes either a full texture URL or the bare texture id.
     */
    private static void applyHeadTexture(SkullMeta meta, String value) {
        try {
            // The profile gets a random id, so each head built this way carries its own profile.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "");
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(URI.create(value.startsWith("http") ? value : "https://textures.minecraft.net/texture/" + value).toURL());
            profile.setTextures(textures);
            // The profile is only set at the end, so a failure leaves the skull without any
            // texture.
            meta.setOwnerProfile(profile);
        } catch (Exception ignored) {
            // A broken texture must not cost the player the rest of the item
        }
    }

    /**
     * Puts a stack into the player's inventory, split into stacks of at most the item's max stack size.
     *
     * <p>Overflow is dropped at the player's feet rather than deleted.</p>
     */
    public static void give(Player player, ItemStack stack) {
        // An amount of 0 or below gives nothing.
        int left = stack.getAmount();
        // Guarded to at least 1 so the loop always makes progress.
        int maxStack = Math.max(1, stack.getMaxStackSize());
        while (left > 0) {
            // Each slice is a clone, so the caller's stack keeps its amount. For example, 100 of a
            // 64-stack item gives slices of 64 and 36.
            ItemStack slice = stack.clone();
            slice.setAmount(Math.min(left, maxStack));
            left -= slice.getAmount();
            // addItem returns what did not fit, and that part is dropped.
            for (ItemStack overflow : player.getInventory().addItem(slice).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), overflow);
            }
        }
    }

    public static int freeSlots(Player player) {
        int free = 0;
        // Only storage slots count; armour and offhand are not included.
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType().isAir()) free++;
        }
        return free;
    }

    public static List<String> lines(List<String> raw, Map<String, String> replacements) {
        // The result is copied into a fresh ArrayList, so the caller always gets a list it can
        // change.
        return new ArrayList<>(Text.apply(raw, replacements));
    }
}
