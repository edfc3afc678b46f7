package dev.soldevan.pastimes.villager;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Pure rule: given a villager and the player soliciting them, returns a
 * decline reason if the villager shouldn't play right now; empty optional
 * otherwise.
 */
final class VillagerCheckersDecision {

    /** Distance from home beyond which a villager turns down a match.
     * Squared at the comparison for use with distSqr. */
    private static final double MAX_HOME_DISTANCE = 48.0;

    private VillagerCheckersDecision() {}

    /** Checks profession, current brain activity, whether the villager is
     * already busy, and the player's distance from the villager's home. */
    static Optional<CheckersDeclineReason> evaluate(Villager villager, ServerPlayer player) {
        // Nitwits always refuse, regardless of state.
        if (villager.getVillagerData().profession().is(VillagerProfession.NITWIT)) {
            return Optional.of(CheckersDeclineReason.NITWIT);
        }
        // The checks are ordered, and the first match is the reason returned. For example, a
        // resting villager with a pending invite reports NIGHT, not ALREADY_PLAYING.
        Brain<Villager> brain = villager.getBrain();
        if (brain.isActive(Activity.PANIC) || brain.isActive(Activity.HIDE)) {
            return Optional.of(CheckersDeclineReason.PANIC);
        }
        if (brain.isActive(Activity.RAID) || brain.isActive(Activity.PRE_RAID)) {
            return Optional.of(CheckersDeclineReason.RAID);
        }
        // A resting brain is reported to the player as NIGHT.
        if (brain.isActive(Activity.REST)) {
            return Optional.of(CheckersDeclineReason.NIGHT);
        }

        // already seated / already in-game
        if (VillagerGameController.isBusy(villager.getUUID())
                || VillagerGameFastInvite.hasPendingInviteFor(villager.getUUID())) {
            return Optional.of(CheckersDeclineReason.ALREADY_PLAYING);
        }

        // distance from home (skipped if no home memory — they may not have one yet)
        Optional<GlobalPos> home = brain.getMemory(MemoryModuleType.HOME);
        // Distances are compared squared to skip a square root: 48 * 48 = 2304, so a player 49
        // blocks out along one axis (2401) is refused.
        if (home.isPresent() && home.get().pos().distSqr(player.blockPosition()) > MAX_HOME_DISTANCE * MAX_HOME_DISTANCE) {
            return Optional.of(CheckersDeclineReason.TOO_FAR_FROM_HOME);
        }

        // Empty means the villager is willing to play.
        return Optional.empty();
    }
}
