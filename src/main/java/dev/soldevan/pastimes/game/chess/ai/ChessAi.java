/*
 * Chooses a move for the side to move by scoring every legal move with an alpha-beta negamax
 * search that ends in a capture-only quiescence search, then sorting the moves best first. Scores
 * are in centipawns from the mover's view: the evaluator's White-view score is flipped by
 * perspectiveScore, and each child's score is negated. Depending on the skill level, random noise
 * is added to the root scores, and with some chance a deliberate mistake replaces the best move,
 * drawn from four blunder patterns tried in random order. Moves are applied only to board copies,
 * and promotions always become a queen.
 */
package dev.soldevan.pastimes.game.chess.ai;

import dev.soldevan.pastimes.game.chess.ChessBoard;
import dev.soldevan.pastimes.game.chess.ChessMove;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.MoveFlag;
import dev.soldevan.pastimes.game.chess.PieceType;
import dev.soldevan.pastimes.game.chess.Square;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ChessAi {

    /**
     * Bounds the root search window. A mated side scores -MATE_SCORE - depth, so the parent sees
     * MATE_SCORE + depth, and a mate with more depth left, which is a quicker mate, scores higher.
     */
    private static final int MATE_SCORE = 1_000_000;

    /**
     * Pieces whose pieceValue is below this are never counted as hanging.
     */
    private static final int HANG_VALUE_THRESHOLD = 300;

    private ChessAi() {}

    /**
     * Throws if the side to move has no legal move. A lone legal move is returned without any
     * search and without drawing from random.
     */
    public static ChessMove selectMove(ChessBoard board, ChessSkillLevel level, Random random) {
        ChessSide side = board.sideToMove();
        List<ChessMove> legalMoves = board.generateLegalMoves(side);
        if (legalMoves.isEmpty()) {
            throw new IllegalStateException("No legal moves available for " + side);
        }
        if (legalMoves.size() == 1) {
            return legalMoves.getFirst();
        }

        List<ScoredMove> ranked = rankMoves(board, legalMoves, level.searchDepth, level.quiescencePlies, level.crudeEval);

        if (level.evalNoiseCentipawns > 0) {
            List<ScoredMove> noisy = new ArrayList<>(ranked.size());
            for (ScoredMove scored : ranked) {
                // The noise is uniform in [-n, n]. For n = 180, nextInt(361) gives 0..360, and
                // subtracting 180 gives -180..180.
                int noise = random.nextInt(level.evalNoiseCentipawns * 2 + 1) - level.evalNoiseCentipawns;
                noisy.add(new ScoredMove(scored.move(), scored.score() + noise));
            }
            // Re-sorts so that getFirst returns the best move after noise.
            noisy.sort((a, b) -> Integer.compare(b.score(), a.score()));
            ranked = noisy;
        }

        // Weaker levels sometimes make a deliberate human-like mistake.
        if (random.nextDouble() < level.oversightChance) {
            // A pattern-based blunder is tried first. Only if none applies does a random move from
            // the lower-scored half of the ranking stand in.
            ChessMove oversight = pickOversightMove(board, legalMoves, side, random);
            if (oversight != null) {
                return oversight;
            }
            if (ranked.size() > 1) {
                // For 7 ranked moves, the start is 3 and the index is 3 + nextInt(4), so 3..6,
                // which are the lowest scores because ranked is sorted in descending order.
                int worseHalfStart = ranked.size() / 2;
                int index = worseHalfStart + random.nextInt(ranked.size() - worseHalfStart);
                return ranked.get(index).move();
            }
        }

        return ranked.getFirst().move();
    }

    /**
     * The four categories are shuffled on each call, so no pattern is always preferred. The first
     * one that yields a move wins, and null means none applied.
     */
    private static ChessMove pickOversightMove(ChessBoard board, List<ChessMove> legalMoves, ChessSide side, Random random) {
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2, 3));
        Collections.shuffle(order, random);

        for (int category : order) {
            ChessMove move = switch (category) {
                case 0 -> tryMissForcedMate(board, legalMoves, side, random);
                case 1 -> tryIgnoreHangingPiece(board, legalMoves, side, random);
                case 2 -> tryCreateNewHang(board, legalMoves, side, random);
                default -> tryMissSafeCapture(board, legalMoves, side, random);
            };
            if (move != null) {
                return move;
            }
        }
        return null;
    }

    /**
     * This applies only when some move gives mate at once, meaning the opponent is in check with
     * no legal reply. It then picks uniformly among the non-mating moves. It returns null when no
     * move mates or when every move does.
     */
    private static ChessMove tryMissForcedMate(ChessBoard board, List<ChessMove> legalMoves, ChessSide side, Random random) {
        List<ChessMove> nonMate = new ArrayList<>(legalMoves.size());
        boolean foundMate = false;
        for (ChessMove move : legalMoves) {
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            if (copy.isInCheck(side.opposite()) && copy.generateLegalMoves(side.opposite()).isEmpty()) {
                foundMate = true;
                continue;
            }
            nonMate.add(move);
        }
        if (foundMate && !nonMate.isEmpty()) {
            return nonMate.get(random.nextInt(nonMate.size()));
        }
        return null;
    }

    /**
     * A move counts as ignoring the hanging pieces as long as it does not start on a hanging
     * square.
     */
    private static ChessMove tryIgnoreHangingPiece(ChessBoard board, List<ChessMove> legalMoves, ChessSide side, Random random) {
        List<Square> hanging = hangingSquares(board, side);
        if (hanging.isEmpty()) {
            return null;
        }
        List<ChessMove> ignoring = legalMoves.stream().filter(move -> !hanging.contains(move.from())).toList();
        if (ignoring.isEmpty()) {
            return null;
        }
        return ignoring.get(random.nextInt(ignoring.size()));
    }

    /**
     * Collects the moves after which some own piece hangs that did not hang before. Squares
     * compare by record equality, so the moved piece on its new square also counts.
     */
    private static ChessMove tryCreateNewHang(ChessBoard board, List<ChessMove> legalMoves, ChessSide side, Random random) {
        List<Square> before = hangingSquares(board, side);
        List<ChessMove> creating = new ArrayList<>();
        for (ChessMove move : legalMoves) {
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            for (Square square : hangingSquares(copy, side)) {
                if (!before.contains(square)) {
                    creating.add(move);
                    break;
                }
            }
        }
        if (creating.isEmpty()) {
            return null;
        }
        return creating.get(random.nextInt(creating.size()));
    }

    /**
     * A safe capture is one whose destination is not attacked by the opponent after the move. This
     * picks any other move, including unsafe captures, and returns null when no safe capture
     * exists or every move is one.
     */
    private static ChessMove tryMissSafeCapture(ChessBoard board, List<ChessMove> legalMoves, ChessSide side, Random random) {
        List<ChessMove> safeCaptures = new ArrayList<>();
        for (ChessMove move : legalMoves) {
            if (!isCapture(board, move)) {
                continue;
            }
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            if (!copy.isSquareAttacked(move.to(), side.opposite())) {
                safeCaptures.add(move);
            }
        }
        if (safeCaptures.isEmpty()) {
            return null;
        }
        List<ChessMove> notCapturing = legalMoves.stream().filter(move -> !safeCaptures.contains(move)).toList();
        if (notCapturing.isEmpty()) {
            return null;
        }
        return notCapturing.get(random.nextInt(notCapturing.size()));
    }

    /**
     * Scans all 64 squares. A piece hangs when it belongs to ownerSide, is worth at least
     * HANG_VALUE_THRESHOLD, is attacked by the opponent, and is not attacked by its own side.
     */
    private static List<Square> hangingSquares(ChessBoard board, ChessSide ownerSide) {
        List<Square> hanging = new ArrayList<>();
        for (int index = 0; index < 64; index++) {
            Square square = Square.fromIndex(index);
            ChessPiece piece = board.pieceAt(square);
            if (piece == null || piece.side() != ownerSide) {
                continue;
            }
            if (ChessPositionEvaluator.pieceValue(piece.type()) < HANG_VALUE_THRESHOLD) {
                continue;
            }
            if (board.isSquareAttacked(square, ownerSide.opposite())
                    && !board.isSquareAttacked(square, ownerSide)) {
                hanging.add(square);
            }
        }
        return hanging;
    }

    private record ScoredMove(ChessMove move, int score) {}

    /**
     * Each root move is searched with the full window, so ordering does not change its score.
     * List.sort is stable, though, so tied scores keep the capture-first order set by orderMoves.
     */
    private static List<ScoredMove> rankMoves(ChessBoard board, List<ChessMove> moves, int depth, int quiescencePlies, boolean crudeEval) {
        List<ChessMove> ordered = new ArrayList<>(moves);
        orderMoves(board, ordered);
        List<ScoredMove> scored = new ArrayList<>(ordered.size());
        for (ChessMove move : ordered) {
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            int score = -scoreChild(copy, depth - 1, -MATE_SCORE, MATE_SCORE, quiescencePlies, crudeEval);
            scored.add(new ScoredMove(move, score));
        }
        scored.sort((a, b) -> Integer.compare(b.score(), a.score()));
        return scored;
    }

    /**
     * Repetition, fifty-move and insufficient-material draws score 0 before any search at each
     * node reached after a move.
     */
    private static int scoreChild(ChessBoard board, int depth, int alpha, int beta, int quiescencePlies, boolean crudeEval) {
        if (board.isThreefoldRepetition() || board.isFiftyMoveRule() || board.isInsufficientMaterial()) {
            return 0;
        }
        return negamax(board, depth, alpha, beta, quiescencePlies, crudeEval);
    }

    /**
     * Fail-soft: it returns the best score even if that score falls outside [alpha, beta].
     * Checkmate and stalemate are tested before the depth-0 cut-off, so they are still scored at
     * the horizon.
     */
    private static int negamax(ChessBoard board, int depth, int alpha, int beta, int quiescencePlies, boolean crudeEval) {
        ChessSide sideToMove = board.sideToMove();
        List<ChessMove> moves = board.generateLegalMoves(sideToMove);
        if (moves.isEmpty()) {
            if (board.isInCheck(sideToMove)) {
                return -MATE_SCORE - depth;
            }
            return 0;
        }
        if (depth == 0) {
            return quiescence(board, alpha, beta, quiescencePlies, crudeEval);
        }
        orderMoves(board, moves);
        // Since moves is non-empty here, at least one real score replaces this sentinel before
        // return, so it is never negated.
        int best = Integer.MIN_VALUE;
        for (ChessMove move : moves) {
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            int score = -scoreChild(copy, depth - 1, -beta, -alpha, quiescencePlies, crudeEval);
            if (score > best) {
                best = score;
            }
            if (best > alpha) {
                alpha = best;
            }
            // The opponent already has a better option elsewhere, so the remaining moves cannot
            // matter.
            if (alpha >= beta) {
                break;
            }
        }
        return best;
    }

    /**
     * Fail-hard: results are clamped to [alpha, beta]. The static evaluation serves as a stand-pat
     * floor, because the mover may decline every capture.
     */
    private static int quiescence(ChessBoard board, int alpha, int beta, int depthLeft, boolean crudeEval) {
        ChessSide sideToMove = board.sideToMove();
        int rawEval = crudeEval ? ChessPositionEvaluator.evaluateMaterialOnly(board) : ChessPositionEvaluator.evaluate(board);
        int standPat = perspectiveScore(rawEval, sideToMove);
        if (standPat >= beta) {
            return beta;
        }
        if (standPat > alpha) {
            alpha = standPat;
        }
        // With no plies left, for example quiescencePlies 0 at NOVICE, the leaf is just the static
        // evaluation clamped to the window.
        if (depthLeft <= 0) {
            return alpha;
        }

        List<ChessMove> captures = capturesOnly(board);
        orderMoves(board, captures);
        for (ChessMove move : captures) {
            ChessBoard copy = board.copy();
            copy.applyMove(move, PieceType.QUEEN);
            int score = -quiescence(copy, -beta, -alpha, depthLeft - 1, crudeEval);
            if (score >= beta) {
                return beta;
            }
            if (score > alpha) {
                alpha = score;
            }
        }
        return alpha;
    }

    private static List<ChessMove> capturesOnly(ChessBoard board) {
        List<ChessMove> moves = board.generateLegalMoves(board.sideToMove());
        List<ChessMove> captures = new ArrayList<>();
        for (ChessMove move : moves) {
            if (isCapture(board, move)) {
                captures.add(move);
            }
        }
        return captures;
    }

    private static boolean isCapture(ChessBoard board, ChessMove move) {
        // An en passant destination is empty, so the flag has to be checked as well as the target
        // square.
        return move.flag() == MoveFlag.EN_PASSANT || board.pieceAt(move.to()) != null;
    }

    private static int victimValue(ChessBoard board, ChessMove move) {
        ChessPiece captured = board.pieceAt(move.to());
        // For a capture, an empty destination means en passant, so the victim is a pawn.
        return captured != null ? ChessPositionEvaluator.pieceValue(captured.type()) : ChessPositionEvaluator.pieceValue(PieceType.PAWN);
    }

    private static void orderMoves(ChessBoard board, List<ChessMove> moves) {
        moves.sort((a, b) -> Integer.compare(moveOrderScore(board, b), moveOrderScore(board, a)));
    }

    private static int moveOrderScore(ChessBoard board, ChessMove move) {
        if (!isCapture(board, move)) {
            return 0;
        }
        ChessPiece attacker = board.pieceAt(move.from());
        int victimValue = victimValue(board, move);
        int attackerValue = ChessPositionEvaluator.pieceValue(attacker.type());
        // Most valuable victim, least valuable attacker: with victim value v and attacker value a,
        // the score is 10000 + 10v - a. A larger victim dominates, a cheaper attacker breaks ties,
        // and the 10000 base puts captures ahead of quiet moves, which score 0.
        return 10000 + victimValue * 10 - attackerValue;
    }

    private static int perspectiveScore(int whitePerspectiveScore, ChessSide sideToMove) {
        return sideToMove == ChessSide.WHITE ? whitePerspectiveScore : -whitePerspectiveScore;
    }
}
