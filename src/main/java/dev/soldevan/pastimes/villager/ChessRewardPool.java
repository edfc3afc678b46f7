/*
 * Turns a villager's profession, a chess skill tier and a caller-supplied Random into one reward
 * ItemStack. roll picks a helper by profession, and each helper switches on the tier to build a
 * stack, sometimes with a random count. Some tiers instead hand a list of suppliers to pick, which
 * draws one index and builds only the chosen stack. Enchanted results pass through enchant, which
 * resolves each enchantment key against the level's registries, so every path that enchants needs
 * a ServerLevel. The draws from rng come in a fixed order on each path: armor slot first, then the
 * pick index, then the stack count.
 */
package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.game.chess.ai.ChessSkillLevel;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Reward table keyed by villager profession and skill tier.
 *
 * The random source is supplied by the caller, so a caller that seeds it from a
 * stored long gets the same item on every roll until that seed changes.
 */
final class ChessRewardPool {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ChessRewardPool() {}

    /**
     * Pairs an enchantment key with the level to apply, so one enchant call can add several
     * enchantments.
     */
    private record EnchantSpec(ResourceKey<Enchantment> key, int level) {}

    /**
     * Short factory that keeps the reward tables below readable.
     */
    private static EnchantSpec of(ResourceKey<Enchantment> key, int level) {
        return new EnchantSpec(key, level);
    }

    /**
     * Pick a single reward for this villager at this moment. Mutates nothing —
     * any persistence (cache key, skill tier) is the caller's job.
     *
     * Matches on the villager's profession first so a librarian villager gives
     * books, a cleric gives healing, etc., with skill-scaled rarity.
     */
    static ItemStack roll(
            ServerLevel level,
            Holder<VillagerProfession> profession,
            ChessSkillLevel skill,
            Random rng) {
        // Each profession check returns at once, so at most one helper runs; a profession not
        // listed here falls through to rollDomestic.
        if (profession.is(VillagerProfession.LIBRARIAN)) {
            return rollBook(level, skill, rng);
        }
        if (profession.is(VillagerProfession.CLERIC)) {
            return rollCleric(skill, rng);
        }
        if (profession.is(VillagerProfession.CARTOGRAPHER)) {
            return rollCartographer(skill, rng);
        }
        if (profession.is(VillagerProfession.FLETCHER)) {
            return rollFletcher(level, skill, rng);
        }
        // Toolsmith and weaponsmith share rollTool and differ only in their items and main
        // enchantment; neither draws from rng.
        if (profession.is(VillagerProfession.TOOLSMITH)) {
            return rollTool(level, skill, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE,
                    Enchantments.EFFICIENCY);
        }
        if (profession.is(VillagerProfession.WEAPONSMITH)) {
            return rollTool(level, skill, Items.IRON_SWORD, Items.DIAMOND_SWORD,
                    Enchantments.SHARPNESS);
        }
        // Armorer and leatherworker share rollArmor; the flag limits the leatherworker to leather
        // pieces at every tier.
        if (profession.is(VillagerProfession.ARMORER)) {
            return rollArmor(level, skill, rng, false);
        }
        if (profession.is(VillagerProfession.LEATHERWORKER)) {
            return rollArmor(level, skill, rng, true);
        }
        if (profession.is(VillagerProfession.MASON)) {
            return rollMason(skill, rng);
        }
        // Default (farmer, unemployed, etc.) — generic domestic loot keyed
        // off skill tier.
        return rollDomestic(skill, rng);
    }

