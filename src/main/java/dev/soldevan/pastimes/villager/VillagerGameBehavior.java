/*
 * Drives a villager through one board-game session as a brain behavior: it picks a board, walks to
 * a spot beside it, joins or resumes a game, then hands each tick to the chosen game play until
 * the session ends. A start comes from a pending resume request first, then a pending player
 * invite, then the nearest joinable board found by walking the games list. The phase moves from
 * WALKING to PLAYING and back to null. The phase, board and game fields are shared across
 * checkExtraStartConditions, start, canStillUse, tick and stop, and abandon tears them down when
 * called by the brain or by outside code.
 */
package dev.soldevan.pastimes.villager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.LightLayer;

import org.jetbrains.annotations.Nullable;

final class VillagerGameBehavior extends Behavior<Villager> {

    private static final double SEARCH_RADIUS = 16.0;
    private static final int WALK_TARGET_CLOSE_ENOUGH = 1;
    /**
     * Walking gives up after 600 ticks, thirty seconds at the normal 20 ticks per second.
     */
    private static final int MAX_WALK_TICKS = 600;
    /**
     * Up to 6000 ticks, five minutes at 20 ticks per second, of play may continue into REST when
     * nightExceptionApplies holds.
     */
    private static final int MAX_NIGHT_GRACE_TICKS = 6000;
    /**
     * Block light at the board of this level or higher counts as a lit room for the night
     * exception.
     */
    private static final int LIT_ROOM_LIGHT_LEVEL = 8;
    private static final double BED_NEARBY_RADIUS = 16.0;
    private static final int HIGH_REPUTATION_THRESHOLD = 5;

    /**
     * After a fresh join on a player's invite, the board stays reserved for that player for this
     * many ticks so they can take their seat.
     */
    private static final long AWAITING_HUMAN_RESERVATION_TICKS = 2_400L;

    VillagerGameBehavior() {
        super(Map.of());
    }

    private enum Phase { WALKING, PLAYING }

    /**
     * Each behavior owns its own pair of game plays, and games fixes the search order, so chess is
     * tried before checkers.
     */
    private final VillagerGamePlay chessPlay = new ChessPlay();
    private final VillagerGamePlay checkersPlay = new CheckersPlay();
    private final List<VillagerGamePlay> games = List.of(chessPlay, checkersPlay);

    @Nullable private Phase phase;
    @Nullable private VillagerGamePlay currentGame;
    private BlockPos boardPos;
    private BlockPos approachPos;

    /**
     * The side the villager means to take. For a fresh join it is replaced by a new random side on
     * arrival, so before that it only shapes the approach position.
     */
    Object claimedSide;

    Object skill;
    /**
     * Counts ticks spent walking. It is reset when a walk starts and compared against
     * MAX_WALK_TICKS.
     */
    int ticksElapsed;
    int thinkingTicks;
    int waitingTicks;

    int waitingForPlayerMoveTicks;
    /**
     * -1 means no bedtime decision has been made yet, 0 means adjourn at the next REST check, and
     * a positive value is the grace still left.
     */
    private int bedtimeGraceTicksRemaining = -1;

    /**
     * True when the walk leads to an adjourned game. It selects tryResume over tryJoin and keeps
     * claimedSide as given.
     */
    boolean resumingAdjournedGame;
    /**
     * The player who invited this villager. After a fresh join the board is reserved for them.
     */
    @Nullable private UUID awaitingHumanPlayerId;

    /**
     * One-shot requests set from outside. start consumes them, and each carries its own expiry in
     * game time.
     */
    private @Nullable ForcedInvite forcedInvite;
    private @Nullable ForcedResume forcedResume;

    private record ForcedInvite(VillagerGamePlay game, BlockPos pos, UUID invitingPlayerId, long expiry,
                                boolean requireSeated) {}

    private record ForcedResume(VillagerGamePlay game, BlockPos pos, long expiry) {}

    /**
     * Game time of the last tick() run. The minimum starting value makes the first tick always
     * run.
     */
    private long lastTickedGameTime = Long.MIN_VALUE;

    VillagerGamePlay gameFor(VillagerGameKind kind) {
        // Any kind other than CHESS maps to checkers.
        return kind == VillagerGameKind.CHESS ? chessPlay : checkersPlay;
    }

    boolean isBusy() {
        // A request counts as busy even after it has expired, until checkExtraStartConditions or
        // start clears it.
        return phase != null || forcedInvite != null || forcedResume != null;
    }

