package dev.soldevan.pastimes.game.chess;

import javax.annotation.Nullable;

/**
 * A single half-move.
 */
public record ChessMove(Square from, Square to, MoveFlag flag) {
    /** Coordinate form such as {@code e2e4}; promotions append {@code "=?"}. */
    public String toNotation() {
        return this.from.toAlgebraic() + this.to.toAlgebraic()
                + (this.flag == MoveFlag.PROMOTION ? "=?" : "");
    }

    /**
     * Reads only the first four characters as squares. Anything longer loads as PROMOTION and
     * every other flag loads as NORMAL. Input shorter than four characters throws.
     */
    public static ChessMove fromNotation(String notation) {
        Square from = Square.fromAlgebraic(notation.substring(0, 2));
        Square to = Square.fromAlgebraic(notation.substring(2, 4));
        MoveFlag flag = notation.length() > 4 ? MoveFlag.PROMOTION : MoveFlag.NORMAL;
        return new ChessMove(from, to, flag);
    }

    /**
     * The promotion piece symbol at index 5 (as in {@code e7e8=Q}).
     * Returns {@code null} when the notation is shorter or holds {@link #toNotation()}'s {@code ?},
     * leaving selection to the caller.
     */
    @Nullable
    public static PieceType parsePromotionChoice(String notation) {
        // Index 5 follows the "=" sign, so "e7e8" and "e7e8=?" both return null.
        if (notation.length() <= 5 || notation.charAt(5) == '?') {
            return null;
        }
        return PieceType.fromSymbol(notation.charAt(5));
    }
}
