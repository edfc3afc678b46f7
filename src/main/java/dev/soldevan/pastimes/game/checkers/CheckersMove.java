package dev.soldevan.pastimes.game.checkers;

import dev.soldevan.pastimes.game.chess.Square;

import java.util.List;

/**
 * captures holds the jumped square of this single hop. crownsKing means the piece arrives as a
 * king.
 */
public record CheckersMove(Square from, Square to, List<Square> captures, boolean crownsKing) {

    public boolean isCapture() {
        return !captures.isEmpty();
    }

    /** Notation: {@code c3-d4} for simple moves, {@code c3xe5} for captures. */
    public String toNotation() {
        StringBuilder sb = new StringBuilder();
        sb.append(from.toAlgebraic());
        sb.append(isCapture() ? 'x' : '-');
        sb.append(to.toAlgebraic());
        return sb.toString();
    }

    /** Parses the notation produced by {@link #toNotation()}; captured squares are not recoverable. */
    public static CheckersMove fromNotation(String notation) {
        // Splits on 'x' or '-', so "c3xe5" gives "c3" and "e5".
        String[] parts = notation.split("[x-]");
        return new CheckersMove(Square.fromAlgebraic(parts[0]), Square.fromAlgebraic(parts[1]), List.of(), false);
    }
}
