package dev.soldevan.pastimes.game.checkers;

/** White starts on ranks 0-2 and moves up the ranks; Black starts on ranks 5-7 and moves down. */
public enum CheckersSide {
    WHITE,
    BLACK;

    public CheckersSide opposite() {
        return this == WHITE ? BLACK : WHITE;
    }

    /** Rank increment of this side's men. */
    public int forwardDirection() {
        return this == WHITE ? 1 : -1;
    }

    /** The rank on which this side's men are crowned. */
    public int kingRank() {
        return this == WHITE ? 7 : 0;
    }

    public int startingBackRank() {
        return this == WHITE ? 0 : 7;
    }
}
