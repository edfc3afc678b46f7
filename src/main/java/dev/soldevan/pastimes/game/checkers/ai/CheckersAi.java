package dev.soldevan.pastimes.game.checkers.ai;

import dev.soldevan.pastimes.game.checkers.CheckersBoard;
import dev.soldevan.pastimes.game.checkers.CheckersMove;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.chess.Square;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * English draughts AI: a noisy negamax with alpha-beta pruning over whole-turn
 * plans (capture chains).
 */
public final class CheckersAi {
    /**
     * Score for a side to move that has no legal move. Negating it gives +1,000,000, the winning
     * score seen from the other side.
     */
    private static final int LOSS_SCORE = -1_000_000;
    /** Bounds wide enough that a forced ±LOSS_SCORE mate can never trip a cutoff. */
    private static final int INITIAL_ALPHA = LOSS_SCORE * 2;
    /**
     * Mirrors alpha so the negated window stays symmetric. ±2,000,000 is far from int overflow,
     * even after negation.
     */
    private static final int INITIAL_BETA = -INITIAL_ALPHA;

    private CheckersAi() {
    }

    /** A scored sequence of moves belonging to one turn (a whole capture chain). */
    private record Explored(int score, List<CheckersMove> chain) {
    }

    /**
     * Returns the whole turn: one move, or every jump of a capture chain in order. Returns an
     * empty list when the side cannot move. The same Random seed reproduces both the blunder and
     * the noise.
     */
    public static List<CheckersMove> selectTurn(CheckersBoard board, CheckersSide side, CheckersSkillLevel skill,
                                                Random random) {
        List<CheckersMove> rootOptions = board.generateLegalMoves(side);
        if (rootOptions.isEmpty()) {
            return List.of();
        }
        // Decided before searching, so a blunder skips the search entirely. nextDouble is in [0,
        // 1), so a chance of 0 never blunders.
        if (random.nextDouble() < skill.blunderChance) {
            return randomTurn(board, rootOptions, random);
        }
        Explored best = search(board, side, null, skill.searchDepth, INITIAL_ALPHA, INITIAL_BETA,
                skill.evalNoiseCentipawns, random);
        return best.chain();
    }

    /**
     * Picks uniformly at random at every step and follows jumps until no continuation remains, so
     * a blunder is still a complete, legal turn.
     */
    private static List<CheckersMove> randomTurn(CheckersBoard board, List<CheckersMove> rootOptions, Random random) {
        List<CheckersMove> chain = new ArrayList<>();
        // Continuation captures depend on the board after each jump, so the chain is played on a
        // copy and the caller's board stays unchanged.
        CheckersBoard working = board.copy();
        List<CheckersMove> options = rootOptions;
        for (;;) {
            CheckersMove move = options.get(random.nextInt(options.size()));
            chain.add(move);
            working.applyMove(move);
            if (!move.isCapture()) {
                return chain;
            }
            List<CheckersMove> continuation = working.generateContinuationCaptures(move.to());
            if (continuation.isEmpty()) {
                return chain;
            }
            options = continuation;
        }
    }

    /**
     * Explores every move that could occupy the current ply. At a root or after
     * a non-capture {@code forcedFrom} is {@code null}; during a chain
     * continuation it is the landing square and only captures are offered.
     */
    private static Explored search(CheckersBoard board, CheckersSide side, Square forcedFrom, int depth, int alpha,
                                   int beta, int noiseCentipawns, Random random) {
        List<CheckersMove> options = forcedFrom == null
                ? board.generateLegalMoves(side)
                : board.generateContinuationCaptures(forcedFrom);
        if (options.isEmpty()) {
            // No legal move for the side to move = loss.
            return new Explored(LOSS_SCORE, List.of());
        }
        // Depth is checked only at a turn boundary, so a half-finished capture chain is never
        // scored statically.
        if (forcedFrom == null && depth == 0) {
            return new Explored(noisyEval(board, side, noiseCentipawns, random), List.of());
        }

        Explored best = null;
        for (CheckersMove move : options) {
            CheckersBoard copy = board.copy();
            copy.applyMove(move);
            int score;
            List<CheckersMove> chain;
            // A chain that continues keeps the same depth and the same sign, because the same side
            // is still moving.
            if (move.isCapture() && !copy.generateContinuationCaptures(move.to()).isEmpty()) {
                // The multi-jump continues; search within the same turn.
                Explored sub = search(copy, side, move.to(), depth, alpha, beta, noiseCentipawns, random);
                score = sub.score();
                chain = prepend(move, sub.chain());
            } else {
                // The turn ends with the opponent to move. There is no passing
                // in draughts: being unable to move is a loss.
                copy.switchSideToMove();
                // The last ply is scored here directly instead of recursing with depth 0.
                if (depth <= 1) {
                    if (copy.generateLegalMoves(side.opposite()).isEmpty()) {
                        score = -LOSS_SCORE;
                    } else {
                        score = -noisyEval(copy, side.opposite(), noiseCentipawns, random);
                    }
                } else {
                    // Negamax: the window is negated and swapped for the opponent, and their score
                    // is negated back.
                    Explored sub = search(copy, side.opposite(), null, depth - 1, -beta, -alpha,
                            noiseCentipawns, random);
                    score = -sub.score();
                }
                chain = List.of(move);
            }
            // Strict comparison keeps the first of equally scored moves, so move generation order
            // breaks ties.
            if (best == null || score > best.score()) {
                best = new Explored(score, chain);
            }
            alpha = Math.max(alpha, score);
            // The opponent can already avoid this line, so the remaining moves cannot change the
            // result.
            if (alpha >= beta) {
                break;
            }
        }
        return best;
    }

    /**
     * Turns the White − Black evaluation into the side's own view and adds uniform noise in [-n,
     * n]. With n = 40, nextInt(81) gives 0..80, and minus 40 that is -40..40.
     */
    private static int noisyEval(CheckersBoard board, CheckersSide side, int noiseCentipawns, Random random) {
        int eval = CheckersPositionEvaluator.evaluate(board);
        int fromSide = side == CheckersSide.WHITE ? eval : -eval;
        // Zero noise draws no random number. A negative bound would make nextInt throw.
        if (noiseCentipawns <= 0) {
            return fromSide;
        }
        return fromSide + random.nextInt(noiseCentipawns * 2 + 1) - noiseCentipawns;
    }

    /**
     * Builds a new mutable list; the chain passed in may be an immutable List.of.
     */
    private static List<CheckersMove> prepend(CheckersMove move, List<CheckersMove> rest) {
        List<CheckersMove> result = new ArrayList<>(rest.size() + 1);
        result.add(move);
        result.addAll(rest);
        return result;
    }
}
