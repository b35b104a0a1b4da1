// Stand-in for the Bukkit API type org.bukkit.Material (host stand-in, see README).
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

import standin.SimpleBlockState;

/**
 * A subset of the game's materials with their real stack sizes and durabilities. Kinds: 'b' block
 * item (stacks to 64), 'u' block item (1), 's' block item (16), 'n' block but no item;
 * numbers: an item (stack size[, max durability]); none: an item stacking to 64.
 */
public enum Material {
    AIR('n'), CAVE_AIR('n'), VOID_AIR('n'), WATER('n'), LAVA('n'), FIRE('n'),
    STONE('b'), COBBLESTONE('b'), DEEPSLATE('b'), DIRT('b'), GRASS_BLOCK('b'), SAND('b'), GRAVEL('b'),
    OAK_LOG('b'), SPRUCE_LOG('b'), BIRCH_LOG('b'), OAK_PLANKS('b'), GLASS('b'), OBSIDIAN('b'),
    NETHERRACK('b'), END_STONE('b'), PUMPKIN('b'), CARVED_PUMPKIN('b'), SUGAR_CANE('b'), TORCH('b'),
    SUNFLOWER('b'), LIME_WOOL('b'), RED_WOOL('b'), LIME_CONCRETE('b'), RED_CONCRETE('b'),
    GREEN_CONCRETE('b'), YELLOW_CONCRETE('b'), ORANGE_CONCRETE('b'), GLASS_PANE('b'),
    WHITE_STAINED_GLASS_PANE('b'), GRAY_STAINED_GLASS_PANE('b'), LIGHT_GRAY_STAINED_GLASS_PANE('b'),
    BLACK_STAINED_GLASS_PANE('b'), LIME_STAINED_GLASS_PANE('b'), RED_STAINED_GLASS_PANE('b'),
    GREEN_STAINED_GLASS_PANE('b'), YELLOW_STAINED_GLASS_PANE('b'), BLUE_STAINED_GLASS_PANE('b'),
    ORANGE_STAINED_GLASS_PANE('b'), PURPLE_STAINED_GLASS_PANE('b'), CHEST('b'), ENDER_CHEST('b'),
    HOPPER('b'), DROPPER('b'), ANVIL('b'), CRAFTING_TABLE('b'), FURNACE('b'), BARRIER('b'), OAK_SIGN('s'),
    PLAYER_HEAD('b'), CAKE('u'), SHULKER_BOX('u'), WHITE_SHULKER_BOX('u'), ORANGE_SHULKER_BOX('u'),
    MAGENTA_SHULKER_BOX('u'), LIGHT_BLUE_SHULKER_BOX('u'), YELLOW_SHULKER_BOX('u'), LIME_SHULKER_BOX('u'),
    PINK_SHULKER_BOX('u'), GRAY_SHULKER_BOX('u'), LIGHT_GRAY_SHULKER_BOX('u'), CYAN_SHULKER_BOX('u'),
    PURPLE_SHULKER_BOX('u'), BLUE_SHULKER_BOX('u'), BROWN_SHULKER_BOX('u'), GREEN_SHULKER_BOX('u'),
    RED_SHULKER_BOX('u'), BLACK_SHULKER_BOX('u'),
    COAL, IRON_INGOT, IRON_NUGGET, RAW_IRON, GOLD_INGOT, GOLD_NUGGET, DIAMOND, EMERALD, NETHERITE_INGOT,
    REDSTONE, LAPIS_LAZULI, QUARTZ, COPPER_INGOT, AMETHYST_SHARD, STICK,
    WOODEN_SWORD(1, 59), WOODEN_PICKAXE(1, 59), WOODEN_AXE(1, 59), WOODEN_SHOVEL(1, 59), WOODEN_HOE(1, 59),
    STONE_SWORD(1, 131), STONE_PICKAXE(1, 131), STONE_AXE(1, 131), STONE_SHOVEL(1, 131), STONE_HOE(1, 131),
    IRON_SWORD(1, 250), IRON_PICKAXE(1, 250), IRON_AXE(1, 250), IRON_SHOVEL(1, 250), IRON_HOE(1, 250),
    GOLDEN_SWORD(1, 32), GOLDEN_PICKAXE(1, 32), GOLDEN_AXE(1, 32), GOLDEN_SHOVEL(1, 32), GOLDEN_HOE(1, 32),
    DIAMOND_SWORD(1, 1561), DIAMOND_PICKAXE(1, 1561), DIAMOND_AXE(1, 1561), DIAMOND_SHOVEL(1, 1561),
    DIAMOND_HOE(1, 1561), NETHERITE_SWORD(1, 2031), NETHERITE_PICKAXE(1, 2031), NETHERITE_AXE(1, 2031),
    NETHERITE_SHOVEL(1, 2031), NETHERITE_HOE(1, 2031),
    BOW(1, 384), CROSSBOW(1, 465), TRIDENT(1, 250), MACE(1, 500), FISHING_ROD(1, 64), SHEARS(1, 238),
    FLINT_AND_STEEL(1, 64), SHIELD(1, 336), BRUSH(1, 64),
    LEATHER_HELMET(1, 55), LEATHER_CHESTPLATE(1, 80), LEATHER_LEGGINGS(1, 75), LEATHER_BOOTS(1, 65),
    CHAINMAIL_HELMET(1, 165), CHAINMAIL_CHESTPLATE(1, 240), CHAINMAIL_LEGGINGS(1, 225), CHAINMAIL_BOOTS(1, 195),
    IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240), IRON_LEGGINGS(1, 225), IRON_BOOTS(1, 195),
    GOLDEN_HELMET(1, 77), GOLDEN_CHESTPLATE(1, 112), GOLDEN_LEGGINGS(1, 105), GOLDEN_BOOTS(1, 91),
    DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528), DIAMOND_LEGGINGS(1, 495), DIAMOND_BOOTS(1, 429),
    NETHERITE_HELMET(1, 407), NETHERITE_CHESTPLATE(1, 592), NETHERITE_LEGGINGS(1, 555), NETHERITE_BOOTS(1, 481),
    TURTLE_HELMET(1, 275), ELYTRA(1, 432),
    BREAD, APPLE, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, COOKED_BEEF, COOKED_PORKCHOP, COOKED_CHICKEN, CARROT,
    POTATO, BAKED_POTATO, GOLDEN_CARROT, WHEAT, MELON_SLICE, EGG(16), HONEY_BOTTLE(16), MILK_BUCKET(1),
    ENDER_PEARL(16), SNOWBALL(16), STRING, BONE, GUNPOWDER, SLIME_BALL, BLAZE_ROD, LEATHER, FEATHER,
    ARROW, TIPPED_ARROW, EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING(1), NAME_TAG, SADDLE(1), BUCKET(16),
    WATER_BUCKET(1), LAVA_BUCKET(1), BOOK, ENCHANTED_BOOK(1), WRITABLE_BOOK(1), WRITTEN_BOOK(16), PAPER,
    COMPASS, CLOCK, POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), FIREWORK_ROCKET, ARMOR_STAND(16),
    LIME_DYE, RED_DYE;

    private final boolean item, block;
    private final int maxStack;
    private final short maxDurability;

    Material() { this(64, 0); }
    Material(int maxStack) { this(maxStack, 0); }
    Material(int maxStack, int maxDurability) { this(true, false, maxStack, maxDurability); }
    Material(char kind) { this(kind != 'n', true, kind == 'u' ? 1 : kind == 's' ? 16 : 64, 0); }

    Material(boolean item, boolean block, int maxStack, int maxDurability) {
        this.item = item;
        this.block = block;
        this.maxStack = maxStack;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isItem() { return item; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public int getMaxStackSize() { return maxStack; }
    public short getMaxDurability() { return maxDurability; }

    public BlockData createBlockData() {
        if (!block) throw new IllegalArgumentException("Cannot create BlockData for non-block Material '" + this + "'");
        return new SimpleBlockState.Data(this);
    }

    /** As Bukkit: drops a lower-case "minecraft:" prefix, upper-cases, whitespace to '_', strips other non-word characters. */
    public static Material matchMaterial(String name) {
        // A null name throws NullPointerException here, whereas Bukkit rejects it first with
        // IllegalArgumentException.
        String n = name.startsWith("minecraft:") ? name.substring(10) : name;
        try {
            return valueOf(n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
