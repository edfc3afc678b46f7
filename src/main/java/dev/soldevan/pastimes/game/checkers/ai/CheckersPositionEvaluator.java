package dev.soldevan.pastimes.game.checkers.ai;

import dev.soldevan.pastimes.game.checkers.CheckersBoard;
import dev.soldevan.pastimes.game.checkers.CheckersPiece;
import dev.soldevan.pastimes.game.checkers.CheckersPieceType;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.chess.Square;

/**
 * Static material + advancement evaluation in centipawn-style units of 1/100 of
 * a man. Scores are returned as White − Black and flipped by the searcher.
 */
public final class CheckersPositionEvaluator {
    private CheckersPositionEvaluator() {
    }

    private static final int MAN_VALUE = 100;
    private static final int KING_VALUE = 260;
    /** Per-rank bonus for advancing a man toward its king row. */
    private static final int ADVANCEMENT_BONUS_PER_RANK = 4;
    /** Bonus for a man still standing on its own back rank. */
    private static final int BACK_RANK_BONUS = 12;

    /**
     * Sums all 64 squares, with White pieces counted positive and Black pieces negative.
     */
    public static int evaluate(CheckersBoard board) {
        int score = 0;
        for (int index = 0; index < 64; index++) {
            Square square = Square.fromIndex(index);
            CheckersPiece piece = board.pieceAt(square);
            if (piece == null) {
                continue;
            }
            int value = pieceValue(piece, square);
            score += piece.side() == CheckersSide.WHITE ? value : -value;
        }
        return score;
    }

    private static int pieceValue(CheckersPiece piece, Square square) {
        // Kings get a flat value with no positional term.
        if (piece.type() == CheckersPieceType.KING) {
            return KING_VALUE;
        }
        int value = MAN_VALUE;
        // Advancement toward the opponent's king row.
        int advancement = piece.side() == CheckersSide.WHITE ? square.rank() : 7 - square.rank();
        value += advancement * ADVANCEMENT_BONUS_PER_RANK;
        if (square.rank() == piece.side().startingBackRank()) {
            value += BACK_RANK_BONUS;
        }
        return value;
    }
}
