/*
 * The outcome of a click on a board square: what kind of outcome it was, plus the squares the
 * selected piece can move to for a selection, and the move made for a completed move. The
 * factories fix which fields each type fills.
 */
package dev.soldevan.pastimes.game.chess;

import java.util.List;

import javax.annotation.Nullable;

public record SquareClickResult(Type type, List<Square> legalDestinations, @Nullable ChessMove executedMove) {

    public enum Type {
        SELECTED,
        DESELECTED,
        MOVED,
        PROMOTION_STARTED,
        ILLEGAL,
        NOT_YOUR_TURN,
        NOT_PARTICIPANT
    }

    /**
     * Only a selection carries destinations; every other factory passes an empty immutable
     * List.of().
     */
    public static SquareClickResult selected(List<Square> legalDestinations) {
        return new SquareClickResult(Type.SELECTED, legalDestinations, null);
    }

    public static SquareClickResult deselected() {
        return new SquareClickResult(Type.DESELECTED, List.of(), null);
    }

    /**
     * This is the only factory that sets a non-null executedMove.
     */
    public static SquareClickResult moved(ChessMove move) {
        return new SquareClickResult(Type.MOVED, List.of(), move);
    }

    /**
     * Carries neither destinations nor a move.
     */
    public static SquareClickResult promotionStarted() {
        return new SquareClickResult(Type.PROMOTION_STARTED, List.of(), null);
    }

    public static SquareClickResult illegal() {
        return new SquareClickResult(Type.ILLEGAL, List.of(), null);
    }

    public static SquareClickResult notYourTurn() {
        return new SquareClickResult(Type.NOT_YOUR_TURN, List.of(), null);
    }

    public static SquareClickResult notParticipant() {
        return new SquareClickResult(Type.NOT_PARTICIPANT, List.of(), null);
    }
}
