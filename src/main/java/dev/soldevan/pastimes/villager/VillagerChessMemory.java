package dev.soldevan.pastimes.villager;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Everything a villager persists beyond the vanilla memory system: chess skill (rolled once,
 * profession-flavoured), per-player reputation scores, loss memory, the reward they stake on the
 * next game, and an adjourned match they can resume. All namespaced into the villager's vanilla
 * {@code getPersistentData()} tag.
 *
 * <p>The player's rating lives on the PLAYER's persistent data, not on a villager's.
 */
final class VillagerChessMemory {

    /**
     * These keys share the villager's persistent tag. Renaming one orphans the values already
     * saved under it.
     */
    private static final String SKILL_KEY = "PastimesChessSkill";
    private static final String REPUTATION_KEY = "PastimesChessReputation";
    private static final String LAST_LOSS_OPPONENT_KEY = "PastimesChessLastLossOpponent";
    private static final String LAST_LOSS_TIME_KEY = "PastimesChessLastLossTime";
    private static final String ADJOURNED_DIMENSION_KEY = "PastimesChessAdjournedDimension";
    private static final String ADJOURNED_POS_KEY = "PastimesChessAdjournedPos";
    private static final String ADJOURNED_OPPONENT_KEY = "PastimesChessAdjournedOpponent";
    private static final String REWARD_SEED_KEY = "PastimesChessRewardSeed";
    private static final String REWARD_PROFESSION_KEY = "PastimesChessRewardProfession";
    /**
     * Written on the player's persistent tag, never on a villager's.
     */
    private static final String PLAYER_RATING_KEY = "PastimesChessRating";

    private VillagerChessMemory() {}

    /**
     * The villager's fixed chess strength. Rolled the first time it's asked for and persisted, so
     * a villager's strength is a stable trait rather than a fresh roll every game.
     */
    static ChessSkillLevel skillFor(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // A stored name that is no longer a constant reads as empty. The skill is then rolled
        // again and the stored name overwritten.
        Optional<ChessSkillLevel> stored = data.getString(SKILL_KEY).flatMap(name -> {
            try {
                return Optional.of(ChessSkillLevel.valueOf(name));
            } catch (IllegalArgumentException e) {
                return Optional.empty();
            }
        });
        if (stored.isPresent()) {
            return stored.get();
        }
        ChessSkillLevel rolled = rollSkill(villager);
        data.putString(SKILL_KEY, rolled.name());
        return rolled;
    }

    /**
     * Only called when no skill is stored. Because the result is persisted, a later profession
     * change never changes the skill.
     */
    private static ChessSkillLevel rollSkill(Villager villager) {
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        // Skill is fixed by profession.
        if (profession.is(VillagerProfession.LIBRARIAN)) {
            return ChessSkillLevel.MASTER;
        } else if (profession.is(VillagerProfession.CLERIC)) {
            return ChessSkillLevel.STRONG;
        } else if (profession.is(VillagerProfession.CARTOGRAPHER) || profession.is(VillagerProfession.FLETCHER)) {
            return ChessSkillLevel.EXPERIENCED;
        } else if (profession.is(VillagerProfession.TOOLSMITH) || profession.is(VillagerProfession.ARMORER)
                || profession.is(VillagerProfession.WEAPONSMITH) || profession.is(VillagerProfession.MASON)
                || profession.is(VillagerProfession.LEATHERWORKER)) {
            return ChessSkillLevel.AMATEUR;
        }
        // Every other profession is a novice.
        return ChessSkillLevel.NOVICE;
    }

    /** Accumulated reputation score with a player; 0 when none is stored. */
    static int reputationWith(Villager villager, UUID opponentId) {
        return villager.getPersistentData().getCompound(REPUTATION_KEY)
                .flatMap(tag -> tag.getInt(opponentId.toString()))
                .orElse(0);
    }

    static void adjustReputation(Villager villager, UUID opponentId, int delta) {
        CompoundTag data = villager.getPersistentData();
        // A missing reputation tag starts empty. It is put back below so a newly created tag gets
        // stored.
        CompoundTag reputation = data.getCompound(REPUTATION_KEY).orElseGet(CompoundTag::new);
        int current = reputation.getInt(opponentId.toString()).orElse(0);
        // The sum is not clamped, so reputation can go negative.
        reputation.putInt(opponentId.toString(), current + delta);
        data.put(REPUTATION_KEY, reputation);
    }

    /**
     * Did the villager most recently lose to THIS player, recently enough that they'd still
     * remember it? A loss to someone else is irrelevant, as is one older than the cooldown.
     */
    static boolean justLostTo(Villager villager, UUID opponentId, long nowTick, long cooldownTicks) {
        CompoundTag data = villager.getPersistentData();
        Optional<String> lastOpponent = data.getString(LAST_LOSS_OPPONENT_KEY);
        // Only the most recent loss is kept, so losing to someone else erases the memory of this
        // player.
        if (lastOpponent.isEmpty() || !lastOpponent.get().equals(opponentId.toString())) {
            return false;
        }
        long lossTick = data.getLong(LAST_LOSS_TIME_KEY).orElse(Long.MIN_VALUE);
        // Example: a loss at tick 1000 with a 12000 cooldown returns true through tick 12999 and
        // false from 13000.
        return nowTick - lossTick < cooldownTicks;
    }