    @Override
    protected boolean timedOut(long gameTime) {
        // The behavior never times out, so a session ends only when canStillUse returns false.
        return false;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Villager villager) {
        if (isIneligible(villager)) return false;

        Brain<Villager> brain = villager.getBrain();
        // A live resume request decides the result outright, so an invite or ambient board is
        // never considered while it is pending. An expired request, or one whose board is gone, is
        // dropped and checking falls through.
        if (forcedResume != null) {
            if (level.getGameTime() > forcedResume.expiry()) {
                forcedResume = null;
            } else if (!forcedResume.game().boardExists(level, forcedResume.pos())) {
                forcedResume = null;
            } else {
                if (!activityAllowsGame(brain, forcedResume.game())) return false;
                return forcedResume.game().isResumableBoard(level, forcedResume.pos(), villager);
            }
        }

        if (forcedInvite != null) {
            if (level.getGameTime() > forcedInvite.expiry()) {
                forcedInvite = null;
            } else if (!forcedInvite.game().boardExists(level, forcedInvite.pos())) {
                forcedInvite = null;
            } else {
                if (!activityAllowsGame(brain, forcedInvite.game())) return false;
                return forcedInvite.requireSeated()
                        ? forcedInvite.game().isJoinableByInvitedPlayer(level, forcedInvite.pos(), forcedInvite.invitingPlayerId())
                        : forcedInvite.game().isJoinableBoard(level, forcedInvite.pos());
            }
        }
        // An ambient game starts only while the villager has no walk target, so it never replaces
        // a walk already under way.
        if (brain.hasMemoryValue(MemoryModuleType.WALK_TARGET)) return false;
        return findAmbientBoard(level, villager) != null;
    }

    /**
     * No game may start or keep walking during these activities. REST is included, so bedtime ends
     * a walk at once, while a game already in play goes through handleBedtime instead.
     */
    private static final Set<Activity> BLOCKING_ACTIVITIES = Set.of(
            Activity.PANIC, Activity.HIDE, Activity.RAID, Activity.PRE_RAID, Activity.REST, Activity.AVOID
    );

    private static boolean activityAllowsGame(Brain<Villager> brain, VillagerGamePlay game) {
        for (Activity blocking : BLOCKING_ACTIVITIES) {
            if (brain.isActive(blocking)) return false;
        }
        // A game that requires idle activity also refuses while the villager is in WORK or any
        // other non-IDLE activity.
        return !game.requiresIdleActivity() || brain.isActive(Activity.IDLE);
    }

