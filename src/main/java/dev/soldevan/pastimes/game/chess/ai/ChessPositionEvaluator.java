/*
 * Scores a chess position by visiting all 64 squares, adding each White piece's value and
 * subtracting each Black piece's, so a positive result favours White. evaluate also adds a bonus
 * from the piece's table for the square it stands on, while evaluateMaterialOnly counts pieces
 * alone; both run through score. Nothing is stored between calls, so they can be made in any
 * order.
 */
package dev.soldevan.pastimes.game.chess.ai;

import dev.soldevan.pastimes.game.chess.ChessBoard;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.PieceType;
import dev.soldevan.pastimes.game.chess.Square;

/**
 * Static evaluation in centipawns: material plus small piece-square tables.
 * Scores are returned as White − Black and flipped by the searcher.
 */
public final class ChessPositionEvaluator {
    private ChessPositionEvaluator() {
    }

    // Piece-square tables from White's side, rank 8 first (index 0 = a8).
    private static final int[] PAWN_TABLE = {
            0, 0, 0, 0, 0, 0, 0, 0,
            50, 50, 50, 50, 50, 50, 50, 50,
            10, 10, 20, 30, 30, 20, 10, 10,
            5, 5, 10, 25, 25, 10, 5, 5,
            0, 0, 0, 20, 20, 0, 0, 0,
            5, -5, -10, 0, 0, -10, -5, 5,
            5, 10, 10, -20, -20, 10, 10, 5,
            0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] KNIGHT_TABLE = {
            -50, -40, -30, -30, -30, -30, -40, -50,
            -40, -20, 0, 0, 0, 0, -20, -40,
            -30, 0, 10, 15, 15, 10, 0, -30,
            -30, 5, 15, 20, 20, 15, 5, -30,
            -30, 0, 15, 20, 20, 15, 0, -30,
            -30, 5, 10, 15, 15, 10, 5, -30,
            -40, -20, 0, 5, 5, 0, -20, -40,
            -50, -40, -30, -30, -30, -30, -40, -50};
    private static final int[] BISHOP_TABLE = {
            -20, -10, -10, -10, -10, -10, -10, -20,
            -10, 0, 0, 0, 0, 0, 0, -10,
            -10, 0, 5, 10, 10, 5, 0, -10,
            -10, 5, 5, 10, 10, 5, 5, -10,
            -10, 0, 10, 10, 10, 10, 0, -10,
            -10, 10, 10, 10, 10, 10, 10, -10,
            -10, 5, 0, 0, 0, 0, 5, -10,
            -20, -10, -10, -10, -10, -10, -10, -20};
    private static final int[] ROOK_TABLE = {
            0, 0, 0, 0, 0, 0, 0, 0,
            5, 10, 10, 10, 10, 10, 10, 5,
            -5, 0, 0, 0, 0, 0, 0, -5,
            -5, 0, 0, 0, 0, 0, 0, -5,
            -5, 0, 0, 0, 0, 0, 0, -5,
            -5, 0, 0, 0, 0, 0, 0, -5,
            -5, 0, 0, 0, 0, 0, 0, -5,
            0, 0, 0, 5, 5, 0, 0, 0};
    private static final int[] QUEEN_TABLE = {
            -20, -10, -10, -5, -5, -10, -10, -20,
            -10, 0, 0, 0, 0, 0, 0, -10,
            -10, 0, 5, 5, 5, 5, 0, -10,
            -5, 0, 5, 5, 5, 5, 0, -5,
            0, 0, 5, 5, 5, 5, 0, -5,
            -10, 5, 5, 5, 5, 5, 0, -10,
            -10, 0, 5, 0, 0, 0, 0, -10,
            -20, -10, -10, -5, -5, -10, -10, -20};
    /**
     * The king's material value is 0, so this table is all it adds to evaluate: from 30 at its
     * best entries down to -50 at its worst.
     */
    private static final int[] KING_TABLE = {
            -30, -40, -40, -50, -50, -40, -40, -30,
            -30, -40, -40, -50, -50, -40, -40, -30,
            -30, -40, -40, -50, -50, -40, -40, -30,
            -30, -40, -40, -50, -50, -40, -40, -30,
            -20, -30, -30, -40, -40, -30, -30, -20,
            -10, -20, -20, -20, -20, -20, -20, -10,
            20, 20, 0, 0, 0, 0, 20, 20,
            20, 30, 10, 0, 0, 10, 30, 20};
    /**
     * Indexed by PieceType ordinal, so this order must match the enum's declaration order;
     * swapping either would give pieces the wrong table.
     */
    private static final int[][] TABLES = {PAWN_TABLE, KNIGHT_TABLE, BISHOP_TABLE, ROOK_TABLE, QUEEN_TABLE, KING_TABLE};

    /** Centipawn value of a piece; the king is never captured and counts 0. */
    public static int pieceValue(PieceType type) {
        // The switch covers every constant with no default, so a new PieceType fails to compile
        // until it gets a value. A full starting set is 8×100 + 2×320 + 2×330 + 2×500 + 900 = 4000
        // per side, so evaluateMaterialOnly gives 0 there.
        return switch (type) {
            case PAWN -> 100;
            case KNIGHT -> 320;
            case BISHOP -> 330;
            case ROOK -> 500;
            case QUEEN -> 900;
            case KING -> 0;
        };
    }

    public static int evaluate(ChessBoard board) {
        return score(board, true);
    }

    public static int evaluateMaterialOnly(ChessBoard board) {
        return score(board, false);
    }

    private static int score(ChessBoard board, boolean placement) {
        int score = 0;
        for (int index = 0; index < 64; index++) {
            ChessPiece piece = board.pieceAt(Square.fromIndex(index));
            if (piece == null) {
                continue;
            }
            boolean white = piece.side() == ChessSide.WHITE;
            int value = pieceValue(piece.type());
            if (placement) {
                // Tables list rank 8 first: flip the rank for White, read Black's squares as they are.
                value += TABLES[piece.type().ordinal()][white ? index ^ 56 : index];
            }
            // A White pawn with table entry 20 adds 120 here; a Black one with the same entry
            // subtracts 120.
            score += white ? value : -value;
        }
        return score;
    }
}
