/*
 * Drives a checkers board through simulated players and a client. Sneak-clicks on a half seat a
 * player, sneak-clicks on a corner offer or accept draws and resign, and plain clicks select and
 * move pieces. Tests stage positions with setUp, which overwrites the board's squares through the
 * same tag the game loads from. They read outcomes from game state, title packets, green
 * particles, screen texts and fills, and renderer submits. JUnit builds a new instance per test by
 * default, so each test gets its own server from the field initialisers.
 */
package dev.soldevan.pastimes.block.checkers;

import static dev.soldevan.pastimes.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.soldevan.pastimes.client.CheckersBoardScreen;
import dev.soldevan.pastimes.game.checkers.*;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CheckersBoardTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /** White to move: a4 must jump b5 and d7 (crowning on e8); b1 has only a quiet move; a2 is stuck. */
    private static final String CHAIN = "Ma4 Mb1 mb5 md7 ma6 ma2";

    /**
     * Field initialisers run in textual order, and level reads this server's overworld, so this
     * field must stay above level or level would be built from a null server.
     */
    private MinecraftServer server = server();
    private ServerLevel level = server.overworld();

    /** White places the board facing north (rank 1 towards them), sits at White; Black sits at Black. */
    private CheckersBoardBlockEntity seated(ServerPlayer white, ServerPlayer black) {
        // White places the board at POS before anyone sits; the sneak-clicks then land on b1 in
        // White's half and a8 in Black's half.
        place(white, ModItems.CHECKERS_BOARD.get(), POS);
        click(white, POS, "b1", true);
        click(black, POS, "a8", true);
        return (CheckersBoardBlockEntity) level.getBlockEntity(POS);
    }

    /**
     * Every player stands on the column x 0.5; z 2.5 is south of the board block, which spans z 0
     * to 1, and z -1.5 is north of it.
     */
    private ServerPlayer at(String name, double z, Direction facing) {
        return player(server, name, new Vec3(0.5, 64, z), facing);
    }

    private static void setUp(CheckersBoardBlockEntity board, String pieces) {
        // Each token is a piece letter followed by a square, so "Ma4" writes 'M' at a4's index;
        // every square not named is written as '.'.
        char[] squares = ".".repeat(64).toCharArray();
        for (String p : pieces.split(" ")) {
            squares[Square.fromAlgebraic(p.substring(1)).index()] = p.charAt(0);
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("Squares", new String(squares));
        board.game().board().load(tag);
    }

    /** The square whose centre lies at world x/z on the board (facing south), or "?". */
    private static String squareAt(double x, double z) {
        // Tries all 64 squares with a 1e-4 tolerance on x and z only, so the height of a particle
        // or item never matters; offsets are always taken for SOUTH, whatever the block's real
        // facing.
        for (int i = 0; i < 64; i++) {
            Vec3 o = CheckersBoardBlock.squareLocalOffset(Direction.SOUTH, Square.fromIndex(i));
            if (Math.abs(POS.getX() + o.x() - x) < 1e-4 && Math.abs(POS.getZ() + o.z() - z) < 1e-4) {
                return Square.fromIndex(i).toAlgebraic();
            }
        }
        return "?";
    }

    /** Squares marked with green particles since the last call. */
    private List<String> green() {
        // Only HAPPY_VILLAGER particles count as destination marks; one that sits on no square
        // centre shows up as "?" in the list.
        List<String> squares = level.particles.stream().filter(p -> p.options() == ParticleTypes.HAPPY_VILLAGER)
                .map(p -> squareAt(p.x(), p.z())).toList();
        // Clearing means the next call reports only particles spawned after this one.
        level.particles.clear();
        return squares;
    }

    private static Square sq(String algebraic) {
        return Square.fromAlgebraic(algebraic);
    }

    @Test
    void gameByClicksWithChainCrowningFlyingKingAndNoMoveLoss() {
        ServerPlayer white = at("CkWhite", 2.5, Direction.NORTH);
        ServerPlayer black = at("CkBlack", -1.5, Direction.SOUTH);
        ServerPlayer nearby = player(server, "CkNearby", new Vec3(3.5, 64, 0.5), Direction.WEST);
        CheckersBoardBlockEntity board = seated(white, black);
        assertEquals(List.of(english("pastimes.checkers.joined_black")), titles(black));
        setUp(board, CHAIN);

        // b1 has only a quiet move, and because a4 has a capture, the click selects nothing.
        click(white, POS, "b1", false);
        assertNull(board.game().selectedSquare(), "capture is mandatory");
        click(white, POS, "a4", false);
        // a4 can only jump b5, landing on c6, so that one square is the whole green set.
        assertEquals(List.of("c6"), green());
        // Landing on c6 removes b5 but leaves White to move again, since d7 can be jumped next; a
        // click on another White piece then keeps c6 selected.
        click(white, POS, "c6", false);
        assertEquals(List.of("e8"), green());
        click(white, POS, "b1", false);
        assertEquals(sq("c6"), board.game().selectedSquare(), "the jumping piece stays selected");
        // The second jump ends on rank 8, crowning the man, and the jumped piece on d7 is gone.
        click(white, POS, "e8", false);
        assertEquals(new CheckersPiece(CheckersPieceType.KING, CheckersSide.WHITE), board.game().board().pieceAt(sq("e8")));
        assertNull(board.game().board().pieceAt(sq("d7")));

        play(black, POS, "a6b5");
        // Drops the particles from Black's move, so green() reports only the king's marks.
        level.particles.clear();
        click(white, POS, "e8", false);
        // The king on e8 sees Black's piece on b5 from a distance along the e8 to a4 diagonal,
        // with d7 and c6 empty; capture is mandatory, so a4 is its only destination.
        assertEquals(List.of("a4"), green());
        click(white, POS, "a4", false);
        // With b5 taken, Black has no piece left and therefore no move, so White wins.
        assertEquals(CheckersResult.WHITE_WINS_NO_MOVES, board.game().result());
        String end = english("pastimes.checkers.result.white_wins_no_moves");
        // The end title also reaches the bystander at x 3.5, not only the two seated players.
        for (ServerPlayer p : List.of(white, black, nearby)) {
            assertEquals(end, titles(p).getLast());
        }
    }

    @Test
    void cornersDrawAndResignAndFinishedBoardStartsNewGame() {
        ServerPlayer white = at("CkCornerW", 2.5, Direction.NORTH);
        ServerPlayer black = at("CkCornerB", -1.5, Direction.SOUTH);
        CheckersBoardBlockEntity board = seated(white, black);
        // Two sneak-clicks on White's corner h1: the first offers a draw and the repeat leaves it
        // offered.
        click(white, POS, "h1", true);
        click(white, POS, "h1", true);
        assertEquals(english("pastimes.checkers.draw_offered"), titles(white).getLast());
        // Black's sneak-click on its corner h8 accepts the pending offer.
        click(black, POS, "h8", true);
        assertEquals(CheckersResult.DRAW_AGREEMENT, board.game().result());
        assertEquals(english("pastimes.checkers.result.draw_agreement"), titles(white).getLast());

        // A sneak-click on a finished board, here on d4 in the middle, resets it to waiting and
        // empties both seats.
        click(black, POS, "d4", true);
        assertEquals(CheckersGamePhase.WAITING_FOR_PLAYERS, board.game().phase());
        assertNull(board.game().whitePlayer());
        click(white, POS, "b1", true);
        click(black, POS, "a8", true);
        // With both players seated, White's sneak-click on its corner a1 resigns at once.
        click(white, POS, "a1", true);
        assertEquals(CheckersResult.BLACK_WINS_RESIGNATION, board.game().result());
        assertEquals(english("pastimes.checkers.result.black_wins_resignation"), titles(black).getLast());
    }

    /** Button labels (inactive ones in brackets) and the status line, after a server and a client tick. */
    private List<String> texts(Minecraft mc) {
        // Ticks the server before the client so the screen shows state the server has just synced;
        // labels drawn in 0xFFA0A0A0 are the inactive ones and get brackets.
        server.tickServer();
        mc.tick();
        return mc.renderFrame().texts().stream()
                .map(t -> t.color() == 0xFFA0A0A0 ? "(" + t.text() + ")" : t.text()).toList();
    }

    /** Squares under the fills of {@code color} on the open board screen. */
    private static List<String> marked(Minecraft mc, GuiGraphicsExtractor g, int color) {
        CheckersBoardScreen screen = (CheckersBoardScreen) mc.screen;
        List<String> squares = new ArrayList<>();
        // Results follow the order of the fills, and a square covered by two matching fills
        // appears twice.
        for (GuiGraphicsExtractor.Fill f : g.fills()) {
            for (Slot s : screen.getMenu().slots) {
                // A slot is 16 pixels wide, so adding 8 gives its centre; a fill marks a square
                // when that centre lies strictly inside the fill's rectangle and the colour
                // matches exactly.
                int x = screen.getGuiLeft() + s.x + 8, y = screen.getGuiTop() + s.y + 8;
                if (f.color() == color && f.x1() < x && x < f.x2() && f.y1() < y && y < f.y2()) {
                    squares.add(Square.fromIndex(s.getContainerSlot()).toAlgebraic());
                }
            }
        }
        return squares;
    }

    @Test
    void guiShowsPiecesDestinationsLastMoveStatusAndButtons() {
        ServerPlayer white = at("CkGuiW", 2.5, Direction.NORTH);
        ServerPlayer black = at("CkGuiB", -1.5, Direction.SOUTH);
        place(white, ModItems.CHECKERS_BOARD.get(), POS);
        CheckersBoardBlockEntity board = (CheckersBoardBlockEntity) level.getBlockEntity(POS);
        Minecraft mc = Minecraft.start(white);
        // A plain use of the board opens the screen for White without seating anyone.
        white.useBlock(POS, new Vec3(0.5, 64.1, 1.0), Direction.SOUTH);
        assertEquals(List.of("Play White", "Play Black", "Choose a side"), texts(mc));
        // 24 items: the full opening position.
        assertEquals(24, mc.renderFrame().items().size());

        mc.pressButton("Play White");
        assertEquals(List.of("Leave", "Waiting for an opponent"), texts(mc));
        // CHAIN is staged after White sits but before Black's sneak-click starts the game.
        setUp(board, CHAIN);
        click(black, POS, "a8", true);
        assertEquals(List.of("Resign", "Offer Draw", "Your move"), texts(mc));
        // Six items, one for each piece CHAIN lists.
        assertEquals(6, mc.renderFrame().items().size());

        mc.clickSlot(sq("a4").index());
        mc.clickSlot(sq("c6").index());
        // After the first jump the status line switches to the mid-chain prompt.
        assertEquals(List.of("Resign", "Offer Draw", "Keep capturing with the same piece"), texts(mc));
        GuiGraphicsExtractor g = mc.renderFrame();
        // 0x8022AA22 fills mark the remaining jump target; 0x603399FF fills mark the last move's
        // from and to squares, listed in fill order.
        assertEquals(List.of("e8"), marked(mc, g, 0x8022AA22));
        assertEquals(List.of("a4", "c6"), marked(mc, g, 0x603399FF));
        // b5 has been captured, leaving five pieces.
        assertEquals(5, g.items().size());

        mc.clickSlot(sq("e8").index());
        assertEquals(List.of("Resign", "Offer Draw", "Opponent's move"), texts(mc));
        mc.pressButton("Resign");
        // Resigning replaces both game buttons with a single New Game button.
        assertEquals(List.of("New Game", "White resigned: Black wins"), texts(mc));
        mc.pressButton("New Game");
        assertEquals(List.of("Play White", "Play Black", "Choose a side"), texts(mc));
        // New Game restores all 24 pieces as well as the seat chooser.
        assertEquals(24, mc.renderFrame().items().size());
        mc.shiftClickSlot(sq("d6").index()); // a shift-click is a sneak-click: it takes Black's seat
        assertEquals(List.of("Leave", "Waiting for an opponent"), texts(mc));
    }

    @Test
    void gameSavedMidChainReloadsAndReachesTheClient() {
        ServerPlayer white = at("CkSaveW", 2.5, Direction.NORTH);
        ServerPlayer black = at("CkSaveB", -1.5, Direction.SOUTH);
        // The client starts before the game so that it receives the block entity updates.
        Minecraft mc = Minecraft.start(white);
        setUp(seated(white, black), CHAIN);
        server.tickServer();
        // Stops after one jump, so the chain is unfinished when the state is sent and saved.
        play(white, POS, "a4c6");
        // This tick sends the block entity data that the client connection returns below.
        server.tickServer();
        CompoundTag sent = mc.getConnection().getBlockEntityData(POS).getCompound("Game").orElseThrow();
        assertEquals(true, sent.getBoolean("MidChain").orElseThrow());
        String squares = sent.getCompound("Board").orElseThrow().getString("Squares").orElseThrow();
        // The client's copy has the man on c6 and a4 empty.
        assertEquals("M.", "" + squares.charAt(sq("c6").index()) + squares.charAt(sq("a4").index()));

        // reloadBlockEntity rebuilds the entity from its saved data; midChain, the selected square
        // and White's seat must all survive for the next click to finish the chain.
        CheckersBoardBlockEntity board = (CheckersBoardBlockEntity) level.reloadBlockEntity(POS);
        assertTrue(board.game().midChain());
        assertEquals(sq("c6"), board.game().selectedSquare());
        assertEquals(white.getUUID(), board.game().whitePlayer());
        // Finishing the chain after the reload crowns on e8 and passes the turn to Black.
        click(white, POS, "e8", false);
        assertEquals(CheckersPieceType.KING, board.game().board().pieceAt(sq("e8")).type());
        assertEquals(CheckersSide.BLACK, board.game().board().sideToMove());
    }

    @Test
    void rendererSubmitsEachPieceAtItsSquare() {
        ServerPlayer white = at("CkRender", 2.5, Direction.NORTH);
        place(white, ModItems.CHECKERS_BOARD.get(), POS);
        CheckersBoardBlockEntity board = (CheckersBoardBlockEntity) level.getBlockEntity(POS);
        // One submit for each piece of the fresh 24-piece position.
        var submits = Minecraft.start(white).renderBlockEntity(board).items();
        assertEquals(24, submits.size());
        List<String> squares = new ArrayList<>();
        for (var submit : submits) {
            // Mapping the item-local centre (0.5, 0, 0.5) through the submit's transform gives the
            // world point the piece is drawn at.
            var centre = submit.transform(0.5f, 0f, 0.5f);
            String square = squareAt(centre.x(), centre.z());
            CheckersPiece piece = board.effectivePieceAt(sq(square));
            assertEquals(ModItems.checkersPiece(piece.type(), piece.side()).get(), submit.stack().getItem());
            // 64.125 is the block's y of 64 plus 0.125.
            assertEquals(64.125, centre.y(), 1e-3);
            squares.add(square);
        }
        // 24 distinct squares means no two pieces are drawn on the same square.
        assertEquals(24, squares.stream().distinct().count());
    }
}
