/*
 * Tests chess rules through the game's click interface and its board's move generator. Positions
 * are built from short piece lists by writing a Squares string into the saved board tag and
 * loading it back. That tag is the shared state every test sets up before any clicks. The tests
 * cover move counts from the start, castling rights, en passant, promotion, pins, game endings,
 * and a save/load round trip.
 */
package dev.soldevan.pastimes.game.chess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

class ChessRulesTest {
    private static final UUID WHITE = UUID.randomUUID();
    private static final UUID BLACK = UUID.randomUUID();

    /**
     * Both seats have to be filled before the game accepts moves from either player.
     */
    private static ChessGame started() {
        ChessGame game = new ChessGame();
        game.join(WHITE, ChessSide.WHITE);
        game.join(BLACK, ChessSide.BLACK);
        return game;
    }

    /** A started game from a position such as "Ke1 Ra1 ke8", all castling rights allowed. */
    private static ChessGame position(String pieces, ChessSide toMove) {
        ChessGame game = started();
        char[] squares = ".".repeat(64).toCharArray();
        for (String piece : pieces.split(" ")) {
            // Each token is a piece symbol followed by a square, so "Ke1" puts 'K' on e1; upper
            // case is white and lower case black, as the tests use it.
            squares[Square.fromAlgebraic(piece.substring(1)).index()] = piece.charAt(0);
        }
        CompoundTag board = new CompoundTag();
        board.putString("Squares", new String(squares));
        board.putString("SideToMove", toMove.name());
        board.putInt("CastlingRights", 15);
        // Saving the started game and replacing only its Board entry keeps both players seated
        // while the position changes.
        CompoundTag tag = game.save();
        tag.put("Board", board);
        game.load(tag);
        return game;
    }

    /**
     * Takes each move as four characters, from-square then to-square, and clicks both squares for
     * whichever side is to move. The first click has to select a piece. Only the result of the
     * last destination click is returned; it is null if no moves are given.
     */
    private static SquareClickResult play(ChessGame game, String... moves) {
        SquareClickResult result = null;
        for (String move : moves) {
            UUID mover = game.board().sideToMove() == ChessSide.WHITE ? WHITE : BLACK;
            assertEquals(SquareClickResult.Type.SELECTED, game.handleSquareClick(mover, Square.fromAlgebraic(move.substring(0, 2))).type(), move);
            result = game.handleSquareClick(mover, Square.fromAlgebraic(move.substring(2, 4)));
        }
        return result;
    }

    private static Set<String> targets(ChessGame game, String from) {
        return game.board().generateLegalMovesFrom(Square.fromAlgebraic(from)).stream()
                .map(move -> move.to().toAlgebraic()).collect(Collectors.toSet());
    }

    private static String at(ChessGame game, String square) {
        ChessPiece piece = game.board().pieceAt(Square.fromAlgebraic(square));
        return piece == null ? "." : String.valueOf(piece.symbol());
    }

    /**
     * Counts the leaf positions reached by every legal move sequence of the given depth. Each move
     * is applied to a copy, so the parent board stays unchanged for its sibling moves. At depth 1
     * the count is simply the number of legal moves.
     */
    private static long perft(ChessBoard board, int depth) {
        List<ChessMove> moves = board.generateLegalMoves(board.sideToMove());
        if (depth == 1) {
            return moves.size();
        }
        long nodes = 0;
        for (ChessMove move : moves) {
            ChessBoard child = board.copy();
            child.applyMove(move, null);
            nodes += perft(child, depth - 1);
        }
        return nodes;
    }

    @Test
    void legalMoveCountsFromTheStart() {
        ChessBoard board = new ChessBoard();
        // From the starting position there are 20 moves at one ply, 400 at two and 8902 at three.
        assertEquals(List.of(20L, 400L, 8902L), List.of(perft(board, 1), perft(board, 2), perft(board, 3)));
    }