    private static boolean isIneligible(Villager villager) {
        return villager.isBaby() || villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    @Override
    protected void start(ServerLevel level, Villager villager, long gameTime) {
        if (forcedResume != null) {
            // The request is cleared before it is rechecked, so it is used at most once. If it no
            // longer holds, phase stays null and canStillUse ends the behavior at its first check.
            ForcedResume resume = forcedResume;
            forcedResume = null;
            if (resume.game().isResumableBoard(level, resume.pos(), villager)) {
                Object side = resume.game().sideOf(level, resume.pos(), villager.getUUID());
                beginWalkingTo(level, villager, resume.game(), resume.pos(), side, true, null);
            } else {
                phase = null;
            }
            return;
        }

        if (forcedInvite != null) {
            ForcedInvite invite = forcedInvite;
            forcedInvite = null;
            boolean ready = invite.requireSeated()
                    ? invite.game().isJoinableByInvitedPlayer(level, invite.pos(), invite.invitingPlayerId())
                    : invite.game().isJoinableBoard(level, invite.pos());
            if (ready) {
                // A seated inviter gets the villager on the opposite side; otherwise a random side
                // is picked.
                Object side = invite.requireSeated()
                        ? invite.game().sideOppositeOf(level, invite.pos(), invite.invitingPlayerId())
                        : invite.game().randomSide(level, invite.pos());
                beginWalkingTo(level, villager, invite.game(), invite.pos(), side, false, invite.invitingPlayerId());
            } else {
                phase = null;
            }
            return;
        }

        Ambient ambient = findAmbientBoard(level, villager);
        if (ambient == null) {
            phase = null;
            return;
        }
        Object side = ambient.game().randomSide(level, ambient.pos());
        beginWalkingTo(level, villager, ambient.game(), ambient.pos(), side, false, null);
    }

    private record Ambient(VillagerGamePlay game, BlockPos pos) {}

    /**
     * Returns the first game, in list order, whose activity check passes and that reports a
     * joinable board near the villager.
     */
    private @Nullable Ambient findAmbientBoard(ServerLevel level, Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        for (VillagerGamePlay game : games) {
            if (!activityAllowsGame(brain, game)) continue;
            Optional<BlockPos> found = game.findNearestJoinableBoard(level, villager.position(), villager.getUUID());
            if (found.isPresent()) return new Ambient(game, found.get());
        }
        return null;
    }

    boolean setForcedInvite(VillagerGamePlay game, BlockPos boardPos, UUID invitingPlayerId, long expiryGameTime,
                            boolean requireSeated) {
        // Refused while a session is in progress. An existing invite is overwritten, and a pending
        // resume still takes precedence in checkExtraStartConditions.
        if (phase != null) return false;
        forcedInvite = new ForcedInvite(game, boardPos, invitingPlayerId, expiryGameTime, requireSeated);
        return true;
    }

    boolean setForcedResume(VillagerGamePlay game, BlockPos boardPos, long expiryGameTime) {
        if (phase != null) return false;
        forcedResume = new ForcedResume(game, boardPos, expiryGameTime);
        return true;
    }

    /**
     * Resets the per-session state, including the bedtime grace, and sets a walk target at speed
     * 0.5 that counts as reached within one block.
     */
    private void beginWalkingTo(ServerLevel level, Villager villager, VillagerGamePlay game, BlockPos targetBoardPos,
                                Object side, boolean resuming, @Nullable UUID awaitingHumanPlayerId) {
        this.currentGame = game;
        this.boardPos = targetBoardPos;
        this.claimedSide = side;
        this.resumingAdjournedGame = resuming;
        this.awaitingHumanPlayerId = awaitingHumanPlayerId;
        this.bedtimeGraceTicksRemaining = -1;
        this.approachPos = game.computeApproachPosition(level, boardPos, this.claimedSide);
        this.phase = Phase.WALKING;
        this.ticksElapsed = 0;
        this.waitingTicks = 0;
        villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(approachPos, 0.5F, WALK_TARGET_CLOSE_ENOUGH));
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Villager villager, long gameTime) {
        if (phase == null || currentGame == null) return false;

        Brain<Villager> brain = villager.getBrain();

        // While walking, any blocking activity ends the behavior, and stop then releases the board
        // reservation through abandon.
        if (phase == Phase.WALKING) {
            return activityAllowsGame(brain, currentGame);
        }
        // Only these four activities adjourn a running game at once. stop follows and calls
        // abandon with the phase still PLAYING.
        if (brain.isActive(Activity.PANIC) || brain.isActive(Activity.HIDE)
                || brain.isActive(Activity.RAID) || brain.isActive(Activity.PRE_RAID)) {
            currentGame.adjournNow(level, villager, boardPos);
            return false;
        }
        if (brain.isActive(Activity.REST)) {
            return handleBedtime(level, villager);
        }
        return true;
    }

    private boolean handleBedtime(ServerLevel level, Villager villager) {
        // The grace is fixed at the first REST check after a walk or an adjournment. For example,
        // with a human opponent and block light 10 at the board it starts at 6000 and play runs on
        // for 6000 ticks of REST; with no exception it starts at 0 and the game adjourns on this
        // same call.
        if (bedtimeGraceTicksRemaining < 0) {
            bedtimeGraceTicksRemaining = nightExceptionApplies(level, villager) ? MAX_NIGHT_GRACE_TICKS : 0;
        }
        if (bedtimeGraceTicksRemaining > 0) {
            // Decrements only when tick has not yet run at this game time, so the countdown drops
            // by at most one per game tick.
            if (level.getGameTime() != lastTickedGameTime) bedtimeGraceTicksRemaining--;
            return true;
        }
        currentGame.adjournNow(level, villager, boardPos);
        bedtimeGraceTicksRemaining = -1;
        return false;
    }

