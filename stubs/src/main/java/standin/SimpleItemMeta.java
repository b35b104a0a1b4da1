// Stand-in for the server's ItemMeta implementations (CraftMetaItem and its kinds; host stand-in, see README).
package standin;

import java.io.Serializable;
import java.util.*;

import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.potion.PotionType;
import org.bukkit.profile.PlayerProfile;

/**
 * The meta of every item (also Damageable and Repairable, as on the real server). The fields of
 * the special kinds live here too; the nested subclasses only expose them. equals covers all.
 */
public class SimpleItemMeta implements ItemMeta, Damageable, Repairable, Serializable {
    private static final long serialVersionUID = 1L;
    private String displayName;
    private ArrayList<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>(), stored = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage, repairCost, power;
    private SimplePersistentData data = new SimplePersistentData();
    private Material type;
    private ItemStack[] contents;
    private PlayerProfile profile;
    private ArmorTrim trim;
    private PotionType potion;

    /** The meta kind the real server gives this material. */
    public static SimpleItemMeta forType(Material type) {
        String n = type.name();
        // Only these six special kinds exist here. On the real server, other skulls and heads also
        // get skull meta, and materials such as banners, maps, written books and chests get their
        // own kinds; all of these get the plain meta here.
        SimpleItemMeta m = type == Material.ENCHANTED_BOOK ? new Book() : n.endsWith("SHULKER_BOX") ? new Shulker()
                : type == Material.PLAYER_HEAD ? new Skull() : type == Material.FIREWORK_ROCKET ? new Firework()
                : n.endsWith("POTION") || type == Material.TIPPED_ARROW ? new Potion()
                : n.matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)") ? new Armor() : new SimpleItemMeta();
        m.type = type;
        return m;
    }

    /** A copy as the kind for {@code type}; null unless this is that kind or the plain one. */
    public SimpleItemMeta asMetaFor(Material type) {
        SimpleItemMeta t = forType(type), c = clone();
        if (t.getClass() == getClass()) {
            c.type = type;
            return c;
        }
        // A special kind asked for a different kind gives null here. The server's item factory
        // instead builds the target kind and carries the common fields over, as this plain branch
        // does.
        if (getClass() != SimpleItemMeta.class) return null;
        // the plain kind: the common fields carry over
        t.displayName = c.displayName;
        t.lore = c.lore;
        t.customModelData = c.customModelData;
        t.enchants = c.enchants;
        t.flags = c.flags;
        t.unbreakable = c.unbreakable;
        t.damage = c.damage;
        t.repairCost = c.repairCost;
        t.data = c.data;
        return t;
    }

    /** True when nothing differs from a fresh meta of this kind. */
    public boolean isEmpty() {
        return equals(forType(type));
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasItemName() { return false; }
    @Override public String getItemName() { return ""; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(enchants)); }
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return put(enchants, ench, level, ignoreLevelRestriction);
    }

    private static boolean put(Map<Enchantment, Integer> map, Enchantment ench, int level, boolean ignore) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (!ignore && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = map.put(ench, level);
        return old == null || old != level;
    }

    @Override public void addItemFlags(ItemFlag... add) { flags.addAll(Arrays.asList(add)); }
    @Override public Set<ItemFlag> getItemFlags() { return flags.clone(); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    // No setters for these components exist here, so they are never set.
    @Override public boolean hasAttributeModifiers() { return false; }
    @Override public boolean hasEnchantmentGlintOverride() { return false; }
    @Override public boolean isHideTooltip() { return false; }
    @Override public boolean hasRarity() { return false; }
    @Override public boolean hasMaxStackSize() { return false; }
    @Override public boolean isFireResistant() { return false; }
    @Override public boolean hasFood() { return false; }
    @Override public boolean hasTool() { return false; }
    @Override public SimplePersistentData getPersistentDataContainer() { return data; }
    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    @Override public boolean hasRepairCost() { return repairCost > 0; }
    @Override public int getRepairCost() { return repairCost; }
    @Override public void setRepairCost(int cost) { repairCost = cost; }

    /** The shulker contents, null when absent or all empty: an emptied box equals a new one. */
    private ItemStack[] held() {
        if (contents != null) for (ItemStack s : contents) if (s != null) return contents;
        return null;
    }

    private List<Object> fields() {
        return Arrays.asList(displayName, lore, customModelData, enchants, stored, flags, unbreakable, damage, repairCost,
                power, data, held() == null ? null : Arrays.asList(held()), profile, trim, potion);
    }

    @Override public boolean equals(Object o) {
        return o instanceof SimpleItemMeta m && m.getClass() == getClass() && fields().equals(m.fields());
    }

    @Override public int hashCode() { return fields().hashCode(); }

    @Override public String getAsString() {
        // Each field that differs from a fresh plain meta is named as name=value in brackets, so a
        // meta named Sword with damage 3 gives [name=Sword, damage=3]. The server's getAsString
        // gives NBT text instead, which code parsing that form cannot read.
        StringJoiner j = new StringJoiner(", ", "[", "]");
        String[] names = {"name", "lore", "custom-model-data", "enchants", "stored-enchants", "flags", "unbreakable",
                "damage", "repair-cost", "power", "data", "holds", "profile", "trim", "potion"};
        List<Object> values = fields();
        List<Object> blank = new SimpleItemMeta().fields();
        for (int i = 0; i < names.length; i++) if (!Objects.equals(values.get(i), blank.get(i))) j.add(names[i] + "=" + values.get(i));
        return j.toString();
    }

    @Override public String getAsComponentString() { return getAsString(); }
    @Override public String toString() { return getClass().getSimpleName() + getAsString(); }

    @Override public SimpleItemMeta clone() {
        try {
            SimpleItemMeta c = (SimpleItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.stored = new LinkedHashMap<>(stored);
            c.flags = flags.clone();
            c.data = data.copy();
            c.contents = contents == null ? null : copy(contents);
            c.profile = profile == null ? null : profile.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static ItemStack[] copy(ItemStack[] from) {
        ItemStack[] c = new ItemStack[from.length];
        for (int i = 0; i < from.length; i++) c[i] = from[i] == null ? null : from[i].clone();
        return c;
    }

    public static class Book extends SimpleItemMeta implements EnchantmentStorageMeta {
        private static final long serialVersionUID = 1L;
        @Override public Map<Enchantment, Integer> getStoredEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(super.stored)); }
        @Override public boolean addStoredEnchant(Enchantment e, int level, boolean ignore) { return put(super.stored, e, level, ignore); }
    }

    /** Every *SHULKER_BOX: a copy of the box's 27 slots. */
    public static class Shulker extends SimpleItemMeta implements BlockStateMeta {
        private static final long serialVersionUID = 1L;
        @Override public boolean hasBlockState() { return super.contents != null; }
        /** A new state holding copies of the stored contents. */
        @Override public ShulkerBox getBlockState() { return new SimpleBlockState.Shulker(super.type, super.contents); }
        @Override public void setBlockState(BlockState state) {
            if (!(state instanceof ShulkerBox box)) throw new IllegalArgumentException("Invalid blockState for " + super.type);
            super.contents = copy(box.getInventory().getContents());
        }
    }

    public static class Skull extends SimpleItemMeta implements SkullMeta {
        private static final long serialVersionUID = 1L;
        @Override public void setOwnerProfile(PlayerProfile p) { super.profile = p == null ? null : p.clone(); }
    }

    public static class Armor extends SimpleItemMeta implements ArmorMeta {
        private static final long serialVersionUID = 1L;
        @Override public void setTrim(ArmorTrim trim) { super.trim = trim; }
    }

    public static class Potion extends SimpleItemMeta implements PotionMeta {
        private static final long serialVersionUID = 1L;
        @Override public void setBasePotionType(PotionType type) { super.potion = type; }
    }

    public static class Firework extends SimpleItemMeta implements FireworkMeta {
        private static final long serialVersionUID = 1L;
        @Override public void setPower(int power) {
            if (power < 0 || power > 255) throw new IllegalArgumentException("Power must be in range [0, 255]");
            super.power = power;
        }
    }
}
