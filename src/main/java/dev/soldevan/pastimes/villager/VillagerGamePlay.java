package dev.soldevan.pastimes.villager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-game operations used by the shared villager game logic.
 *
 * <p>Sides are passed around as an opaque {@code Object} that only the
 * implementing game interprets.
 */
interface VillagerGamePlay {

    /** The game this implementation plays. */
    VillagerGameKind kind();

    /** Whether this game needs an otherwise-idle villager. */
    boolean requiresIdleActivity();

    // --- seeking ---------------------------------------------------------

    /** The nearest joinable board of this game near {@code from} for {@code villagerId}. */
    Optional<BlockPos> findNearestJoinableBoard(ServerLevel level, Vec3 from, UUID villagerId);

    /** Whether a board still exists at {@code pos}. */
    boolean boardExists(ServerLevel level, BlockPos pos);

    /** Reserve the board at {@code pos} for {@code playerId} until {@code expiryTick}. */
    void reserve(ServerLevel level, BlockPos pos, UUID playerId, long expiryTick);

    /** Clear the reservation of the board at {@code pos}, if any. */
    void clearReservation(ServerLevel level, BlockPos pos);

    /** Whether the board at {@code pos} is joinable for the invited {@code playerId}. */
    boolean isJoinableByInvitedPlayer(ServerLevel level, BlockPos pos, UUID playerId);

    // --- approaching -----------------------------------------------------

    /** Whether {@code pos} still has a joinable board. */
    boolean isJoinableBoard(ServerLevel level, BlockPos pos);

    /** Whether the villager may resume the match in progress at {@code pos}. */
    boolean isResumableBoard(ServerLevel level, BlockPos pos, Villager villager);

    /** A random side of the board at {@code pos}. */
    Object randomSide(ServerLevel level, BlockPos pos);

    /** The side opposite to the one {@code hostId} sits on. */
    Object sideOppositeOf(ServerLevel level, BlockPos pos, UUID hostId);

    /** Where the villager walks to before taking {@code side} of the board. */
    BlockPos computeApproachPosition(ServerLevel level, BlockPos boardPos, Object side);

    /** The side {@code playerId} sits on, or {@code null} if not seated there. */
    @Nullable
    Object sideOf(ServerLevel level, BlockPos pos, UUID playerId);

    // --- seating ---------------------------------------------------------

    /** Seat the villager on {@code side}; returns whether it succeeded. */
    boolean tryJoin(
            ServerLevel level,
            Villager villager,
            BlockPos pos,
            Object side,
            VillagerGameBehavior behavior
    );

    /** Seat the villager on {@code side} to resume a match; returns whether it succeeded. */
    boolean tryResume(
            ServerLevel level,
            Villager villager,
            BlockPos pos,
            Object side,
            VillagerGameBehavior behavior
    );

    // --- playing ---------------------------------------------------------

    /** One play-phase tick. Returns whether the game ended this tick. */
    boolean tickPlaying(ServerLevel level, Villager villager, BlockPos pos, VillagerGameBehavior behavior);

    /** Pieces left on the board. */
    int countRemainingPieces(ServerLevel level, BlockPos pos);

    /** At most this many pieces means "near conclusion". */
    int nearConclusionPieceThreshold();

    /** The human opponent of the villager at this board, or {@code null}. */
    @Nullable
    UUID humanOpponent(ServerLevel level, BlockPos pos, Villager villager);

    /** The villager's reputation with {@code playerId}. */
    int reputationWith(Villager villager, UUID playerId);

    /** Adjourn the match at {@code pos} right now. */
    void adjournNow(ServerLevel level, Villager villager, BlockPos pos);

    /** Abandon the match at {@code pos} as a draw. */
    void abandonAsDraw(ServerLevel level, Villager villager, BlockPos pos);

    /** Called when a game session has ended. */
    void onSessionEnded();
}
