/*
 * An immutable board coordinate with a zero-based file and rank. It converts between (file, rank),
 * a 0–63 index in rank-major order, and algebraic text.
 */
package dev.soldevan.pastimes.game.chess;

public record Square(int file, int rank) {

    public static boolean isValid(int file, int rank) {
        return file >= 0 && file < 8 && rank >= 0 && rank < 8;
    }

    /**
     * Rank-major order: e4 (file 4, rank 3) gives 3*8+4 = 28, and fromIndex reverses it with 28 %
     * 8 = 4 and 28 / 8 = 3.
     */
    public int index() {
        return rank * 8 + file;
    }

    public static Square fromIndex(int index) {
        return new Square(index % 8, index / 8);
    }

    /**
     * The result may lie off the board; isOnBoard tells.
     */
    public Square offset(int fileDelta, int rankDelta) {
        return new Square(file + fileDelta, rank + rankDelta);
    }

    public boolean isOnBoard() {
        return isValid(file, rank);
    }

    public String toAlgebraic() {
        return "" + (char) ('a' + file) + (rank + 1);
    }

    public static Square fromAlgebraic(String algebraic) {
        // "e4" gives file 4 and rank 3; the result is not range-checked here.
        int file = algebraic.charAt(0) - 'a';
        int rank = algebraic.charAt(1) - '1';
        return new Square(file, rank);
    }

    @Override
    public String toString() {
        return toAlgebraic();
    }
}
