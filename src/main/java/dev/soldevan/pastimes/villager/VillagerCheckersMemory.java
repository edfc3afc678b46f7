package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.game.checkers.ai.CheckersSkillLevel;
import dev.soldevan.pastimes.game.chess.ai.ChessSkillLevel;

import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Villager-side checkers state persisted via {@link Villager#getPersistentData()}.
 *
 * These keys live under a distinct {@code PastimesCheckers*} namespace so
 * checkers state is kept separate from the villager's chess state.
 *
 * <p>A villager's checkers skill tier is chosen once from their UUID, cached,
 * and drives the rolled reward tier. The reward seed is stored separately, so
 * re-rolling a reward doesn't re-roll the skill.
 */
final class VillagerCheckersMemory {

    /**
     * These values sit in the villager's persistent data and survive saves. Renaming a key orphans
     * values already written under the old name.
     */
    private static final String SKILL_KEY = "PastimesCheckersSkill";
    private static final String REWARD_SEED_KEY = "PastimesCheckersRewardSeed";
    private static final String REPUTATION_KEY = "PastimesCheckersReputation";
    private static final String ADJOURNED_DIMENSION_KEY = "PastimesCheckersAdjournedDimension";
    private static final String ADJOURNED_POS_KEY = "PastimesCheckersAdjournedPos";
    private static final String ADJOURNED_OPPONENT_KEY = "PastimesCheckersAdjournedOpponent";

    private VillagerCheckersMemory() {}

    /** Villager's standing checkers skill tier, derived once from their UUID. */
    static CheckersSkillLevel skillFor(Villager villager) {
        CompoundTag root = villager.getPersistentData();
        // A missing or unrecognised stored value rolls and stores a new tier.
        return root.getString(SKILL_KEY).flatMap(name -> {
            try {
                return Optional.of(CheckersSkillLevel.valueOf(name));
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
        }).orElseGet(() -> {
            CheckersSkillLevel rolled = rollSkill(villager);
            root.putString(SKILL_KEY, rolled.name());
            return rolled;
        });
    }

    /** Weighted distribution: lower tiers are more common than higher ones. */
    private static CheckersSkillLevel rollSkill(Villager villager) {
        // Seeded from the UUID's low bits, so a villager always rolls the same tier, even if the
        // stored value is lost and rolled again.
        Random r = new Random(villager.getUUID().getLeastSignificantBits());
        double d = r.nextDouble();
        // The cut points give 35% NOVICE, 30% AMATEUR, 20% EXPERIENCED, 10% STRONG and 5% MASTER.
        // For example, d = 0.70 lands on EXPERIENCED.
        if (d < 0.35) return CheckersSkillLevel.NOVICE;
        if (d < 0.65) return CheckersSkillLevel.AMATEUR;
        if (d < 0.85) return CheckersSkillLevel.EXPERIENCED;
        if (d < 0.95) return CheckersSkillLevel.STRONG;
        return CheckersSkillLevel.MASTER;
    }

    private static ChessSkillLevel toChessTier(CheckersSkillLevel s) {
        // ChessRewardPool.roll expects a ChessSkillLevel regardless of caller
        // game. Tiers are 1:1 aligned today; if they ever diverge, write an
        // explicit map here instead of this ordinal cast.
        return ChessSkillLevel.values()[s.ordinal()];
    }

    static ItemStack currentReward(Villager villager, ServerLevel level) {
        CompoundTag root = villager.getPersistentData();
        // A missing seed is created and stored here, so the first call persists it and later calls
        // rebuild the same reward from it.
        long seed = root.getLong(REWARD_SEED_KEY)
                .orElseGet(() -> rerollReward(villager));
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        CheckersSkillLevel skill = skillFor(villager);
        // The reward is regenerated on every call. It also depends on profession and tier, so a
        // profession change gives a different item for the same seed.
        return ChessRewardPool.roll(level, profession, toChessTier(skill), new Random(seed));
    }

    /** Re-roll the cached reward without wiping any other memory. Returns the new seed. */
    static long rerollReward(Villager villager) {
        // Mixing in nanoTime makes each reroll differ, even for the same villager. Unlike the
        // skill tier, this seed can't be recomputed from the UUID.
        long seed = villager.getUUID().hashCode() ^ System.nanoTime();
        villager.getPersistentData().putLong(REWARD_SEED_KEY, seed);
        return seed;
    }

    // ----- Reputation ------------------------------------------------------

    /**
     * Persistent reputation score keyed by player UUID; zero when nothing
     * has been stored for that player.
     */
    static int reputationWith(Villager villager, UUID player) {
        return villager.getPersistentData().getCompound(REPUTATION_KEY)
                .flatMap(rep -> rep.getInt(player.toString()))
                .orElse(0);
    }

    static void adjustReputation(Villager villager, UUID player, int delta) {
        CompoundTag root = villager.getPersistentData();
        // A fresh tag is made when none is stored, so the put below is what attaches it to the
        // villager.
        CompoundTag rep = root.getCompound(REPUTATION_KEY)
                .orElseGet(CompoundTag::new);
        int current = rep.getInt(player.toString()).orElse(0);
        // current + delta is plain int arithmetic and wraps past Integer.MAX_VALUE.
        rep.putInt(player.toString(), current + delta);
        root.put(REPUTATION_KEY, rep);
    }

    // ----- Adjournment -----------------------------------------------------

    /** Stamp the villager with the board and opponent of an adjourned game. */
    static void setAdjournedGame(Villager villager, ServerLevel level, BlockPos pos, UUID opponent) {
        CompoundTag root = villager.getPersistentData();
        // Each villager holds one adjourned game, and each call overwrites the last. The dimension
        // is kept as its identifier string and the position as BlockPos.asLong; adjournedBoard
        // decodes both.
        root.putString(ADJOURNED_DIMENSION_KEY, level.dimension().identifier().toString());
        root.putLong(ADJOURNED_POS_KEY, pos.asLong());
        root.putString(ADJOURNED_OPPONENT_KEY, opponent.toString());
    }

    static void clearAdjournedGame(Villager villager) {
        CompoundTag root = villager.getPersistentData();
        // Removing an absent key does nothing, so clearing twice is harmless.
        root.remove(ADJOURNED_DIMENSION_KEY);
        root.remove(ADJOURNED_POS_KEY);
        root.remove(ADJOURNED_OPPONENT_KEY);
    }

    static Optional<UUID> adjournedOpponent(Villager villager) {
        // UUID.fromString throws IllegalArgumentException if the stored string is not a UUID.
        return villager.getPersistentData().getString(ADJOURNED_OPPONENT_KEY).map(UUID::fromString);
    }

    /** Compute the adjourned board's GlobalPos from stored keys; empty if none
     * is stored or its dimension isn't loaded on the server. */
    static Optional<GlobalPos> adjournedBoard(Villager villager, ServerLevel anyLevel) {
        CompoundTag root = villager.getPersistentData();
        Optional<String> dimension = root.getString(ADJOURNED_DIMENSION_KEY);
        Optional<Long> posLong = root.getLong(ADJOURNED_POS_KEY);
        // Both keys are required, so an opponent key alone yields empty.
        if (dimension.isEmpty() || posLong.isEmpty()) return Optional.empty();
        ResourceKey<Level> dimensionKey =
                ResourceKey.create(
                        Registries.DIMENSION,
                        Identifier.parse(dimension.get()));
        // anyLevel only supplies the server. The stored dimension picks the level, which is
        // checked for being loaded but is not returned.
        ServerLevel target = anyLevel.getServer().getLevel(dimensionKey);
        if (target == null) return Optional.empty();
        return Optional.of(GlobalPos.of(dimensionKey, BlockPos.of(posLong.get())));
    }
}
