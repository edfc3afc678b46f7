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
 * Decides whether a villager accepts a chess invite. Checks run in priority order, so the FIRST
 * decline reason that applies is reported. Nitwits always decline.
 */
final class VillagerChessDecision {

    /** A player further than this many blocks from the villager's home is turned down. */
    private static final double MAX_HOME_DISTANCE = 48.0;
    /** Ticks a villager needs before they'll face the same player again after losing (~10 min). */
    private static final long JUST_LOST_COOLDOWN_TICKS = 12_000L;

    private VillagerChessDecision() {}

    /** @return why this villager declines {@code player}'s invite, or empty when they'll play. */
    static Optional<ChessDeclineReason> evaluate(Villager villager, ServerPlayer player) {
        // Nitwits are checked before any brain state, so a nitwit reports NITWIT even while
        // panicking or raiding.
        if (villager.getVillagerData().profession().is(VillagerProfession.NITWIT)) {
            return Optional.of(ChessDeclineReason.NITWIT);
        }

        Brain<Villager> brain = villager.getBrain();
        // Danger trumps everything.
        if (brain.isActive(Activity.PANIC) || brain.isActive(Activity.HIDE)) {
            return Optional.of(ChessDeclineReason.PANIC);
        }
        if (brain.isActive(Activity.RAID) || brain.isActive(Activity.PRE_RAID)) {
            return Optional.of(ChessDeclineReason.RAID);
        }
        if (brain.isActive(Activity.REST)) {
            return Optional.of(ChessDeclineReason.NIGHT);
        }

        // A pending invite counts as busy too, so a villager who accepted one invite turns down
        // others until it is settled.
        if (VillagerGameController.isBusy(villager.getUUID())
                || VillagerGameFastInvite.hasPendingInviteFor(villager.getUUID())) {
            return Optional.of(ChessDeclineReason.ALREADY_PLAYING);
        }

        Optional<GlobalPos> home = brain.getMemory(MemoryModuleType.HOME);
        // Squared distances avoid a square root: 48 blocks compares against 2304. A villager with
        // no HOME memory skips this check entirely.
        if (home.isPresent() && home.get().pos().distSqr(player.blockPosition()) > MAX_HOME_DISTANCE * MAX_HOME_DISTANCE) {
            return Optional.of(ChessDeclineReason.TOO_FAR_FROM_HOME);
        }

        long gameTime = villager.level().getGameTime();
        // Checked last, so any other reason takes priority over the rematch refusal.
        if (VillagerChessMemory.justLostTo(villager, player.getUUID(), gameTime, JUST_LOST_COOLDOWN_TICKS)) {
            return Optional.of(ChessDeclineReason.JUST_LOST_NO_REMATCH);
        }

        return Optional.empty(); // happy to play
    }
}
