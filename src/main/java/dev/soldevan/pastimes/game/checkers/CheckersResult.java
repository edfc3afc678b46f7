package dev.soldevan.pastimes.game.checkers;

public enum CheckersResult {
    /** The losing side had no legal moves. */
    WHITE_WINS_NO_MOVES,
    BLACK_WINS_NO_MOVES,
    /** The losing side resigned. */
    WHITE_WINS_RESIGNATION,
    BLACK_WINS_RESIGNATION,
    /** Both participants agreed to a draw. */
    DRAW_AGREEMENT,
    /** The game was abandoned by a participant and recorded as a draw. */
    DRAW_INTERRUPTED;

    /**
     * Only these two results are draws; every other value names a winner.
     */
    public boolean isDraw() {
        return this == DRAW_AGREEMENT || this == DRAW_INTERRUPTED;
    }
}
