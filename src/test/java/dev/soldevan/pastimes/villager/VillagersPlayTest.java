/*
 * Runs villagers playing on boards placed in a test world. Each test lays out boards far apart
 * along x, each with its placer standing beside it, and adds villagers at fixed offsets. The
 * server is then ticked until a game condition holds. The tests cover villagers seating themselves
 * and playing each other, night interruptions, play against seated players (draw offers, light and
 * idle adjournment), and rewards, reputation and rating after a result. Every helper reads games
 * back through the block entity at a position, so its results reflect the board's current state.
 */
package dev.soldevan.pastimes.villager;

import static dev.soldevan.pastimes.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.soldevan.pastimes.block.checkers.CheckersBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.game.checkers.CheckersGame;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersResult;
import dev.soldevan.pastimes.game.chess.ChessGame;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessResult;
import dev.soldevan.pastimes.registry.ModItems;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VillagersPlayTest {
    /**
     * JUnit creates a new instance for each test method by default, so every test gets its own
     * server and level from this field.
     */
    private final MinecraftServer server = server();
    private final ServerLevel level = server.overworld();

    /** A stone floor with a board at (x, 64, 0), placed by {@code name} standing south of it; the player stays. */
    private BlockPos board(Item item, int x, String name) {
        BlockPos pos = new BlockPos(x, 64, 0);
        // The 169 blocks form a 13 by 13 floor one block below the board. i % 13 - 6 and i / 13 -
        // 6 each run from -6 to 6: i = 0 gives offset (-6, -1, -6), and i = 168 gives (6, -1, 6).
        for (int i = 0; i < 169; i++) {
            level.setBlockAndUpdate(pos.offset(i % 13 - 6, -1, i / 13 - 6), Blocks.STONE.defaultBlockState());
        }
        // The placer stands two blocks south of the board facing north and stays online, so
        // seated() can find them by name later.
        place(player(server, name, new Vec3(x + 0.5, 64, 2.5), Direction.NORTH), item, pos);
        return pos;
    }

    /** The player who placed the board sneak-clicks rank 1 and sits down as white. */
    private ServerPlayer seated(String name, BlockPos pos) {
        ServerPlayer player = server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().equals(name)).findFirst().orElseThrow();
        click(player, pos, "a1", true);
        return player;
    }

    private Villager villager(int x, ResourceKey<VillagerProfession> profession) {
        Villager villager = new Villager(level);
        // Villagers appear 4.5 blocks south of the board row, at an x offset of 4.5. villager(-8,
        // ...) therefore stands at x = -3.5, near the board at x = 0.
        villager.setPos(x + 4.5, 64, 4.5);
        villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), profession));
        level.addFreshEntity(villager);
        return villager;
    }

    private ChessGame chess(BlockPos pos) {
        return ((ChessBoardBlockEntity) level.getBlockEntity(pos)).game();
    }

    private CheckersGame checkers(BlockPos pos) {
        return ((CheckersBoardBlockEntity) level.getBlockEntity(pos)).game();
    }

    private static long seed(Villager villager, String key) {
        // Throws if the villager has no long stored under this key.
        return villager.getPersistentData().getLong(key).orElseThrow();
    }

    /** Ticks until {@code done} holds (at most {@code max} ticks), giving the AI's worker thread time; returns the ticks. */
    private int tickUntil(int max, BooleanSupplier done) throws InterruptedException {
        for (int i = 1; i <= max; i++) {
            server.tickServer();
            // The tick count is returned as soon as the condition holds. The condition is checked
            // after each tick, so the count includes the tick where it first held.
            if (done.getAsBoolean()) return i;
            Thread.sleep(1);
        }
        // fail() is declared to return a value, so its result can be returned here even though it
        // always throws.
        return fail("not within " + max + " ticks");
    }

    @Test
    void adultVillagersWalkToFreeBoardsAndPlay() throws Exception {
        level.setDayTime(2000);
        BlockPos chessPos = board(ModItems.CHESS_BOARD.get(), 0, "WalkChess");
        BlockPos checkersPos = board(ModItems.CHECKERS_BOARD.get(), 100, "WalkCheckers");
        BlockPos lonePos = board(ModItems.CHESS_BOARD.get(), 200, "WalkLone");
        Villager a = villager(0, VillagerProfession.FARMER), b = villager(-8, VillagerProfession.MASON);
        Villager c = villager(100, VillagerProfession.FARMER), d = villager(92, VillagerProfession.FARMER);
        villager(200, VillagerProfession.NITWIT);
        villager(196, VillagerProfession.FARMER).setBaby(true);
        Villager lone = villager(204, VillagerProfession.FARMER);
        ChessGame lonely = chess(lonePos);
        var checkers = checkers(checkersPos);

        // Only the lone farmer is close enough to this third board to sit down, and it does so
        // within 100 ticks.
        tickUntil(100, () -> lonely.sideOf(lone.getUUID()) != null);
        // Both games have reached at least two moves, which means each pair of villagers has sat
        // down and both sides have moved.
        int waited = tickUntil(1000, () -> chess(chessPos).moveHistory().size() >= 2 && checkers.moveHistory().size() >= 2);
        assertEquals(Set.of(a.getUUID(), b.getUUID()), Set.of(chess(chessPos).whitePlayer(), chess(chessPos).blackPlayer()));
        assertEquals(Set.of(c.getUUID(), d.getUUID()), Set.of(checkers.whitePlayer(), checkers.blackPlayer()));
        // Waiting is counted only from the moment the lone villager sat. Leaving after 2401 ticks,
        // give or take 2, means it waits that long for an opponent.
        waited += tickUntil(2600, () -> lonely.sideOf(lone.getUUID()) == null);
        assertEquals(2401, waited, 2, "lone villager left after");
        assertNull(lonely.whitePlayer()); // the nitwit and the baby never sat down
        assertNull(lonely.blackPlayer());
    }

    @Test
    void atNightAWaitingVillagerFreesItsSeat() throws Exception {
        level.setDayTime(2000);
        BlockPos chessPos = board(ModItems.CHESS_BOARD.get(), 0, "NightChess");
        BlockPos checkersPos = board(ModItems.CHECKERS_BOARD.get(), 100, "NightCheckers");
        Villager a = villager(0, VillagerProfession.FARMER), c = villager(100, VillagerProfession.FARMER);
        // Each board has a single villager seated, still waiting for an opponent.
        tickUntil(200, () -> chess(chessPos).sideOf(a.getUUID()) != null && checkers(checkersPos).sideOf(c.getUUID()) != null);
        level.setDayTime(13000);
        tick(server, 25);
        // Twenty-five ticks into the night both seats are free again.
        assertNull(chess(chessPos).sideOf(a.getUUID()));
        assertNull(checkers(checkersPos).sideOf(c.getUUID()));
    }

    @Test
    void villagersGameBrokenOffAtNightEndsAsADrawAndFreesTheBoard() throws Exception {
        level.setDayTime(2000);
        BlockPos chessPos = board(ModItems.CHESS_BOARD.get(), 0, "DrawChess");
        BlockPos checkersPos = board(ModItems.CHECKERS_BOARD.get(), 100, "DrawCheckers");
        villager(0, VillagerProfession.FARMER);
        villager(-8, VillagerProfession.FARMER);
        villager(100, VillagerProfession.FARMER);
        villager(92, VillagerProfession.FARMER);
        // Two villagers near each board start a game.
        tickUntil(300, () -> chess(chessPos).phase() == ChessGamePhase.IN_PROGRESS
                && checkers(checkersPos).phase() == CheckersGamePhase.IN_PROGRESS);
        level.setDayTime(13000);
        tick(server, 25);
        // At night, a game between villagers ends as an interrupted draw instead of being
        // adjourned.
        assertEquals(ChessResult.DRAW_INTERRUPTED, chess(chessPos).result());
        assertEquals(CheckersResult.DRAW_INTERRUPTED, checkers(checkersPos).result());
        seated("DrawChess", chessPos);
        seated("DrawCheckers", checkersPos);
        // Once the placer sits down, each board is waiting for players, so the finished game no
        // longer holds the board.
        assertEquals(ChessGamePhase.WAITING_FOR_PLAYERS, chess(chessPos).phase());
        assertEquals(CheckersGamePhase.WAITING_FOR_PLAYERS, checkers(checkersPos).phase());
    }

    @Test
    void villagerPlaysAgainstASeatedPlayer() throws Exception {
        level.setDayTime(2000);
        BlockPos idlePos = board(ModItems.CHESS_BOARD.get(), 0, "VsIdle");
        BlockPos darkPos = board(ModItems.CHESS_BOARD.get(), 100, "VsDark");
        BlockPos litPos = board(ModItems.CHESS_BOARD.get(), 200, "VsLit");
        ServerPlayer idle = seated("VsIdle", idlePos), dark = seated("VsDark", darkPos), lit = seated("VsLit", litPos);
        Villager idleV = villager(0, VillagerProfession.FARMER), darkV = villager(100, VillagerProfession.FARMER);
        villager(200, VillagerProfession.FARMER);
        tickUntil(200, () -> chess(idlePos).phase() == ChessGamePhase.IN_PROGRESS && chess(darkPos).phase() == ChessGamePhase.IN_PROGRESS
                && chess(litPos).phase() == ChessGamePhase.IN_PROGRESS);
        // White opens on all three boards, and the game time of the idle board's reply is saved
        // for the idle timeout check at the end.
        play(idle, idlePos, "e2e4");
        play(dark, darkPos, "e2e4");
        play(lit, litPos, "e2e4");
        tickUntil(1000, () -> chess(idlePos).moveHistory().size() == 2);
        long replied = level.getGameTime();
        tickUntil(1000, () -> chess(darkPos).moveHistory().size() == 2 && chess(litPos).moveHistory().size() == 2);

        // Without its queen the player is lost: the villager declines the draw.
        CompoundTag position = chess(idlePos).board().save();
        // Replacing 'Q' with '.' removes only the white queen, since white pieces are upper case.
        position.putString("Squares", position.getString("Squares").orElseThrow().replace('Q', '.'));
        chess(idlePos).board().load(position);
        // A sneak-click on h1 offers a draw. Within two ticks the offer has been withdrawn and the
        // game goes on, which means the villager refused it.
        click(idle, idlePos, "h1", true);
        tick(server, 2);
        assertNull(chess(idlePos).drawOfferedBy());
        assertEquals(ChessGamePhase.IN_PROGRESS, chess(idlePos).phase());

        // At night the villager adjourns, unless the board is lit.
        level.setBlockLight(idlePos, 15);
        level.setBlockLight(litPos, 15);
        level.setDayTime(13000);
        tick(server, 25);
        // Only the unlit board is adjourned, and its villager remembers the player as the
        // opponent.
        assertEquals(ChessGamePhase.ADJOURNED, chess(darkPos).phase());
        assertEquals(dark.getUUID(), VillagerChessMemory.adjournedOpponent(darkV).orElseThrow());
        play(lit, litPos, "d2d4");
        // On the lit board the villager keeps answering moves at night.
        tickUntil(1000, () -> chess(litPos).moveHistory().size() == 4);
        tick(server, 4000); // the night grace of a lit board lasts 6,000 ticks
        assertEquals(ChessGamePhase.IN_PROGRESS, chess(litPos).phase());
        chess(litPos).board().setupStandardPosition();
        click(lit, litPos, "h1", true); // an even position: the draw is accepted
        tick(server, 2);
        assertEquals(ChessResult.DRAW_AGREEMENT, chess(litPos).result());

        // A player idle for 12,000 ticks finds the game adjourned; the villager remembers board and player.
        level.setDayTime(2000);
        // Time is advanced to 11990 ticks after the idle board's reply, and the game is still in
        // progress. The 20-tick wait that follows puts the adjournment between 11990 and 12010
        // ticks after the reply.
        tick(server, (int) (replied + 11990 - level.getGameTime()));
        assertEquals(ChessGamePhase.IN_PROGRESS, chess(idlePos).phase());
        tickUntil(20, () -> chess(idlePos).phase() == ChessGamePhase.ADJOURNED);
        assertEquals(idle.getUUID(), VillagerChessMemory.adjournedOpponent(idleV).orElseThrow());
        assertEquals(idlePos, VillagerChessMemory.adjournedBoard(idleV, level).orElseThrow().pos());
    }

    @Test
    void playerWinsTheVillagersRewardAndRating() throws Exception {
        level.setDayTime(2000);
        BlockPos chessPos = board(ModItems.CHESS_BOARD.get(), 0, "WinChess");
        BlockPos checkersPos = board(ModItems.CHECKERS_BOARD.get(), 100, "WinCheckers");
        BlockPos lossPos = board(ModItems.CHESS_BOARD.get(), 200, "LoseChess");
        ServerPlayer chessWinner = seated("WinChess", chessPos), checkersWinner = seated("WinCheckers", checkersPos);
        ServerPlayer loser = seated("LoseChess", lossPos);
        Villager librarian = villager(0, VillagerProfession.LIBRARIAN), farmer = villager(100, VillagerProfession.FARMER);
        Villager winner = villager(200, VillagerProfession.FARMER);
        var checkers = checkers(checkersPos);
        // Both chess boards must be under way and the checkers board must have a black player
        // before the stakes and seeds are read.
        tickUntil(200, () -> chess(chessPos).phase() == ChessGamePhase.IN_PROGRESS && chess(lossPos).phase() == ChessGamePhase.IN_PROGRESS
                && checkers.blackPlayer() != null);
        ItemStack chessStake = VillagerChessMemory.currentReward(librarian, level);
        ItemStack checkersStake = VillagerCheckersMemory.currentReward(farmer, level);
        // These seeds are saved now so the test can later show that a new reward was rolled after
        // each game.
        long chessSeed = seed(librarian, "PastimesChessRewardSeed"), checkersSeed = seed(farmer, "PastimesCheckersRewardSeed");
        assertTrue(chessStake.is(Items.ENCHANTED_BOOK) && !chessStake.getEnchantments().isEmpty(), chessStake.toString());

        // Back-rank mate in one for the player (white); a white man takes the last black man.
        CompoundTag mate = new CompoundTag();
        // Square index 0 is a1 and ranks follow in steps of eight. This puts the white rook on a1,
        // the white king on g1, black pawns on f7 to h7 and the black king on g8, so a1a8 mates.
        mate.putString("Squares", "R.....K." + "........".repeat(5) + ".....ppp" + "......k.");
        chess(chessPos).board().load(mate);
        CompoundTag jump = new CompoundTag();
        // Two empty ranks come first, then rank 3 has a white man on c3 and rank 4 a black man on
        // d4, so c3e5 jumps the only black piece.
        jump.putString("Squares", "........".repeat(2) + "..M....." + "...m...." + "........".repeat(4));
        checkers.board().load(jump);
        play(chessWinner, chessPos, "a1a8");
        play(checkersWinner, checkersPos, "c3e5");
        click(loser, lossPos, "a1", true); // resigns
        tick(server, 3);

        assertEquals(ChessResult.WHITE_WINS_CHECKMATE, chess(chessPos).result());
        for (ServerPlayer player : new ServerPlayer[] {chessWinner, checkersWinner}) {
            ItemStack stake = player == chessWinner ? chessStake : checkersStake;
            // The winnings go to inventory slot 0, and each winner gets a single action-bar
            // message naming the stake.
            assertTrue(ItemStack.isSameItemSameComponents(stake, player.getInventory().getItem(0)), player.getInventory().getItem(0).toString());
            String key = player == chessWinner ? "pastimes.chess.reward_won" : "pastimes.checkers.reward_won";
            assertEquals(List.of(english(key, stake.getHoverName())), actionBar(player));
        }
        // Each villager's reputation with its opponent is 1 after the game, whether the villager
        // won or lost.
        assertEquals(1, VillagerChessMemory.reputationWith(librarian, chessWinner.getUUID()));
        assertEquals(1, VillagerCheckersMemory.reputationWith(farmer, checkersWinner.getUUID()));
        assertEquals(1, VillagerChessMemory.reputationWith(winner, loser.getUUID()));
        // The chess rating changes only with chess games. The chess winner ends at 2 and the loser
        // at -1, and the checkers winner stays at 0.
        assertEquals(2, VillagerChessMemory.rating(chessWinner));
        assertEquals(0, VillagerChessMemory.rating(checkersWinner));
        assertEquals(-1, VillagerChessMemory.rating(loser));
        assertNotEquals(chessSeed, seed(librarian, "PastimesChessRewardSeed")); // new rewards rolled
        assertNotEquals(checkersSeed, seed(farmer, "PastimesCheckersRewardSeed"));
    }
}
