/*
 * Plays chess on the board block through simulated players and a client, checking seating, moves,
 * results, promotion, saving, client sync and rendering. Every test makes its own server, so no
 * board carries over from one test to the next. Players stand on x 0.5 facing the board: south of
 * it facing north when z is positive, north of it facing south otherwise. Outcomes are read from
 * titles, per-square particles, screen texts and fills, saved tags and renderer submits.
 * particles() clears the level's list on each call, so marks must be read right after the clicks
 * that made them.
 */
package dev.soldevan.pastimes.block.chess;

import static dev.soldevan.pastimes.TestHost.click;
import static dev.soldevan.pastimes.TestHost.english;
import static dev.soldevan.pastimes.TestHost.titles;
import static org.junit.jupiter.api.Assertions.*;

import dev.soldevan.pastimes.TestHost;
import dev.soldevan.pastimes.block.BoardOrientation;
import dev.soldevan.pastimes.game.chess.*;
import dev.soldevan.pastimes.registry.ModItems;

import java.util.*;
import java.util.function.*;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.SubmitNodeStorage.ItemSubmit;
import net.minecraft.core.*;
import net.minecraft.core.particles.*;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ChessBoardTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final Direction N = Direction.NORTH, S = Direction.SOUTH;

    /**
     * A positive z puts the player south of the board block, which spans z 0 to 1, so they face
     * north towards it; otherwise they face south.
     */
    private static ServerPlayer at(MinecraftServer server, String name, double z) {
        return TestHost.player(server, name, new Vec3(0.5, 64, z), z > 0 ? N : S);
    }

    private static void place(ServerPlayer p, BlockPos pos) {
        TestHost.place(p, ModItems.CHESS_BOARD.get(), pos);
    }

    private static Square sq(String name) {
        return Square.fromAlgebraic(name);
    }

    private static ChessBoardBlockEntity board(ServerPlayer p, BlockPos pos) {
        return (ChessBoardBlockEntity) p.level().getBlockEntity(pos);
    }

    /** White places a board and both sneak-click their half. */
    private static ChessBoardBlockEntity seated(ServerPlayer w, ServerPlayer b, BlockPos pos) {
        place(w, pos);
        click(w, pos, "a1", true);
        click(b, pos, "h8", true);
        return board(w, pos);
    }

    /**
     * Picks the player from the side to move before each move, so a list of alternating moves
     * needs no player names; each move clicks its from square and then its to square.
     */
    private static void moves(ServerPlayer w, ServerPlayer b, BlockPos pos, String... moves) {
        for (String m : moves) {
            TestHost.play(board(w, pos).game().board().sideToMove() == ChessSide.WHITE ? w : b, pos, m);
        }
    }

    private static String last(ServerPlayer p) {
        return titles(p).getLast();
    }

    private static Item item(ChessPiece p) {
        // Null for an empty square, matching the null the GUI test gets when no item is drawn at a
        // slot.
        return p == null ? null : ModItems.chessPiece(p.type(), p.side()).get();
    }

    /** The square centred at world x/z, or null. */
    private static Square squareAt(Direction facing, double x, double z) {
        for (int i = 0; i < 64; i++) {
            // The candidate's own y is passed in, so only x and z are compared; 1e-8 on the
            // squared distance is 1e-4 in distance.
            Vec3 c = ChessBoardBlock.squareLocalOffset(facing, Square.fromIndex(i)).add(POS.getX(), POS.getY(), POS.getZ());
            if (c.distanceToSqr(x, c.y, z) < 1e-8) return Square.fromIndex(i);
        }
        return null;
    }

    private static Set<String> particles(ServerLevel level, Predicate<ParticleOptions> kind) {
        // A set drops order and duplicates; positions are mapped with SOUTH, the facing a board
        // placed from the south side gets.
        Set<String> out = new HashSet<>(level.particles.stream().filter(p -> kind.test(p.options()))
                .map(p -> squareAt(S, p.x(), p.z()).toAlgebraic()).toList());
        level.particles.clear();
        return out;
    }

    private static Set<String> shown(Minecraft mc) {
        // Ticks the client only, so tests call tickServer first when the server must push a
        // change.
        mc.tick();
        return new HashSet<>(mc.renderFrame().texts().stream().map(GuiGraphicsExtractor.Text::text).toList());
    }

    private static String t(String key) {
        return english("pastimes.chess." + key);
    }

    private static Set<String> keys(String... keys) {
        return new HashSet<>(Arrays.stream(keys).map(ChessBoardTest::t).toList());
    }

    /** Squares a fill of {@code color} covers. */
    private static Set<String> filled(Minecraft mc, int color) {
        var s = (AbstractContainerScreen<?>) mc.screen;
        var fills = mc.renderFrame().fills();
        Set<String> out = new HashSet<>();
        for (Slot slot : s.getMenu().slots) {
            int x = s.getGuiLeft() + slot.x + 8, y = s.getGuiTop() + slot.y + 8;
            // Unlike the checkers test, the left and top edges count as inside; the slot centre is
            // its corner plus 8.
            if (fills.stream().anyMatch(f -> f.color() == color && f.x1() <= x && x < f.x2() && f.y1() <= y && y < f.y2()))
                out.add(Square.fromIndex(slot.index).toAlgebraic());
        }
        return out;
    }

    @Test
    void foolsMateByClicks() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer w = at(server, "FoolWhite", 2.5), b = at(server, "FoolBlack", -1.5), by = at(server, "FoolBy", 5.5);
        place(w, POS);
        // Placed from the south by a player facing north, the board faces SOUTH.
        assertEquals(S, level.getBlockState(POS).getValue(ChessBoardBlock.FACING));
        Vec3 a1 = ChessBoardBlock.squareLocalOffset(S, sq("a1"));
        assertTrue(a1.x < 0.5 && a1.z > 0.5, "a1: White's left (west), near side");
        ChessBoardBlockEntity board = board(w, POS);
        // Searches within 16 blocks of White for a board that a random UUID, seated nowhere, could
        // join.
        Supplier<Optional<ChessBoardBlockEntity>> find = () -> ChessBoardRegistry.findNearestJoinable(level, w.position(), 16, UUID.randomUUID());
        assertSame(board, find.get().orElseThrow());
        click(w, POS, "a1", true);
        click(b, POS, "h8", true);
        // Black's plain click while White is to move is refused with a title.
        click(b, POS, "e7", false);
        assertEquals(t("not_your_turn"), last(b));
        click(w, POS, "f2", false);
        // Green particles mark the f2 pawn's two destinations.
        assertEquals(Set.of("f3", "f4"), particles(level, o -> o == ParticleTypes.HAPPY_VILLAGER));
        click(w, POS, "f3", false);
        // After f2f3, blue dust of colour 0x3399FF marks the move's from and to squares.
        assertEquals(Set.of("f2", "f3"), particles(level, o -> o instanceof DustParticleOptions d && d.getColor() == 0x3399FF));
        // The queen's move to h4 mates along the h4 to e1 diagonal, which f2f3 opened.
        moves(w, b, POS, "e7e5", "g2g4", "d8h4");
        for (ServerPlayer p : List.of(w, b, by)) {
            // For each of the three players, bystander included, the last packet sent is the
            // result title, and it is gold.
            var title = ((ClientboundSetTitleTextPacket) p.connection.sent.getLast()).text();
            assertEquals(t("result.black_wins_checkmate"), title.getString());
            assertEquals(ChatFormatting.GOLD, title.getStyle().getColor());
        }
        // A sneak-click on the finished board resets it to waiting.
        click(b, POS, "e5", true);
        assertEquals(ChessGamePhase.WAITING_FOR_PLAYERS, board.game().phase());
        w.destroyBlock(POS);
        // Breaking the block removes the board from the search.
        assertTrue(find.get().isEmpty());
    }

    @Test
    void seatsCornersAndVillagerTakeover() {
        MinecraftServer server = TestHost.server();
        ServerPlayer w = at(server, "SeatWhite", 2.5), b = at(server, "SeatBlack", -1.5), c = at(server, "SeatThird", 5.5);
        place(w, POS);
        ChessGame game = board(w, POS).game();
        // The first sneak-click on c2 in White's half takes White's seat; the second gives it up.
        click(w, POS, "c2", true);
        click(w, POS, "c2", true);
        assertNull(game.whitePlayer());
        assertEquals(t("left_seat"), last(w));
        click(w, POS, "c2", true);
        // d3 is also in White's half, and w already holds that seat.
        click(c, POS, "d3", true);
        assertEquals(t("seat_taken"), last(c));
        click(b, POS, "d7", true);
        // h1 is White's draw corner.
        click(w, POS, "h1", true);
        click(w, POS, "h1", true); // a repeated offer stays an offer
        assertEquals(t("draw_offered"), last(w));
        assertEquals(ChessSide.WHITE, game.drawOfferedBy());
        // Black's corner h8 accepts the offer; the result title also reaches c, who is not seated.
        click(b, POS, "h8", true);
        assertEquals(t("result.draw_agreement"), last(c));
        // A sneak-click on e4 resets the finished board, and both players then sit again.
        click(w, POS, "e4", true);
        click(w, POS, "a1", true);
        click(b, POS, "a8", true);
        // Black is seated by the first a8 click, so the second resigns.
        click(b, POS, "a8", true);
        assertEquals(ChessResult.WHITE_WINS_RESIGNATION, game.result());
        click(b, POS, "e4", true);
        // A villager is added to the level and seated as Black directly through join.
        Villager v = new Villager(w.level());
        w.level().addFreshEntity(v);
        game.join(v.getUUID(), ChessSide.BLACK); // as VillagerGameBehavior seats it
        click(w, POS, "a1", true);
        moves(w, b, POS, "e2e4");
        // c's sneak-click in Black's half takes the seat from the villager instead of being
        // refused as taken.
        click(c, POS, "e8", true);
        assertEquals(t("took_over_seat"), last(c));
        assertEquals(c.getUUID(), game.blackPlayer());
        assertNotNull(game.board().pieceAt(sq("e2")));
    }

    @Test
    void promotionByClicksAndByGuiButton() {
        MinecraftServer server = TestHost.server();
        ServerPlayer w = at(server, "PromoWhite", 2.5), b = at(server, "PromoBlack", -1.5);
        Minecraft mc = Minecraft.start(w);
        Square a8 = sq("a8");
        ChessPiece knight = new ChessPiece(PieceType.KNIGHT, ChessSide.WHITE);
        // A second board three blocks east plays the same game for the GUI half of the test.
        BlockPos pos2 = new BlockPos(3, 64, 0);
        for (BlockPos pos : List.of(POS, pos2)) {
            seated(w, b, pos);
            // White's a-pawn captures on b5, a6 and b7, so that b7a8 then captures the rook and
            // promotes.
            moves(w, b, pos, "a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "c8b7", "a6b7", "b8c6");
        }
        ChessBoardBlockEntity board = board(w, POS);
        TestHost.play(w, POS, "b7a8");
        // While the promotion is pending the board shows the current choice; each sneak-click on
        // d4 moves it from queen to rook to bishop to knight, and the loop stops clicking once the
        // knight is shown.
        for (PieceType t : List.of(PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT)) {
            assertEquals(new ChessPiece(t, ChessSide.WHITE), board.effectivePieceAt(a8));
            if (t != knight.type()) click(w, POS, "d4", true);
        }
        // Black cannot confirm White's promotion.
        click(b, POS, "d4", false);
        assertEquals(t("promotion_not_yours"), last(b));
        // White's plain click confirms the knight that is shown.
        click(w, POS, "d4", false);
        assertEquals(knight, board.game().board().pieceAt(a8));

        // A plain use at the block centre opens White's screen on the second board.
        w.useBlock(pos2, Vec3.atCenterOf(pos2), N);
        mc.clickSlot(sq("b7").index());
        mc.clickSlot(a8.index());
        assertTrue(shown(mc).contains(t("status.choose_promotion")));
        // The same choice, made with the knight button.
        mc.pressButton(t("button.promote_knight"));
        assertEquals(knight, board(w, pos2).game().board().pieceAt(a8));
    }

    @Test
    void guiAcrossPhases() {
        MinecraftServer server = TestHost.server();
        ServerPlayer g = at(server, "GuiWhite", 2.5), o = at(server, "GuiBlack", -1.5);
        place(g, POS);
        ChessBoard chess = board(g, POS).game().board();
        Minecraft mc = Minecraft.start(g);
        // A plain use opens the screen without seating anyone.
        g.useBlock(POS, new Vec3(0.5, 64.05, 1.0), S);
        var screen = (AbstractContainerScreen<?>) mc.screen;
        GuiGraphicsExtractor frame = mc.renderFrame();
        // 32 items: the full chess opening position.
        assertEquals(32, frame.items().size());
        for (Slot slot : screen.getMenu().slots) {
            // Items are drawn at the slot's top-left corner, so each slot shows either its
            // square's piece or no item at all.
            int x = screen.getGuiLeft() + slot.x, y = screen.getGuiTop() + slot.y;
            assertEquals(item(chess.pieceAt(Square.fromIndex(slot.index))), frame.items().stream()
                    .filter(i -> i.x() == x && i.y() == y).map(i -> i.stack().getItem()).findFirst().orElse(null));
        }
        assertEquals(keys("status.choose_side", "button.join_white", "button.join_black"), shown(mc));
        mc.pressButton(t("button.join_white"));
        assertEquals(keys("status.waiting", "button.leave"), shown(mc));
        // With no game running, o's sneak-click on h8 seats Black; the server tick then syncs this
        // to the screen.
        click(o, POS, "h8", true);
        server.tickServer();
        assertEquals(keys("status.your_turn", "button.resign", "button.draw"), shown(mc));
        mc.clickSlot(sq("e2").index());
        assertEquals(Set.of("e3", "e4"), filled(mc, 0x8022AA22));
        mc.clickSlot(sq("e4").index());
        assertEquals(Set.of("e2", "e4"), filled(mc, 0x603399FF));
        assertEquals(keys("status.opponent_turn", "button.resign", "button.draw"), shown(mc));
        // Once o is seated and the game is in play, the same h8 click offers a draw.
        click(o, POS, "h8", true);
        server.tickServer();
        assertEquals(keys("status.draw_offered", "button.resign", "button.draw"), shown(mc));
        // With an offer pending, the Draw button accepts it.
        mc.pressButton(t("button.draw"));
        assertEquals(keys("result.draw_agreement", "button.new_game"), shown(mc));
        mc.pressButton(t("button.new_game"));
        assertEquals(keys("status.choose_side", "button.join_white", "button.join_black"), shown(mc));
        mc.pressButton(t("button.join_white"));
        // The first a8 click seats o as Black; the second resigns.
        click(o, POS, "a8", true);
        click(o, POS, "a8", true);
        server.tickServer();
        assertEquals(keys("result.white_wins_resignation", "button.new_game"), shown(mc));
        // g, playing through the screen, received no title packets at all, while o gets the
        // resignation title.
        assertEquals(List.of(), titles(g));
        assertEquals(t("result.white_wins_resignation"), last(o));
    }

    @Test
    void saveLoadAndClientSync() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer w = at(server, "SaveWhite", 2.5), b = at(server, "SaveBlack", -1.5);
        Minecraft mc = Minecraft.start(w);
        seated(w, b, POS);
        // After d7d5, White's e5 pawn may take en passant, so the first saved state holds that
        // right.
        moves(w, b, POS, "e2e4", "a7a6", "e4e5", "d7d5");
        for (int round = 0; round < 2; round++) {
            // Each round saves the game, reloads the entity and requires the reloaded game to save
            // an identical tag.
            var saved = board(w, POS).game().save();
            assertEquals(saved, ((ChessBoardBlockEntity) level.reloadBlockEntity(POS)).game().save());
            if (round == 0) {
                // e5d6 is the en passant capture, which removes the pawn on d5.
                moves(w, b, POS, "e5d6");
                assertNull(board(w, POS).game().board().pieceAt(sq("d5")));
                // c7b8 captures onto the back rank and leaves a promotion pending, which round two
                // then saves and reloads.
                moves(w, b, POS, "a6a5", "d6c7", "a5a4", "c7b8");
                assertNotNull(board(w, POS).game().pendingPromotion());
            }
        }
        ChessBoardBlockEntity board = board(w, POS);
        ServerLevel fresh = TestHost.server().overworld();
        // A second server's level gets the same block state, and the copy loads from the full
        // saved metadata under that level's registries.
        fresh.setBlockAndUpdate(POS, level.getBlockState(POS));
        ChessBoardBlockEntity copy = (ChessBoardBlockEntity) fresh.getBlockEntity(POS);
        copy.loadWithComponents(board.saveWithFullMetadata(level.registryAccess()), fresh.registryAccess());
        assertEquals(board.game().save(), copy.game().save());
        server.tickServer();
        // After a tick, the client's synced data for the block carries the same Game tag as the
        // server's save.
        assertEquals(board.game().save(), mc.getConnection().getBlockEntityData(POS).getCompound("Game").orElseThrow());
    }

    @Test
    void rendererPlacesAndTurnsPieces() {
        // Placed from the west by a player facing east, the board faces WEST.
        ServerPlayer p = TestHost.player(TestHost.server(), "RenderPlacer", new Vec3(-1.5, 64, 0.5), Direction.EAST);
        place(p, POS);
        ChessBoardBlockEntity board = board(p, POS);
        Direction facing = Direction.WEST;
        assertEquals(facing, board.getBlockState().getValue(ChessBoardBlock.FACING));
        List<ItemSubmit> items = Minecraft.start(p).renderBlockEntity(board).items();
        assertEquals(32, items.size());
        Vector3f z = new Vector3f(0, 0, 1);
        // The facing every piece should have: +z turned about y by the orientation helper's angle
        // for WEST.
        Vector3f turned = new Matrix4f().rotateY((float) Math.toRadians(BoardOrientation.pieceYRotationDegrees(facing))).transformDirection(z, new Vector3f());
        for (ItemSubmit submit : items) {
            // The submit's centre in world space gives the square the piece is drawn on.
            Vector3f at = submit.transform(0.5f, 0, 0.5f);
            Square square = squareAt(facing, at.x, at.z);
            assertEquals(item(board.game().board().pieceAt(square)), submit.stack().getItem());
            // Pieces sit at the height of their square's own offset.
            assertEquals(POS.getY() + ChessBoardBlock.squareLocalOffset(facing, square).y(), at.y, 1e-4);
            // Every pose turns +z the same way, so all pieces face one direction.
            assertTrue(submit.pose().transformDirection(z, new Vector3f()).normalize().distance(turned) < 1e-4);
        }
    }
}
