/*
 * Attaches one game behavior per villager to its brain and serves as the entry point other code
 * uses to invite a villager to a board or resume an adjourned game. Villagers are registered when
 * they join a server level and rechecked every 20 game ticks, because a villager's brain can be
 * replaced and then needs the behavior again. The behavior object is kept per villager id, so its
 * pending requests and session survive such a swap. Leaving the level drops the villager from both
 * maps and abandons any session.
 */
package dev.soldevan.pastimes.villager;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "pastimes")
public final class VillagerGameController {

    /**
     * The priority under which the behavior is added to the IDLE and WORK activities.
     */
    private static final int IDLE_PRIORITY = 4;

    /**
     * Invites and their board reservations expire after 1200 ticks, one minute at 20 ticks per
     * second.
     */
    private static final long RESERVATION_TIMEOUT_TICKS = 1_200L;

    /**
     * A resume request stays open for 48000 ticks, two full 24000-tick day cycles.
     */
    private static final long RESUME_TIMEOUT_TICKS = 48_000L;

    private VillagerGameController() {}

    private static final Map<UUID, VillagerGameBehavior> BEHAVIORS = new ConcurrentHashMap<>();
    /**
     * Maps each villager UUID to the Brain instance that already carries its behavior. Identity
     * comparison against it detects a replaced brain.
     */
    private static final Map<UUID, Brain<Villager>> REGISTERED_BRAIN = new ConcurrentHashMap<>();

    private static final int REGISTRATION_CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Villager villager)) return;
        ensureRegistered(villager);
    }

    @SubscribeEvent
    static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Villager villager)) return;
        // Checks only at game times divisible by 20. For example, time 40 checks, and times 41 to
        // 59 return early.
        if (villager.level().getGameTime() % REGISTRATION_CHECK_INTERVAL_TICKS != 0) return;
        ensureRegistered(villager);
    }

    private static void ensureRegistered(Villager villager) {
        UUID id = villager.getUUID();
        Brain<Villager> currentBrain = villager.getBrain();
        // Re-register whenever the villager's brain instance has been replaced.
        if (REGISTERED_BRAIN.get(id) == currentBrain) return;
        VillagerGameBehavior behavior = BEHAVIORS.computeIfAbsent(id, ignored -> new VillagerGameBehavior());
        for (Activity activity : List.of(Activity.IDLE, Activity.WORK)) {
            currentBrain.addActivity(activity, ImmutableList.of(Pair.of(IDLE_PRIORITY, behavior)), Set.of(), Set.of());
        }
        REGISTERED_BRAIN.put(id, currentBrain);
    }

    public static boolean isBusy(UUID villagerId) {
        VillagerGameBehavior behavior = BEHAVIORS.get(villagerId);
        return behavior != null && behavior.isBusy();
    }

    public static boolean inviteToBoard(ServerLevel level, VillagerGameKind kind, UUID villagerId,
                                        UUID invitingPlayerId, BlockPos boardPos, boolean requireSeated) {
        VillagerGameBehavior behavior = BEHAVIORS.get(villagerId);
        if (behavior == null) return false;
        // The villager must be loaded in the given level and be neither a nitwit nor a baby.
        if (!(level.getEntity(villagerId) instanceof Villager villager)) return false;
        if (villager.getVillagerData().profession().is(VillagerProfession.NITWIT) || villager.isBaby()) return false;
        VillagerGamePlay game = behavior.gameFor(kind);
        long expiry = level.getGameTime() + RESERVATION_TIMEOUT_TICKS;
        // The board is reserved for the villager only after the behavior accepts the invite, which
        // means no session is running. The invite and the reservation share one expiry.
        if (!behavior.setForcedInvite(game, boardPos, invitingPlayerId, expiry, requireSeated)) return false;
        game.reserve(level, boardPos, villagerId, expiry);
        return true;
    }

    public static boolean resumeAdjournedGame(Villager villager, ServerPlayer player, VillagerGameKind kind) {
        VillagerGameBehavior behavior = BEHAVIORS.get(villager.getUUID());
        if (behavior == null || !(villager.level() instanceof ServerLevel villagerLevel)) return false;
        Optional<UUID> opponent = kind == VillagerGameKind.CHESS
                ? VillagerChessMemory.adjournedOpponent(villager)
                : VillagerCheckersMemory.adjournedOpponent(villager);
        // Only the opponent recorded in the villager's adjourned-game memory may resume that game.
        if (opponent.isEmpty() || !opponent.get().equals(player.getUUID())) return false;
        Optional<GlobalPos> adjournedBoard = kind == VillagerGameKind.CHESS
                ? VillagerChessMemory.adjournedBoard(villager, villagerLevel)
                : VillagerCheckersMemory.adjournedBoard(villager, villagerLevel);
        // A missing board, or one in another dimension, can't be walked to, so the stored
        // adjourned game is cleared and the request is refused.
        if (adjournedBoard.isEmpty() || adjournedBoard.get().dimension() != villagerLevel.dimension()) {
            if (kind == VillagerGameKind.CHESS) VillagerChessMemory.clearAdjournedGame(villager);
            else VillagerCheckersMemory.clearAdjournedGame(villager);
            return false;
        }
        return behavior.setForcedResume(behavior.gameFor(kind), adjournedBoard.get().pos(),
                villagerLevel.getGameTime() + RESUME_TIMEOUT_TICKS);
    }

    @SubscribeEvent
    static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Villager villager)) return;
        REGISTERED_BRAIN.remove(villager.getUUID());
        // The behavior is removed before abandoning, so a villager that returns gets a fresh
        // behavior with no pending requests.
        VillagerGameBehavior behavior = BEHAVIORS.remove(villager.getUUID());
        if (behavior != null) behavior.abandon(villager);
    }
}
