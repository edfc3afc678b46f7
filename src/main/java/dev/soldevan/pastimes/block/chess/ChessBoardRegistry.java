package dev.soldevan.pastimes.block.chess;

import dev.soldevan.pastimes.game.chess.ChessGamePhase;

import java.util.ArrayList;
import java.util.List;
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
 * Tracks registered {@link ChessBoardBlockEntity} positions per level and the per-position
 * "currently being joined by some villager" claims, so villagers can quickly look up which
 * board to walk toward when looking for a chess partner.
 *
 * <p>Stale positions (no chess board block entity there any more) are evicted lazily during
 * lookups.
 *
 * <p>Claims use {@link ConcurrentHashMap} with per-entry expiration ticks so a villager
 * abandoning a walk without telling anybody doesn't strand the board out of search forever.
 */
public final class ChessBoardRegistry {
    /**
     * Static-only holder.
     */
    private ChessBoardRegistry() {}

    /**
     * Levels are weak keys, so an unloaded level's entries can be collected. The inner sets are
     * concurrent key sets.
     */
    private static final Map<ServerLevel, Set<BlockPos>> BOARDS_BY_LEVEL = new WeakHashMap<>();
    /**
     * Per-level reservation map: board position → reservation record (villager + expiry).
     * Outer map is a {@link WeakHashMap} keyed by level.
     */
    private static final Map<ServerLevel, Map<BlockPos, Reservation>> RESERVATIONS_BY_LEVEL = new WeakHashMap<>();

    /**
     * Single reservation. {@code villagerId} owns the claim until {@code expiresAtTick} (vanilla
     * game time) — after that the entry's stale and we treat the board as free again.
     */
    private record Reservation(UUID villagerId, long expiresAtTick) {
    }

    static void register(ServerLevel level, BlockPos pos) {
        // Stores an immutable copy so a caller's mutable position cannot change a key already in
        // the set.
        BOARDS_BY_LEVEL.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet()).add(pos.immutable());
    }

    static void unregister(ServerLevel level, BlockPos pos) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions != null) {
            positions.remove(pos);
        }
        // A removed board also loses any claim, so no stale reservation outlives it.
        clearReservation(level, pos);
    }

    /** Mark {@code pos} as the target of {@code villagerId} until {@code expiresAtTick}. Overwrites any prior claim. */
    public static void reserve(ServerLevel level, BlockPos pos, UUID villagerId, long expiresAtTick) {
        RESERVATIONS_BY_LEVEL.computeIfAbsent(level, l -> new ConcurrentHashMap<>())
                .put(pos.immutable(), new Reservation(villagerId, expiresAtTick));
    }

    /** Drop any reservation on {@code pos}. No-op if there wasn't one. */
    public static void clearReservation(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Reservation> reservations = RESERVATIONS_BY_LEVEL.get(level);
        if (reservations != null) {
            reservations.remove(pos);
        }
    }

    /**
     * Like {@link #findNearestJoinable} but only considers boards where {@code playerId} is
     * already seated on either side, ignoring reservations.
     */
    public static Optional<ChessBoardBlockEntity> findNearestJoinableSeatedBy(ServerLevel level, Vec3 origin, double maxDistance, UUID playerId) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions == null) {
            return Optional.empty();
        }
        ChessBoardBlockEntity best = null;
        // Compares squared distances. With maxDistance 16 the bound is 256; a board exactly at the
        // limit is excluded, and ties keep the first one found.
        double bestDistSq = maxDistance * maxDistance;
        // Iterates over a snapshot because liveBoardAt removes stale entries from the live set
        // during the loop.
        for (BlockPos pos : Set.copyOf(positions)) {
            ChessBoardBlockEntity board = liveBoardAt(level, pos, positions);
            if (board == null) continue;
            if (board.game().phase() != ChessGamePhase.WAITING_FOR_PLAYERS) continue;
            // Empty seats are null and never equal playerId, so only a board where this id
            // actually sits matches.
            if (!playerId.equals(board.game().whitePlayer()) && !playerId.equals(board.game().blackPlayer())) continue;

            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = board;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Find the closest joinable board within {@code maxDistance}, or {@link Optional#empty()} if none.
     * "Joinable" means {@link ChessGamePhase#WAITING_FOR_PLAYERS}. Boards currently reserved by
     * a different villager (and whose reservation hasn't expired yet) are skipped. The
     * requesting villager's own reservation (if any) is honored.
     */
    public static Optional<ChessBoardBlockEntity> findNearestJoinable(ServerLevel level, Vec3 origin, double maxDistance, UUID requestingVillagerId) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions == null) {
            return Optional.empty();
        }
        ChessBoardBlockEntity best = null;
        double bestDistSq = maxDistance * maxDistance;
        for (BlockPos pos : Set.copyOf(positions)) {
            ChessBoardBlockEntity board = liveBoardAt(level, pos, positions);
            if (board == null) continue;
            if (board.game().phase() != ChessGamePhase.WAITING_FOR_PLAYERS) continue;
            // Expired claims are removed inside this check, so reaching a board also cleans up its
            // claim.
            if (isReservedForSomeoneElse(level, pos, requestingVillagerId)) continue;

            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = board;
            }
        }
        return Optional.ofNullable(best);
    }

    private static boolean isReservedForSomeoneElse(ServerLevel level, BlockPos pos, UUID requestingVillagerId) {
        Map<BlockPos, Reservation> reservations = RESERVATIONS_BY_LEVEL.get(level);
        if (reservations == null) {
            return false;
        }
        Reservation reservation = reservations.get(pos);
        if (reservation == null) {
            return false;
        }
        // Expired reservations don't block — and we drop them opportunistically so the map
        // can't pile up dead entries.
        if (level.getGameTime() > reservation.expiresAtTick()) {
            reservations.remove(pos);
            return false;
        }
        // The requester's own claim never blocks it.
        return !reservation.villagerId().equals(requestingVillagerId);
    }

    /**
     * Find every IN_PROGRESS board in {@code level} where {@code playerId} is seated on
     * either side.
     */
    public static List<ChessBoardBlockEntity> findInProgressBoardsWithParticipant(ServerLevel level, UUID playerId) {
        Set<BlockPos> positions = BOARDS_BY_LEVEL.get(level);
        if (positions == null) {
            return List.of();
        }
        List<ChessBoardBlockEntity> result = new ArrayList<>();
        for (BlockPos pos : Set.copyOf(positions)) {
            ChessBoardBlockEntity board = liveBoardAt(level, pos, positions);
            if (board == null) continue;
            if (board.game().phase() != ChessGamePhase.IN_PROGRESS) continue;
            // A null side means the player is not seated on this board.
            if (board.game().sideOf(playerId) == null) continue;
            result.add(board);
        }
        return result;
    }

    /**
     * Resolve a possibly-stale registry entry to a live {@link ChessBoardBlockEntity}, or null
     * after evicting the entry if it's gone or replaced.
     */
    @Nullable
    private static ChessBoardBlockEntity liveBoardAt(ServerLevel level, BlockPos pos, Set<BlockPos> positions) {
        // Fails both when the position has no block entity and when it holds a different type;
        // either way the entry is evicted.
        if (level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board) {
            return board;
        }
        // Removes from the live set that the caller passed in, which is why every caller iterates
        // over a copy.
        positions.remove(pos);
        return null;
    }
}