    private boolean nightExceptionApplies(ServerLevel level, Villager villager) {
        // Applies only when there is a human opponent. It then holds if any one of these is true:
        // block light at the board of at least 8, a home within 16 blocks (squared distance at
        // most 256), pieces left at or below the game's near-end threshold, or reputation with
        // that opponent of at least 5.
        if (currentGame.humanOpponent(level, boardPos, villager) == null) return false;
        if (level.getBrightness(LightLayer.BLOCK, boardPos) >= LIT_ROOM_LIGHT_LEVEL) return true;

        Optional<GlobalPos> home = villager.getBrain().getMemory(MemoryModuleType.HOME);
        if (home.isPresent() && home.get().pos().distSqr(boardPos) <= BED_NEARBY_RADIUS * BED_NEARBY_RADIUS) return true;

        if (currentGame.countRemainingPieces(level, boardPos) <= currentGame.nearConclusionPieceThreshold()) return true;

        UUID opponent = currentGame.humanOpponent(level, boardPos, villager);
        return opponent != null
                && currentGame.reputationWith(villager, opponent) >= HIGH_REPUTATION_THRESHOLD;
    }

    @Override
    protected void tick(ServerLevel level, Villager villager, long gameTime) {
        // Run at most once per game tick.
        if (gameTime == lastTickedGameTime) return;
        lastTickedGameTime = gameTime;
        if (phase == Phase.WALKING) {
            tickWalking(level, villager);
        } else if (phase == Phase.PLAYING) {
            tickPlaying(level, villager);
        }
    }

    @Override
    protected void stop(ServerLevel level, Villager villager, long gameTime) {
        abandon(villager);
    }

    void abandon(Villager villager) {
        // A game in play ends as a draw, while a walk only releases its reservation. Both game
        // plays' session state is reset either way.
        if (phase == Phase.PLAYING && boardPos != null && currentGame != null
                && villager.level() instanceof ServerLevel serverLevel) {
            currentGame.abandonAsDraw(serverLevel, villager, boardPos);
        }
        if (phase == Phase.WALKING && boardPos != null && currentGame != null
                && villager.level() instanceof ServerLevel serverLevel) {
            currentGame.clearReservation(serverLevel, boardPos);
        }
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        chessPlay.onSessionEnded();
        checkersPlay.onSessionEnded();
        phase = null;
        currentGame = null;
        awaitingHumanPlayerId = null;
    }

    private void tickWalking(ServerLevel level, Villager villager) {
        if (currentGame == null || !currentGame.boardExists(level, boardPos)) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
            if (currentGame != null) currentGame.clearReservation(level, boardPos);
            phase = null;
            currentGame = null;
            return;
        }
        ticksElapsed++;
        // Arrival means a Manhattan distance of at most 1 from the approach spot. For example, one
        // block east and one block north gives distance 2, so the villager is still walking.
        boolean arrived = villager.blockPosition().distManhattan(approachPos) <= WALK_TARGET_CLOSE_ENOUGH;
        boolean timedOutWalking = ticksElapsed > MAX_WALK_TICKS;
        if (!arrived && !timedOutWalking) {
            // Another behavior may erase the walk target mid-walk, so it is restored each tick
            // until arrival or timeout.
            if (!villager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(approachPos, 0.5F, WALK_TARGET_CLOSE_ENOUGH));
            }
            return;
        }
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getNavigation().stop();
        // The walk's reservation is released whether the villager arrived or timed out, and before
        // the join is attempted.
        currentGame.clearReservation(level, boardPos);
        if (!arrived) {
            phase = null;
            currentGame = null;
            return;
        }
        if (!currentGame.boardExists(level, boardPos)) {
            phase = null;
            currentGame = null;
            return;
        }
        if (!resumingAdjournedGame) {
            claimedSide = currentGame.randomSide(level, boardPos);
        }
        boolean joined = resumingAdjournedGame
                ? currentGame.tryResume(level, villager, boardPos, claimedSide, this)
                : currentGame.tryJoin(level, villager, boardPos, claimedSide, this);
        if (joined) {
            phase = Phase.PLAYING;
            thinkingTicks = 0;
            if (!resumingAdjournedGame && awaitingHumanPlayerId != null) {
                currentGame.reserve(level, boardPos, awaitingHumanPlayerId,
                        level.getGameTime() + AWAITING_HUMAN_RESERVATION_TICKS);
            }
        } else {
            phase = null;
            currentGame = null;
        }
    }

    private void tickPlaying(ServerLevel level, Villager villager) {
        // Navigation is stopped every tick to keep the villager at the board. A true result from
        // the game play means the session is over.
        villager.getNavigation().stop();
        if (currentGame == null || currentGame.tickPlaying(level, villager, boardPos, this)) {
            phase = null;
            currentGame = null;
        }
    }
}