    /**
     * Overwrites the previous opponent and time, so only one loss is remembered.
     */
    static void recordLoss(Villager villager, UUID opponentId, long nowTick) {
        CompoundTag data = villager.getPersistentData();
        data.putString(LAST_LOSS_OPPONENT_KEY, opponentId.toString());
        data.putLong(LAST_LOSS_TIME_KEY, nowTick);
    }

    /** The player's chess rating, stored on the player's persistent data; 0 when unset. */
    static int rating(Player player) {
        return player.getPersistentData().getInt(PLAYER_RATING_KEY).orElse(0);
    }

    /**
     * Read-modify-write with no bounds, so the rating can go below 0.
     */
    static void adjustRating(Player player, int delta) {
        player.getPersistentData().putInt(PLAYER_RATING_KEY, rating(player) + delta);
    }

    /**
     * The chess reward the villager is wagering on their next match, rolled DETERMINISTICALLY
     * from a per-villager seed + their profession + their fixed skill. Because it's seeded, the
     * same item comes back on every call until the reward is rerolled.
     */
    static ItemStack currentReward(Villager villager, ServerLevel level) {
        CompoundTag data = villager.getPersistentData();
        // The first call has a side effect: it creates and persists a seed. Later calls reuse that
        // seed.
        long seed = data.getLong(REWARD_SEED_KEY).orElseGet(() -> {
            long fresh = new Random().nextLong();
            data.putLong(REWARD_SEED_KEY, fresh);
            return fresh;
        });
        // Pin the profession at first roll so the staked reward doesn't drift if the
        // villager's profession changes later.
        Holder<VillagerProfession> profession = data.getString(REWARD_PROFESSION_KEY)
                .flatMap(id -> resolveProfession(level, id))
                .orElseGet(() -> {
                    Holder<VillagerProfession> live = villager.getVillagerData().profession();
                    // A profession without a registry key is not pinned, so the next call reads
                    // the live profession again.
                    live.unwrapKey().ifPresent(key -> data.putString(REWARD_PROFESSION_KEY, key.identifier().toString()));
                    return live;
                });
        // A new Random built from the stored seed restarts the same sequence on every call.
        return ChessRewardPool.roll(level, profession, skillFor(villager), new Random(seed));
    }

    /**
     * Both a malformed id and an unregistered one give empty, so the caller falls back to the live
     * profession.
     */
    private static Optional<Holder<VillagerProfession>> resolveProfession(ServerLevel level, String rawId) {
        try {
            ResourceKey<VillagerProfession> key = ResourceKey.create(
                    Registries.VILLAGER_PROFESSION,
                    Identifier.parse(rawId));
            return level.registryAccess()
                    .lookup(Registries.VILLAGER_PROFESSION)
                    .flatMap(registry -> registry.get(key))
                    .map(ref -> (Holder<VillagerProfession>) ref);
        } catch (RuntimeException malformedId) {
            return Optional.empty();
        }
    }

    /** Rolls a fresh reward seed. */
    static void rerollReward(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // Replacing the seed is enough to change the next roll; nothing else is cached.
        data.putLong(REWARD_SEED_KEY, new Random().nextLong());
        // Drop the pinned profession so the next roll uses the villager's current one.
        data.remove(REWARD_PROFESSION_KEY);
    }

    /** Records (or overwrites) an adjourned match between this villager and {@code opponentId}. */
    static void setAdjournedGame(Villager villager, ServerLevel level, BlockPos boardPos, UUID opponentId) {
        CompoundTag data = villager.getPersistentData();
        // The board position is stored packed into one long and read back with BlockPos.of.
        data.putString(ADJOURNED_DIMENSION_KEY, level.dimension().identifier().toString());
        data.putLong(ADJOURNED_POS_KEY, boardPos.asLong());
        data.putString(ADJOURNED_OPPONENT_KEY, opponentId.toString());
    }

    static void clearAdjournedGame(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        data.remove(ADJOURNED_DIMENSION_KEY);
        data.remove(ADJOURNED_POS_KEY);
        data.remove(ADJOURNED_OPPONENT_KEY);
    }

    /** The player this villager has an adjourned match with, if any. */
    static Optional<UUID> adjournedOpponent(Villager villager) {
        return villager.getPersistentData().getString(ADJOURNED_OPPONENT_KEY).map(UUID::fromString);
    }

    /**
     * The adjourned board's location, or empty if nothing is adjourned or the dimension didn't
     * resolve. Does NOT validate the phase — callers that need a real adjourned game must still
     * check, because this only reads what the villager remembers.
     */
    static Optional<GlobalPos> adjournedBoard(Villager villager, ServerLevel level) {
        CompoundTag data = villager.getPersistentData();
        Optional<String> dim = data.getString(ADJOURNED_DIMENSION_KEY);
        Optional<Long> pos = data.getLong(ADJOURNED_POS_KEY);
        if (dim.isEmpty() || pos.isEmpty()) {
            return Optional.empty();
        }
        ResourceKey<Level> dimension =
                ResourceKey.create(
                        Registries.DIMENSION,
                        Identifier.parse(dim.get()));
        // The resolved level is only an existence check. A dimension that isn't loaded gives
        // empty, but the stored data is left in place.
        ServerLevel resolved = level.getServer().getLevel(dimension);
        if (resolved == null) {
            return Optional.empty();
        }
        return Optional.of(GlobalPos.of(dimension, BlockPos.of(pos.get())));
    }
}
