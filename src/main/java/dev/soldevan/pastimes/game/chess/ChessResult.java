/*
 * Lists the ways a chess game can end; isDraw groups stalemate, the rule-based draws, agreement
 * and interruption, so every other constant is a win for one side.
 */
package dev.soldevan.pastimes.game.chess;

public enum ChessResult {
    WHITE_WINS_CHECKMATE,
    BLACK_WINS_CHECKMATE,
    WHITE_WINS_RESIGNATION,
    BLACK_WINS_RESIGNATION,
    STALEMATE,
    DRAW_AGREEMENT,
    DRAW_REPETITION,
    DRAW_FIFTY_MOVE,
    DRAW_INSUFFICIENT_MATERIAL,
    /** Non-rule terminal closure used by administration or concurrent-close recovery. */
    DRAW_INTERRUPTED;

    public boolean isDraw() {
        return this == STALEMATE
                || this == DRAW_AGREEMENT
                || this == DRAW_REPETITION
                || this == DRAW_FIFTY_MOVE
                || this == DRAW_INSUFFICIENT_MATERIAL
                || this == DRAW_INTERRUPTED;
    }
}
