/*
 * Reports what one square click did: a type, the squares the selected piece may move to, and the
 * move just made. Only SELECTED and CONTINUE_CAPTURE carry destinations, and only MOVED and
 * CONTINUE_CAPTURE carry an executed move; every other type has an empty list and a null move.
 */
package dev.soldevan.pastimes.game.checkers;

import dev.soldevan.pastimes.game.chess.Square;

import java.util.List;

import javax.annotation.Nullable;

public record CheckersSquareClickResult(
        CheckersSquareClickResult.Type type,
        List<Square> legalDestinations,
        @Nullable CheckersMove executedMove
) {
    /**
     * CONTINUE_CAPTURE means a jump was made but the same player must jump again before the turn
     * passes.
     */
    public enum Type {
        SELECTED, DESELECTED, MOVED, CONTINUE_CAPTURE, ILLEGAL, NOT_YOUR_TURN, NOT_PARTICIPANT
    }

    public static CheckersSquareClickResult selected(List<Square> destinations) {
        return new CheckersSquareClickResult(Type.SELECTED, destinations, null);
    }

    public static CheckersSquareClickResult deselected() {
        return new CheckersSquareClickResult(Type.DESELECTED, List.of(), null);
    }

    public static CheckersSquareClickResult moved(CheckersMove move) {
        return new CheckersSquareClickResult(Type.MOVED, List.of(), move);
    }

    public static CheckersSquareClickResult continueCapture(CheckersMove move, List<Square> destinations) {
        return new CheckersSquareClickResult(Type.CONTINUE_CAPTURE, destinations, move);
    }

    public static CheckersSquareClickResult illegal() {
        return new CheckersSquareClickResult(Type.ILLEGAL, List.of(), null);
    }

    public static CheckersSquareClickResult notYourTurn() {
        return new CheckersSquareClickResult(Type.NOT_YOUR_TURN, List.of(), null);
    }

    public static CheckersSquareClickResult notParticipant() {
        return new CheckersSquareClickResult(Type.NOT_PARTICIPANT, List.of(), null);
    }
}
