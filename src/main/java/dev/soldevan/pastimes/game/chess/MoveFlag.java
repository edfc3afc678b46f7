/*
 * The kinds of half-move a ChessMove can carry in its flag.
 */
package dev.soldevan.pastimes.game.chess;

public enum MoveFlag {
    NORMAL,
    DOUBLE_PAWN_PUSH,
    CASTLE_KINGSIDE,
    CASTLE_QUEENSIDE,
    EN_PASSANT,
    PROMOTION
}
