/*
 * Names the two sides and gives their rank-axis constants on a 0–7 scale, with White's back rank
 * at 0 and its pawns promoting at 7.
 */
package dev.soldevan.pastimes.game.chess;

public enum ChessSide {
    WHITE,
    BLACK;

    public ChessSide opposite() {
        return this == WHITE ? BLACK : WHITE;
    }

    /** Forward increment for this side's pawns along the rank axis. */
    public int pawnDirection() {
        return this == WHITE ? 1 : -1;
    }

    public int startingPawnRank() {
        return this == WHITE ? 1 : 6;
    }

    public int promotionRank() {
        return this == WHITE ? 7 : 0;
    }

    public int backRank() {
        return this == WHITE ? 0 : 7;
    }
}