    @Test
    void castling() {
        ChessGame game = position("Ke1 Ra1 Rh1 ke8 ra8 rh8", ChessSide.WHITE);
        assertTrue(targets(game, "e1").containsAll(Set.of("g1", "c1")));
        // Castling short puts the white king on g1 and the rook on f1, and castling long puts the
        // black king on c8 and the rook on d8.
        play(game, "e1g1", "e8c8");
        assertEquals("KR.", at(game, "g1") + at(game, "f1") + at(game, "h1"));
        assertEquals("kr.", at(game, "c8") + at(game, "d8") + at(game, "a8"));

        game = position("Ke1 Ra1 Rh1 ke8 ra8 rh8", ChessSide.WHITE);
        // Moving a rook away and back removes that rook's right: white loses the g1 castle and
        // black loses the c8 castle.
        play(game, "h1h2", "a8a7", "h2h1", "a7a8");
        assertEquals(Set.of("c1"), intersect(targets(game, "e1"), "c1", "g1"));
        // White's rook move hands the turn to black, whose king may now castle only toward g8.
        play(game, "a1b1");
        assertEquals(Set.of("g8"), intersect(targets(game, "e8"), "c8", "g8"));

        // A captured rook takes its castling right along, even when another rook comes to that corner.
        game = position("Ke1 Ng6 Pa2 ke8 rh8 rh3", ChessSide.WHITE);
        // The knight takes the h8 rook, the other black rook recaptures onto h8, and the pawn move
        // passes the turn back to black.
        play(game, "g6h8", "h3h8", "a2a3");
        assertFalse(targets(game, "e8").contains("g8"));

        // A rook on f7 attacks f1, which the king crosses, so only the long castle is left.
        assertEquals(Set.of("c1"), intersect(targets(position("Ke1 Ra1 Rh1 kb8 rf7", ChessSide.WHITE), "e1"), "c1", "g1"));
        // A rook on g7 attacks g1, the king's landing square, which also rules out the short
        // castle.
        assertEquals(Set.of("c1"), intersect(targets(position("Ke1 Ra1 Rh1 kb8 rg7", ChessSide.WHITE), "e1"), "c1", "g1"));
        // An attack on b1 does not stop the long castle, because the king never passes over b1.
        assertEquals(Set.of("c1", "g1"), intersect(targets(position("Ke1 Ra1 Rh1 kb8 rb7", ChessSide.WHITE), "e1"), "c1", "g1"));
        // A rook on e7 gives check, so castling either way is illegal.
        assertEquals(Set.of(), intersect(targets(position("Ke1 Ra1 Rh1 kb8 re7", ChessSide.WHITE), "e1"), "c1", "g1"));
        // A knight on b1 blocks the path between king and rook, so only the short castle remains.
        assertEquals(Set.of("g1"), intersect(targets(position("Ke1 Ra1 Nb1 Rh1 kb8", ChessSide.WHITE), "e1"), "c1", "g1"));
    }

    /**
     * Keeps only the listed squares that appear in the targets, so ordinary king moves do not
     * affect the castling checks.
     */
    private static Set<String> intersect(Set<String> targets, String... wanted) {
        return Arrays.stream(wanted).filter(targets::contains).collect(Collectors.toSet());
    }

    @Test
    void enPassantOnlyRightAfterTheDoublePush() {
        ChessGame game = started();
        // The double push d7d5 lands beside the white pawn on e5, so the capture onto d6 is open
        // for exactly one move.
        play(game, "e2e4", "a7a6", "e4e5", "d7d5");
        assertTrue(targets(game, "e5").contains("d6"));
        play(game, "e5d6");
        // The en passant capture removes the black pawn from d5, not from d6.
        assertEquals(".P", at(game, "d5") + at(game, "d6"));

        game = started();
        play(game, "e2e4", "a7a6", "e4e5", "d7d5", "h2h3", "h7h6");
        // After one pair of other moves, the en passant capture is gone.
        assertFalse(targets(game, "e5").contains("d6"));
    }

    @Test
    void promotionIsOneMoveWithFourChoices() {
        String[] expected = {"Q", "R", "B", "N"};
        // Each pass cycles the pending choice a different number of times. Zero cycles gives a
        // queen, and three cycles a knight, following the order in expected.
        for (int cycles = 0; cycles < 4; cycles++) {
            ChessGame game = position("Ke1 Pb7 kh5", ChessSide.WHITE);
            List<ChessMove> moves = game.board().generateLegalMovesFrom(Square.fromAlgebraic("b7"));
            // The pawn has a single promotion move, and the piece is only chosen after the move is
            // made.
            assertEquals(List.of(new ChessMove(Square.fromAlgebraic("b7"), Square.fromAlgebraic("b8"), MoveFlag.PROMOTION)), moves);
            assertEquals(SquareClickResult.Type.PROMOTION_STARTED, play(game, "b7b8").type());
            for (int i = 0; i < cycles; i++) {
                game.cyclePendingPromotion();
            }
            // Confirming clears the pending promotion, places the chosen piece on b8 and gives the
            // turn to black.
            game.confirmPendingPromotion();
            assertNull(game.pendingPromotion());
            assertNull(ChessMove.parsePromotionChoice(game.moveHistory().getLast()));
            assertEquals(expected[cycles] + ".", at(game, "b8") + at(game, "b7"));
            assertEquals(ChessSide.BLACK, game.board().sideToMove());
        }
    }

    @Test
    void pinsCheckmateAndStalemate() {
        // The bishop is pinned on the e-file and cannot move at all.
        assertEquals(Set.of(), targets(position("Ke1 Be2 ke8 re7", ChessSide.WHITE), "e2"));
        // The pinned rook can still move along the pin line, up to and including the capture on
        // e7.
        assertEquals(Set.of("e3", "e4", "e5", "e6", "e7"), targets(position("Ke1 Re2 ke8 re7", ChessSide.WHITE), "e2"));

        ChessGame game = started();
        // This is the fastest checkmate, where the queen on h4 mates along the e1-h4 diagonal.
        play(game, "f2f3", "e7e5", "g2g4");
        assertEquals(SquareClickResult.Type.MOVED, play(game, "d8h4").type());
        assertEquals(ChessResult.BLACK_WINS_CHECKMATE, game.result());

        game = position("Kb6 Qd6 ka8", ChessSide.WHITE);
        // The queen on c7, with the king on b6, covers every square the black king could reach,
        // but the king is not in check.
        play(game, "d6c7");
        assertEquals(ChessResult.STALEMATE, game.result());
    }

