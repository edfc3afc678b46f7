package dev.soldevan.pastimes.block.checkers;

import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side index of every {@code CheckersBoardBlockEntity} in a {@link ServerLevel}.
 *
 * <p>Keeps a per-level set of board positions so nearby boards can be found without
 * scanning chunks. The maps are keyed weakly by level, so entries go away with the level.
 * Reads re-check {@code getBlockEntity} for each entry, and a stale entry (no board there
 * any more) is removed and skipped.
 */
public final class CheckersBoardRegistry {

    /**
     * Static-only holder, never instantiated.
     */
    private CheckersBoardRegistry() {}

    /**
     * One entry per {@code ServerLevel} that holds at least one registered board.
     * {@link WeakHashMap} on the level cleans itself up when the level is unloaded; we
     * never have to call {@code clear()}.
     */
    private static final Map<ServerLevel, Set<BlockPos>> BOARDS_BY_LEVEL = new WeakHashMap<>();

    /**
     * Per-level reservation table. A villager calling {@link #reserve} stakes a claim on a
     * specific {@code BlockPos} so other villagers' {@link #findNearestJoinable} calls skip
     * it until the reservation expires. Reservations expire on read so we don't need a sweeper.
     */
    private static final Map<ServerLevel, Map<BlockPos, Reservation>> RESERVATIONS_BY_LEVEL = new WeakHashMap<>();

    /** UUID and expiry tick of an active reservation. */
    private record Reservation(UUID villagerId, long expiresAtTick) {}

    /** Adds the board to the level's set. */
    static void register(ServerLevel level, BlockPos pos) {
        // A mutable position used as a set key could change after insertion, so a fixed copy is
        // stored. The concurrent key set also lets liveBoardAt remove entries.
        BOARDS_BY_LEVEL.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet()).add(pos.immutable());
    }

    /** Drops the board's entry, if any, along with its reservation. */
    static void unregister(ServerLevel level, BlockPos pos) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions != null) {
            // BlockPos equality is by coordinates, so a mutable position passed here still matches
            // the stored copy.
            positions.remove(pos);
        }
        // Drop any reservation tied to the removed position too.
        clearReservation(level, pos);
    }

    // ---------------------------------------------------------------------------------
    // Reservations
    // ---------------------------------------------------------------------------------

    /**
     * Stake a claim on {@code pos} on behalf of {@code villagerId} until
     * {@code expiresAtTick} (a {@link ServerLevel#getGameTime()} value). Subsequent
     * {@link #findNearestJoinable} calls from <em>other</em> villagers will skip this
     * board entirely until the reservation expires, is released, or the BE is unregistered.
     */
    public static void reserve(ServerLevel level, BlockPos pos, UUID villagerId, long expiresAtTick) {
        // A later call replaces any existing reservation on the position, whichever villager held
        // it.
        RESERVATIONS_BY_LEVEL.computeIfAbsent(level, l -> new ConcurrentHashMap<>())
                .put(pos.immutable(), new Reservation(villagerId, expiresAtTick));
    }

    /** Drop any active reservation on {@code pos}. No-op if there isn't one. */
    public static void clearReservation(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Reservation> reservations = RESERVATIONS_BY_LEVEL.get(level);
        if (reservations != null) reservations.remove(pos);
    }

    /**
     * Finds the nearest board within {@code maxDistance} of {@code origin} at which
     * {@code playerId} is seated and whose current phase is still
     * {@link CheckersGamePhase#WAITING_FOR_PLAYERS}.
     */
    public static Optional<CheckersBoardBlockEntity> findNearestJoinableSeatedBy(
            ServerLevel level, Vec3 origin, double maxDistance, UUID playerId) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions == null) return Optional.empty();

        CheckersBoardBlockEntity best = null;
        // Squared distances avoid a square root. With a strict "<", a board exactly at maxDistance
        // is excluded, and on a tie the board found first in set order wins.
        double bestDistSq = maxDistance * maxDistance;
        // A snapshot is needed because liveBoardAt removes stale positions from the live set
        // during this loop.
        for (BlockPos pos : Set.copyOf(positions)) {
            CheckersBoardBlockEntity board = liveBoardAt(level, pos, positions);
            if (board == null) continue;
            // Unlike findNearestJoinable, this lookup ignores reservations.
            if (board.game().phase() != CheckersGamePhase.WAITING_FOR_PLAYERS) continue;
            if (!playerId.equals(board.game().whitePlayer())
                    && !playerId.equals(board.game().blackPlayer())) continue;
            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = board;
            }
        }
        return Optional.ofNullable(best);
    }

    // ---------------------------------------------------------------------------------
    // Lookup
    // ---------------------------------------------------------------------------------

    /**
     * Finds the nearest board in {@code level} that:
     *
     * <ul>
     *   <li>is within {@code maxDistance} blocks of {@code origin};</li>
     *   <li>is currently in {@link CheckersGamePhase#WAITING_FOR_PLAYERS}; AND</li>
     *   <li>is not currently reserved by a different villager (see {@link #reserve}).</li>
     * </ul>
     *
     * <p>Returns empty if there is none. Iterates over a {@link Set#copyOf snapshot} since
     * stale entries are removed from the set during the scan.
     */
    public static Optional<CheckersBoardBlockEntity> findNearestJoinable(
            ServerLevel level, Vec3 origin, double maxDistance, UUID requestingVillagerId) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions == null) return Optional.empty();

        CheckersBoardBlockEntity best = null;
        double bestDistSq = maxDistance * maxDistance;
        for (BlockPos pos : Set.copyOf(positions)) {
            CheckersBoardBlockEntity board = liveBoardAt(level, pos, positions);
            if (board == null) continue;                          // lazy-cleanup of stale entries
            if (board.game().phase() != CheckersGamePhase.WAITING_FOR_PLAYERS) continue;
            if (isReservedForSomeoneElse(level, pos, requestingVillagerId)) continue;
            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = board;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Returns true if some <em>other</em> villager currently has a non-expired reservation
     * on {@code pos}. The requesting villager passes its own UUID so it can re-target a
     * board it itself reserved.
     */
    private static boolean isReservedForSomeoneElse(ServerLevel level, BlockPos pos,
                                                    UUID requestingVillagerId) {
        Map<BlockPos, Reservation> reservations = RESERVATIONS_BY_LEVEL.get(level);
        if (reservations == null) return false;
        Reservation reservation = reservations.get(pos);
        if (reservation == null) return false;
        // Strict ">" keeps the reservation valid through expiresAtTick itself; it lapses on the
        // next tick.
        if (level.getGameTime() > reservation.expiresAtTick()) {
            // Lazy removal of an expired reservation.
            reservations.remove(pos);
            return false;
        }
        // A villager's own reservation never blocks it.
        return !reservation.villagerId().equals(requestingVillagerId);
    }

    /** Returns the live {@link CheckersBoardBlockEntity} at {@code pos} or {@code null} after
     *  removing the stale entry from the registry. */
    private static @Nullable CheckersBoardBlockEntity liveBoardAt(
            ServerLevel level, BlockPos pos, Set<BlockPos> positions) {
        // The pattern match fails for an empty position or a block entity of another type. Either
        // way the entry is dropped.
        if (level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board) {
            return board;
        }
        positions.remove(pos);
        return null;
    }
}
