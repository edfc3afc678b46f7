package dev.soldevan.pastimes.game.chess;

/**
 * Flow: WAITING_FOR_PLAYERS, then IN_PROGRESS (which can switch to and from ADJOURNED), then
 * FINISHED.
 */
public enum ChessGamePhase {
    WAITING_FOR_PLAYERS,
    IN_PROGRESS,
    /** Paused game; its state is retained until it is resumed. */
    ADJOURNED,
    FINISHED
}