    @Test
    void fiftyMoveRule() {
        // Each pass starts from a half-move clock of 98. Black's knight move takes it to 99, and
        // the next white move is the hundredth half-move. Only the king move draws, because both
        // pawn moves reset the clock.
        for (String last : new String[]{"e1e2", "a2a3", "a7a8"}) {
            ChessGame game = position("Ke1 Pa2 Pa7 ke8 nb8", ChessSide.BLACK);
            CompoundTag tag = game.save();
            tag.getCompound("Board").orElseThrow().putInt("HalfMoveClock", 98);
            game.load(tag);
            play(game, "b8c6");
            assertNull(game.result());
            play(game, last);
            // This completes the a7a8 promotion for that pass, which is the same call made for
            // every pass.
            game.confirmPendingPromotion();
            assertEquals(last.equals("e1e2") ? ChessResult.DRAW_FIFTY_MOVE : null, game.result());
        }
    }

    @Test
    void threefoldRepetitionCountsSideCastlingAndPlacement() {
        ChessGame game = started();
        // The start position has occurred once before any move and again after four plies; the
        // eighth ply below makes it three times.
        play(game, "g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1");
        assertNull(game.result());
        play(game, "f6g8");
        assertEquals(ChessResult.DRAW_REPETITION, game.result());

        // The first return has lost the castling rights, so it is a new position.
        game = position("Ke1 Rh1 ke8 rh8", ChessSide.WHITE);
        // The position with rooks home and no castling rights is reached after four plies and
        // after eight plies, which is only twice.
        play(game, "h1g1", "h8g8", "g1h1", "g8h8", "h1g1", "h8g8", "g1h1", "g8h8");
        assertNull(game.result());
        // The position with the rooks on g1 and g8 and white to move has already appeared after
        // two and six plies; this is its third occurrence.
        play(game, "h1g1", "h8g8");
        assertEquals(ChessResult.DRAW_REPETITION, game.result());
    }

    @Test
    void insufficientMaterial() {
        // These count as dead: two bare kings, a king with one minor piece, and opposing bishops
        // on squares of the same colour (c1 and f8).
        for (String dead : new String[]{"Ke1 ke8", "Ke1 Nb1 ke8", "Ke1 Bc1 ke8", "Ke1 Bc1 ke8 bf8"}) {
            assertTrue(position(dead, ChessSide.WHITE).board().isInsufficientMaterial(), dead);
        }
        // These are not dead: opposing bishops on different colours, two minor pieces on one side,
        // knights on both sides, and any pawn or rook.
        for (String alive : new String[]{"Ke1 Bc1 ke8 bc8", "Ke1 Bc1 Bf4 ke8", "Ke1 Nb1 ke8 nb8", "Ke1 Bc1 Nb1 ke8", "Ke1 Pa2 ke8", "Ke1 Ra1 ke8"}) {
            assertFalse(position(alive, ChessSide.WHITE).board().isInsufficientMaterial(), alive);
        }
        ChessGame game = position("Ke1 ke8 nd2", ChessSide.WHITE);
        // The king takes the last black piece, which leaves two bare kings and ends the game at
        // once.
        play(game, "e1d2");
        assertEquals(ChessResult.DRAW_INSUFFICIENT_MATERIAL, game.result());
    }

    @Test
    void saveAndLoadKeepRightsAndHistory() {
        ChessGame game = position("Ke1 Ra1 Rh1 Pe2 ke8 ra8 rh8 pd4", ChessSide.WHITE);
        // The first two moves cost white the short castle and black the long castle, and e2e4 is a
        // double push beside the black pawn on d4.
        play(game, "h1h2", "a8a7", "e2e4");
        ChessGame loaded = new ChessGame();
        loaded.load(game.save());
        // A loaded game saves to exactly the same tag as the original.
        assertEquals(game.save(), loaded.save());
        // The en passant right survives the round trip, so d4 can take on e3 as well as push to
        // d3.
        assertEquals(Set.of("d3", "e3"), targets(loaded, "d4"));
        assertEquals(Set.of("g8"), intersect(targets(loaded, "e8"), "c8", "g8"));
        play(loaded, "d4e3");
        assertEquals(".p", at(loaded, "e4") + at(loaded, "e3"));
        assertEquals(Set.of("c1"), intersect(targets(loaded, "e1"), "c1", "g1"));
        assertEquals(List.of("h1h2", "a8a7", "e2e4", "d4e3"), loaded.moveHistory());

        game = started();
        // These moves return to the start position after four plies, so it has now been seen
        // twice, and that history has to survive the reload.
        play(game, "g1f3", "g8f6", "f3g1", "f6g8");
        loaded = new ChessGame();
        loaded.load(game.save());
        play(loaded, "g1f3", "g8f6", "f3g1");
        assertNull(loaded.result());
        play(loaded, "f6g8");
        // The third occurrence is counted across the reload, which shows the position history was
        // saved.
        assertEquals(ChessResult.DRAW_REPETITION, loaded.result());
    }
}
