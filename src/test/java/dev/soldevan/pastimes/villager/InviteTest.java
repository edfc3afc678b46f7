/*
 * Runs villager invitations on a test server together with a simulated client. A villager is
 * reached either through the proposal dialog or by interacting while holding a board item. Each
 * test places a board, has the villager walk over and sit, and then checks the messages, menus and
 * game phases that follow. The tests also cover night refusals and adjourned games that are
 * continued later. Logging out either adjourns the game or resigns it, depending on the opponent.
 */
package dev.soldevan.pastimes.villager;

import static dev.soldevan.pastimes.TestHost.english;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.soldevan.pastimes.TestHost;
import dev.soldevan.pastimes.block.checkers.CheckersBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.client.VillagerChessProposalScreen;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessResult;
import dev.soldevan.pastimes.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class InviteTest {
    /**
     * This is the block where every test places its board.
     */
    private static final BlockPos BOARD = new BlockPos(0, 64, 0);
    /**
     * The player stands two blocks south of the board, facing north toward it.
     */
    private static final Vec3 SOUTH_OF_BOARD = new Vec3(0.5, 64, 2.5);
    /** Within 16 blocks of the board, unlike the villager: only an invite brings it. */
    private static final Vec3 NEAR_VILLAGER = new Vec3(0.5, 64, 15.5);

    /** A daytime server with a stone floor and a librarian 19 blocks from the board spot, too far to find it alone. */
    private static Villager village(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // A 17 by 17 stone floor is laid at y 63 around the board position.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        // A time of 1000 is daytime; the second test shows that a time of 13000 brings a night
        // refusal instead.
        level.setDayTime(1000);
        Villager villager = new Villager(level);
        villager.setPos(0.5, 64, 19.5);
        villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), VillagerProfession.LIBRARIAN));
        level.addFreshEntity(villager);
        return villager;
    }

    /** Ticks (5 ms apart, so the villager's background search can finish) until {@code done}. */
    private static void tickUntil(MinecraftServer server, BooleanSupplier done) throws InterruptedException {
        // The loop stops after 3000 ticks at most, and the assert then fails if the condition
        // never held.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            server.tickServer();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> texts(Minecraft mc) {
        // The client is ticked before rendering so that any screen change from the last action
        // shows up in the frame.
        mc.tick();
        return mc.renderFrame().texts().stream().map(t -> t.text()).toList();
    }

    /** The player places a chess board, sits as white and fast-invites the villager, who sits as black. */
    private static ChessBoardBlockEntity gameWithVillager(MinecraftServer server, ServerPlayer player, Villager villager) throws InterruptedException {
        TestHost.place(player, ModItems.CHESS_BOARD.get(), BOARD);
        // A sneak-click on a1 seats the player as white.
        TestHost.click(player, BOARD, "a1", true);
        // The player steps within reach of the villager and interacts while holding a board item.
        // The hand is emptied again so that later interactions open the dialog.
        player.setPos(NEAR_VILLAGER.x, NEAR_VILLAGER.y, NEAR_VILLAGER.z);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHESS_BOARD.get()));
        player.interactOn(villager);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setPos(SOUTH_OF_BOARD.x, SOUTH_OF_BOARD.y, SOUTH_OF_BOARD.z);
        ChessBoardBlockEntity board = (ChessBoardBlockEntity) server.overworld().getBlockEntity(BOARD);
        // The wait ends once the villager holds the black seat.
        tickUntil(server, () -> villager.getUUID().equals(board.game().blackPlayer()));
        // White makes the first move, so the game already has history when later tests adjourn and
        // continue it.
        TestHost.play(player, BOARD, "e2e4");
        return board;
    }

    @Test
    void dialogShowsButtonsAndStakesRefusesInPanicAndBringsTheVillagerWhereThePlayerSits() throws InterruptedException {
        MinecraftServer server = TestHost.server();
        Villager villager = village(server);
        ServerPlayer player = TestHost.player(server, "InviteDialog", SOUTH_OF_BOARD, Direction.NORTH);
        Minecraft mc = Minecraft.start(player);
        TestHost.place(player, ModItems.CHESS_BOARD.get(), BOARD);
        // The player interacts from near the villager with an empty hand, which opens the dialog.
        player.setPos(NEAR_VILLAGER.x, NEAR_VILLAGER.y, NEAR_VILLAGER.z);

        player.interactOn(villager);
        assertInstanceOf(VillagerChessProposalMenu.class, player.containerMenu);
        assertInstanceOf(VillagerChessProposalScreen.class, mc.screen);
        List<String> shown = texts(mc);
        assertTrue(shown.containsAll(List.of("Play Chess", "Play Checkers", "Chess stake", "Checkers stake")), shown.toString());
        // No Trade or Continue Game button appears yet; Trade shows up at the end, after an offer
        // has been added.
        assertFalse(shown.contains("Trade") || shown.contains("Continue Game"), shown.toString());
        // The first two rendered items are the chess stake and the checkers stake, matched to each
        // villager's current reward in that order.
        List<ItemStack> stakes = mc.renderFrame().items().stream().map(i -> i.stack()).toList();
        ServerLevel level = server.overworld();
        assertTrue(ItemStack.isSameItemSameComponents(VillagerChessMemory.currentReward(villager, level), stakes.get(0)));
        assertTrue(ItemStack.isSameItemSameComponents(VillagerCheckersMemory.currentReward(villager, level), stakes.get(1)));
        // Clicking a stake slot leaves the cursor empty and the stake in place, so the stakes can
        // only be looked at.
        mc.clickSlot(0);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        assertFalse(player.containerMenu.slots.get(0).getItem().isEmpty());

        // While the villager is panicking, the Play Chess button gives a refusal message; the
        // override is cleared before the second try.
        villager.getBrain().setActiveActivityOverride(Activity.PANIC);
        mc.pressButton("Play Chess");
        assertTrue(texts(mc).contains(english("pastimes.chess.decline.panic")));
        villager.getBrain().setActiveActivityOverride(null);

        mc.pressButton("Play Chess");
        assertTrue(texts(mc).contains(english("pastimes.chess.villager_menu.accepted")));
        player.setPos(SOUTH_OF_BOARD.x, SOUTH_OF_BOARD.y, SOUTH_OF_BOARD.z);
        TestHost.click(player, BOARD, "a1", true); // the pending invite finds the board once the player sits
        ChessBoardBlockEntity board = (ChessBoardBlockEntity) level.getBlockEntity(BOARD);
        tickUntil(server, () -> villager.getUUID().equals(board.game().blackPlayer()));
        // The game starts as soon as the villager takes the black seat.
        assertEquals(ChessGamePhase.IN_PROGRESS, board.game().phase());

        villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BOOK), 4));
        // After an offer is added, the player moves two blocks from the villager, and the next
        // interaction's dialog includes Trade, which opens the merchant menu.
        player.setPos(villager.getX(), 64, villager.getZ() + 2);
        player.interactOn(villager);
        texts(mc);
        mc.pressButton("Trade");
        assertInstanceOf(MerchantMenu.class, player.containerMenu);
    }

    @Test
    void holdingABoardInvitesWithoutTheDialogAndTheNextBoardPlacedPullsTheVillager() throws InterruptedException {
        MinecraftServer server = TestHost.server();
        Villager villager = village(server);
        ServerPlayer player = TestHost.player(server, "InviteFast", NEAR_VILLAGER, Direction.NORTH);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHECKERS_BOARD.get()));

        // At time 13000 a board-holding invitation is refused with a night message in the action
        // bar.
        server.overworld().setDayTime(13000);
        TestHost.tick(server, 1);
        player.interactOn(villager);
        assertEquals(List.of(english("pastimes.checkers.decline.night")), TestHost.actionBar(player));

        server.overworld().setDayTime(1000);
        TestHost.tick(server, 21);
        player.interactOn(villager);
        // In daytime, holding a board skips the dialog completely, so no menu opens.
        assertNull(player.containerMenu);
        ItemStack stake = VillagerCheckersMemory.currentReward(villager, server.overworld());
        // The night refusal is still entry 0 in the action bar, so the new message naming the
        // stake is entry 1.
        assertEquals(english("pastimes.checkers.villager_invited_reward", stake.getHoverName()), TestHost.actionBar(player).get(1));

        player.setPos(SOUTH_OF_BOARD.x, SOUTH_OF_BOARD.y, SOUTH_OF_BOARD.z);
        // The invitation is already pending when the board is placed, and placing it draws the
        // villager to the board.
        TestHost.place(player, ModItems.CHECKERS_BOARD.get(), BOARD);
        CheckersBoardBlockEntity board = (CheckersBoardBlockEntity) server.overworld().getBlockEntity(BOARD);
        tickUntil(server, () -> board.game().sideOf(villager.getUUID()) != null);
    }

    @Test
    void continueBringsTheVillagerBackToANightAdjournedGameWhichGoesOn() throws InterruptedException {
        MinecraftServer server = TestHost.server();
        Villager villager = village(server);
        ServerPlayer player = TestHost.player(server, "InviteContinue", SOUTH_OF_BOARD, Direction.NORTH);
        Minecraft mc = Minecraft.start(player);
        ChessBoardBlockEntity board = gameWithVillager(server, player, villager);

        server.overworld().setDayTime(13000);
        // At night the game against the villager is adjourned.
        tickUntil(server, () -> board.game().phase() == ChessGamePhase.ADJOURNED);
        // Time 25000 is morning again.
        server.overworld().setDayTime(25000);
        TestHost.tick(server, 21);
        // The villager is moved back to its starting spot, away from the board, so that continuing
        // the game has to bring it back.
        villager.setPos(0.5, 64, 19.5); // back home after the night

        player.setPos(NEAR_VILLAGER.x, NEAR_VILLAGER.y, NEAR_VILLAGER.z);
        player.interactOn(villager);
        mc.tick();
        mc.pressButton("Continue Game");
        assertTrue(texts(mc).contains(english("pastimes.chess.villager_menu.continue_started")));
        // A history of two moves means the villager walked back and answered e2e4, which the
        // adjourned game kept.
        tickUntil(server, () -> board.game().moveHistory().size() == 2);
        assertEquals(ChessGamePhase.IN_PROGRESS, board.game().phase());
        assertEquals("e2e4", board.game().moveHistory().get(0));
        // The squared distance under 6 puts the villager within about 2.45 blocks of the board's
        // centre.
        assertTrue(villager.position().distanceToSqr(Vec3.atCenterOf(BOARD)) < 6);
    }

    @Test
    void loggingOutAdjournsAGameAgainstAVillagerAndResignsOneAgainstAPlayer() throws InterruptedException {
        MinecraftServer server = TestHost.server();
        Villager villager = village(server);
        ServerPlayer player = TestHost.player(server, "InviteLogout", SOUTH_OF_BOARD, Direction.NORTH);
        ChessBoardBlockEntity board = gameWithVillager(server, player, villager);

        // Removing the player from the player list counts as logging out, and against a villager
        // the game is adjourned straight away.
        server.getPlayerList().remove(player);
        assertEquals(ChessGamePhase.ADJOURNED, board.game().phase());
        assertEquals(Optional.of(player.getUUID()), VillagerChessMemory.adjournedOpponent(villager));
        TestHost.tick(server, 5);
        // The player returns under the same name and uses Continue Game to resume the adjourned
        // game.
        ServerPlayer back = TestHost.player(server, "InviteLogout", SOUTH_OF_BOARD, Direction.NORTH);
        Minecraft mc = Minecraft.start(back);
        back.interactOn(villager);
        mc.tick();
        mc.pressButton("Continue Game");
        tickUntil(server, () -> board.game().phase() == ChessGamePhase.IN_PROGRESS);

        // A second board at z = -6 has a white player south of it and a black player north of it,
        // facing each other; black's sneak-click on h8 takes the black seat.
        BlockPos other = new BlockPos(0, 64, -6);
        ServerPlayer white = TestHost.player(server, "InviteLogoutW", new Vec3(0.5, 64, -3.5), Direction.NORTH);
        ServerPlayer black = TestHost.player(server, "InviteLogoutB", new Vec3(0.5, 64, -8.5), Direction.SOUTH);
        TestHost.place(white, ModItems.CHESS_BOARD.get(), other);
        TestHost.click(white, other, "a1", true);
        TestHost.click(black, other, "h8", true);
        // When one of two players logs out, the game is resigned and the remaining player wins.
        server.getPlayerList().remove(white);
        ChessBoardBlockEntity pvp = (ChessBoardBlockEntity) server.overworld().getBlockEntity(other);
        assertEquals(ChessResult.BLACK_WINS_RESIGNATION, pvp.game().result());
    }
}