    private static ItemStack rollBook(
            ServerLevel level, ChessSkillLevel skill, Random rng) {
        // A switch expression over the enum must cover every constant, so adding a skill tier will
        // not compile until each table here handles it.
        return switch (skill) {
            case NOVICE -> new ItemStack(Items.BOOK);
            // Each lambda builds and enchants a fresh book only if pick selects it; the unchosen
            // suppliers never touch the registry.
            case AMATEUR -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.UNBREAKING, 1)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.FORTUNE, 1)));
            case EXPERIENCED -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.EFFICIENCY, 3)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.SHARPNESS, 2)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.UNBREAKING, 2)));
            case STRONG -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.EFFICIENCY, 4)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.SHARPNESS, 3)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.PROTECTION, 3)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.FORTUNE, 3)));
            case MASTER -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.MENDING, 1)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.UNBREAKING, 3)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.FORTUNE, 3)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.EFFICIENCY, 5)),
                    () -> enchant(level, new ItemStack(Items.ENCHANTED_BOOK),
                            of(Enchantments.PROTECTION, 4)));
        };
    }

    private static ItemStack rollCleric(ChessSkillLevel skill, Random rng) {
        return switch (skill) {
            // nextInt(2) yields 0 or 1, so the count is 2 or 3; the other tiers follow the same
            // base-plus-spread pattern, e.g. 6 + nextInt(4) gives 6 to 9 bottles.
            case NOVICE -> new ItemStack(Items.EMERALD, 2 + rng.nextInt(2));
            case AMATEUR -> new ItemStack(Items.EXPERIENCE_BOTTLE, 3 + rng.nextInt(3));
            case EXPERIENCED -> new ItemStack(Items.EXPERIENCE_BOTTLE, 6 + rng.nextInt(4));
            case STRONG -> new ItemStack(Items.GOLDEN_APPLE, 1 + rng.nextInt(2));
            case MASTER -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE);
        };
    }

    private static ItemStack rollCartographer(ChessSkillLevel skill, Random rng) {
        // Paper, map, compass, then emeralds as the tier rises.
        return switch (skill) {
            case NOVICE -> new ItemStack(Items.PAPER, 3 + rng.nextInt(3));
            case AMATEUR -> new ItemStack(Items.MAP);
            case EXPERIENCED -> new ItemStack(Items.COMPASS);
            // STRONG gives 6 to 10 emeralds and MASTER 12 to 19, since nextInt's bound is
            // exclusive.
            case STRONG -> new ItemStack(Items.EMERALD, 6 + rng.nextInt(5));
            case MASTER -> new ItemStack(Items.EMERALD, 12 + rng.nextInt(8));
        };
    }

    private static ItemStack rollFletcher(
            ServerLevel level, ChessSkillLevel skill, Random rng) {
        return switch (skill) {
            // 8 to 15 arrows here; AMATEUR gives 4 to 8 spectral arrows.
            case NOVICE -> new ItemStack(Items.ARROW, 8 + rng.nextInt(8));
            case AMATEUR -> new ItemStack(Items.SPECTRAL_ARROW, 4 + rng.nextInt(5));
            case EXPERIENCED -> enchant(level, new ItemStack(Items.BOW),
                    of(Enchantments.POWER, 1));
            case STRONG -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.BOW),
                            of(Enchantments.POWER, 3), of(Enchantments.PUNCH, 1)),
                    () -> enchant(level, new ItemStack(Items.CROSSBOW),
                            of(Enchantments.QUICK_CHARGE, 2)));
            case MASTER -> pick(rng,
                    () -> enchant(level, new ItemStack(Items.BOW),
                            of(Enchantments.POWER, 5), of(Enchantments.INFINITY, 1),
                            of(Enchantments.MENDING, 1)),
                    () -> enchant(level, new ItemStack(Items.CROSSBOW),
                            of(Enchantments.MULTISHOT, 1),
                            of(Enchantments.QUICK_CHARGE, 3),
                            of(Enchantments.MENDING, 1)));
        };
    }

    /**
     * Uses no randomness, so the result depends only on the tier and the two items passed in. The
     * basic item is used for NOVICE and AMATEUR, the good item from EXPERIENCED up.
     */
    private static ItemStack rollTool(
            ServerLevel level, ChessSkillLevel skill,
            Item basic, Item good, ResourceKey<Enchantment> mainEnchant) {
        return switch (skill) {
            case NOVICE -> new ItemStack(basic);
            case AMATEUR -> enchant(level, new ItemStack(basic), of(mainEnchant, 1));
            case EXPERIENCED -> enchant(level, new ItemStack(good),
                    of(Enchantments.UNBREAKING, 2));
            case STRONG -> enchant(level, new ItemStack(good),
                    of(mainEnchant, 3), of(Enchantments.UNBREAKING, 2));
            case MASTER -> enchant(level, new ItemStack(good),
                    of(mainEnchant, 5), of(Enchantments.UNBREAKING, 3),
                    of(Enchantments.MENDING, 1));
        };
    }

    private static final Item[] LEATHER_ARMOR = {
            Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE,
            Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS};
    private static final Item[] IRON_ARMOR = {
            Items.IRON_HELMET, Items.IRON_CHESTPLATE,
            Items.IRON_LEGGINGS, Items.IRON_BOOTS};
    private static final Item[] DIAMOND_ARMOR = {
            Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
            Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};

    private static ItemStack rollArmor(
            ServerLevel level, ChessSkillLevel skill, Random rng, boolean leatherOnly) {
        // The slot is drawn before the tier switch, so it uses up one random draw even for tiers
        // that add no enchantments. Indices 0 to 3 map to helmet, chestplate, leggings and boots
        // in each array.
        int slot = rng.nextInt(4);
        Item base = leatherOnly ? LEATHER_ARMOR[slot] : IRON_ARMOR[slot];
        // For leather both base and good are the same piece, so STRONG and MASTER only raise the
        // enchantments, not the material.
        Item good = leatherOnly ? LEATHER_ARMOR[slot] : DIAMOND_ARMOR[slot];
        return switch (skill) {
            case NOVICE -> new ItemStack(base);
            case AMATEUR -> enchant(level, new ItemStack(base), of(Enchantments.PROTECTION, 1));
            case EXPERIENCED -> enchant(level, new ItemStack(base),
                    of(Enchantments.PROTECTION, 2), of(Enchantments.UNBREAKING, 2));
            case STRONG -> enchant(level, new ItemStack(good),
                    of(Enchantments.PROTECTION, 3), of(Enchantments.UNBREAKING, 2));
            case MASTER -> enchant(level, new ItemStack(good),
                    of(Enchantments.PROTECTION, 4), of(Enchantments.UNBREAKING, 3),
                    of(Enchantments.MENDING, 1));
        };
    }

    private static ItemStack rollMason(ChessSkillLevel skill, Random rng) {
        return switch (skill) {
            // 32 + nextInt(33) spans 32 to 64 inclusive.
            case NOVICE -> new ItemStack(Items.COBBLESTONE, 32 + rng.nextInt(33));
            case AMATEUR -> new ItemStack(Items.STONE_BRICKS, 32 + rng.nextInt(33));
            // Two draws happen in order: pick's nextInt(2) chooses, then the chosen supplier draws
            // its own count. A pick of 0 followed by a count draw of 10 yields 42 deepslate
            // bricks; a pick of 1 gives 4 to 6 emeralds.
            case EXPERIENCED -> pick(rng,
                    () -> new ItemStack(Items.DEEPSLATE_BRICKS, 32 + rng.nextInt(33)),
                    () -> new ItemStack(Items.EMERALD, 4 + rng.nextInt(3)));
            case STRONG -> pick(rng,
                    () -> new ItemStack(Items.QUARTZ_BLOCK, 16 + rng.nextInt(17)),
                    () -> new ItemStack(Items.EMERALD, 8 + rng.nextInt(5)));
            // The only block-of-emerald reward: 1 to 3 blocks.
            case MASTER -> new ItemStack(Items.EMERALD_BLOCK, 1 + rng.nextInt(3));
        };
    }

    private static ItemStack rollDomestic(ChessSkillLevel skill, Random rng) {
        return switch (skill) {
            // Four equally likely options at NOVICE. Higher tiers have three, and MASTER has two,
            // so each MASTER option comes up half the time.
            case NOVICE -> pick(rng,
                    () -> new ItemStack(Items.BREAD, 4 + rng.nextInt(4)),
                    () -> new ItemStack(Items.LEATHER, 2 + rng.nextInt(3)),
                    () -> new ItemStack(Items.COAL, 6 + rng.nextInt(6)),
                    () -> new ItemStack(Items.EMERALD, 1 + rng.nextInt(2)));
            case AMATEUR -> pick(rng,
                    () -> new ItemStack(Items.COOKED_BEEF, 4 + rng.nextInt(4)),
                    () -> new ItemStack(Items.IRON_INGOT, 2 + rng.nextInt(3)),
                    () -> new ItemStack(Items.EMERALD, 3 + rng.nextInt(3)));
            case EXPERIENCED -> pick(rng,
                    () -> new ItemStack(Items.GOLDEN_CARROT, 3 + rng.nextInt(3)),
                    () -> new ItemStack(Items.IRON_INGOT, 6 + rng.nextInt(4)),
                    () -> new ItemStack(Items.EMERALD, 6 + rng.nextInt(4)));
            case STRONG -> pick(rng,
                    () -> new ItemStack(Items.GOLDEN_APPLE, 1 + rng.nextInt(2)),
                    () -> new ItemStack(Items.DIAMOND, 2 + rng.nextInt(3)),
                    () -> new ItemStack(Items.EMERALD, 10 + rng.nextInt(6)));
            case MASTER -> pick(rng,
                    () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE),
                    () -> new ItemStack(Items.DIAMOND, 5 + rng.nextInt(4)));
        };
    }

    /**
     * Safe to mark as varargs because opts is only read, never stored or written to.
     */
    @SafeVarargs
    private static ItemStack pick(Random rng, Supplier<ItemStack>... opts) {
        // Draws a single index in [0, opts.length) and calls only that supplier, so the chosen
        // option's own draws come after this one. An empty opts would make nextInt throw, but
        // every call site passes at least two suppliers.
        return opts[rng.nextInt(opts.length)].get();
    }

    /**
     * Changes the given stack in place and returns that same instance, so callers can build and
     * enchant in one expression.
     */
    private static ItemStack enchant(
            ServerLevel level, ItemStack stack, EnchantSpec... specs) {
        // Enchantments are data-driven, so each key is resolved to a Holder
        // against the level's registry access before being applied.
        HolderLookup.RegistryLookup<Enchantment> enchantments =
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // All specs are set within one update, so a stack needing several enchantments is changed
        // once.
        EnchantmentHelper.updateEnchantments(stack, mutable -> {
            for (EnchantSpec spec : specs) {
                // getOrThrow throws if a key is absent from the level's enchantment registry. If
                // two specs use the same key, the later level replaces the earlier one.
                mutable.set(enchantments.getOrThrow(spec.key()), spec.level());
            }
        });
        return stack;
    }
}
