// Stand-in for Minecraft's Items (not the real class): only what Pastimes calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

// The vanilla items Pastimes names, each with its English name; they are plain items here.
public final class Items {
    public static final Item AIR = register("air", "Air", 64);
    public static final Item ARROW = register("arrow", "Arrow", 64);
    public static final Item BOOK = register("book", "Book", 64);
    public static final Item BOW = register("bow", "Bow", 1);
    public static final Item BREAD = register("bread", "Bread", 64);
    public static final Item COAL = register("coal", "Coal", 64);
    public static final Item COBBLESTONE = register("cobblestone", "Cobblestone", 64);
    public static final Item COMPASS = register("compass", "Compass", 64);
    public static final Item COOKED_BEEF = register("cooked_beef", "Steak", 64);
    public static final Item CROSSBOW = register("crossbow", "Crossbow", 1);
    public static final Item DEEPSLATE_BRICKS = register("deepslate_bricks", "Deepslate Bricks", 64);
    public static final Item DIAMOND = register("diamond", "Diamond", 64);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", "Diamond Boots", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", "Diamond Chestplate", 1);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", "Diamond Helmet", 1);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", "Diamond Leggings", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", "Diamond Pickaxe", 1);
    public static final Item DIAMOND_SWORD = register("diamond_sword", "Diamond Sword", 1);
    public static final Item EMERALD = register("emerald", "Emerald", 64);
    public static final Item EMERALD_BLOCK = register("emerald_block", "Block of Emerald", 64);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", "Enchanted Book", 1);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", "Enchanted Golden Apple", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", "Bottle o' Enchanting", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", "Golden Apple", 64);
    public static final Item GOLDEN_CARROT = register("golden_carrot", "Golden Carrot", 64);
    public static final Item IRON_BOOTS = register("iron_boots", "Iron Boots", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", "Iron Chestplate", 1);
    public static final Item IRON_HELMET = register("iron_helmet", "Iron Helmet", 1);
    public static final Item IRON_INGOT = register("iron_ingot", "Iron Ingot", 64);
    public static final Item IRON_LEGGINGS = register("iron_leggings", "Iron Leggings", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", "Iron Pickaxe", 1);
    public static final Item IRON_SWORD = register("iron_sword", "Iron Sword", 1);
    public static final Item LEATHER = register("leather", "Leather", 64);
    public static final Item LEATHER_BOOTS = register("leather_boots", "Leather Boots", 1);
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", "Leather Tunic", 1);
    public static final Item LEATHER_HELMET = register("leather_helmet", "Leather Cap", 1);
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", "Leather Pants", 1);
    public static final Item MAP = register("map", "Empty Map", 64);
    public static final Item PAPER = register("paper", "Paper", 64);
    public static final Item QUARTZ_BLOCK = register("quartz_block", "Block of Quartz", 64);
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", "Spectral Arrow", 64);
    public static final Item STONE_BRICKS = register("stone_bricks", "Stone Bricks", 64);

    private Items() {
    }

    /**
     * English names are put straight into the language table here; the game reads them from its
     * language files.
     */
    private static Item register(String path, String englishName, int maxStackSize) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        Item item = new Item(new Item.Properties().setId(key).stacksTo(maxStackSize));
        Language.addVanillaName(item.getDescriptionId(), englishName);
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
