/*
 * Tests a checkers game driven by player square clicks. The first test joins both sides, replaces
 * the board through a save/load round trip, and then follows a two-jump capture chain and a
 * crowning move. The second test captures standard output while the AI matchup self-test runs, and
 * checks the printed tally. Between the load and the clicks, a game's state lives in its saved
 * tag, so the board has to be written into that tag before anything is clicked.
 */
package dev.soldevan.pastimes.game.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.selftest.CheckersAiMatchupRunner;
import net.minecraft.nbt.CompoundTag;

class CheckersGameTest {
    private static final UUID WHITE = UUID.randomUUID();
    private static final UUID BLACK = UUID.randomUUID();

    /**
     * Returns only the type of the click result, for checks that do not need the legal
     * destinations.
     */
    private static CheckersSquareClickResult.Type click(CheckersGame game, UUID player, String square) {
        return game.handleSquareClick(player, Square.fromAlgebraic(square)).type();
    }

    @Test
    void multiJumpChainThenCrowning() {
        CheckersGame game = new CheckersGame();
        game.join(WHITE, CheckersSide.WHITE);
        game.join(BLACK, CheckersSide.BLACK);
        // Builds a 64-character board string with '.' for every empty square; 'M' is a white man
        // and 'm' a black man here, as the clicks and captures below show.
        char[] squares = ".".repeat(64).toCharArray();
        squares[Square.fromAlgebraic("b3").index()] = 'M';
        squares[Square.fromAlgebraic("c4").index()] = 'm';
        squares[Square.fromAlgebraic("e6").index()] = 'm';
        squares[Square.fromAlgebraic("a8").index()] = 'm';
        CompoundTag board = new CompoundTag();
        board.putString("Squares", new String(squares));
        // Saving first and overwriting only the Board entry keeps the two joined players, so the
        // game still accepts their clicks after load.
        CompoundTag tag = game.save();
        tag.put("Board", board);
        game.load(tag);

        assertEquals(CheckersSquareClickResult.Type.SELECTED, click(game, WHITE, "b3"));
        // The jump from b3 over c4 lands on d5, and a second jump over e6 to f7 is still open from
        // there, so the move is not finished and f7 is the only destination offered.
        CheckersSquareClickResult first = game.handleSquareClick(WHITE, Square.fromAlgebraic("d5"));
        assertEquals(CheckersSquareClickResult.Type.CONTINUE_CAPTURE, first.type());
        assertEquals(List.of(Square.fromAlgebraic("f7")), first.legalDestinations());
        // Clicking the landing square again is refused while the chain is open; the capture has to
        // go on to f7.
        assertEquals(CheckersSquareClickResult.Type.ILLEGAL, click(game, WHITE, "d5"));
        assertEquals(CheckersSquareClickResult.Type.MOVED, click(game, WHITE, "f7"));
        // The whole chain is recorded as two history entries, each in "from x to" form.
        assertEquals(List.of("b3xd5", "d5xf7"), game.moveHistory());
        assertNull(game.board().pieceAt(Square.fromAlgebraic("c4")));
        assertNull(game.board().pieceAt(Square.fromAlgebraic("e6")));
        assertEquals(CheckersSide.BLACK, game.board().sideToMove());

        // Black's only piece moves from a8 to b7, which passes the turn back to white.
        click(game, BLACK, "a8");
        assertEquals(CheckersSquareClickResult.Type.MOVED, click(game, BLACK, "b7"));
        click(game, WHITE, "f7");
        // Reaching the far rank at g8 turns the white man into a king in the same move.
        assertEquals(CheckersSquareClickResult.Type.MOVED, click(game, WHITE, "g8"));
        assertEquals(new CheckersPiece(CheckersPieceType.KING, CheckersSide.WHITE), game.board().pieceAt(Square.fromAlgebraic("g8")));
    }

    @Test
    void selfTestRunnerPrintsTheTally() {
        // Standard output is redirected to a buffer so the runner's report can be read, and the
        // finally block restores it even if the runner throws.
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            CheckersAiMatchupRunner.main(new String[]{"NOVICE", "MASTER", "4", "42"});
        } finally {
            System.setOut(original);
        }
        String out = captured.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("=== Checkers AI matchup: NOVICE vs MASTER ==="), out);
        assertTrue(out.contains("Crashes: 0") && out.contains("Unfinished (hit safety cap): 0"), out);
        // The (?s) flag lets '.' cross line breaks, so the three counts may sit on separate lines,
        // provided they appear in this order.
        assertTrue(out.matches("(?s).*NOVICE wins: \\d+.*MASTER wins: \\d+.*Draws: \\d+.*"), out);
        assertTrue(out.contains("SELF-TEST PASSED"), out);
    }
}
