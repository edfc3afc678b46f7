/*
 * Stages a game passes through, from waiting for seats to finished.
 */
package dev.soldevan.pastimes.game.checkers;

public enum CheckersGamePhase {
    WAITING_FOR_PLAYERS,
    IN_PROGRESS,
    ADJOURNED,
    FINISHED
}
