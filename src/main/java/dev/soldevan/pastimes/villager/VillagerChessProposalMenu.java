package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.block.checkers.CheckersBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.registry.ModMenuTypes;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The server-side container backing the villager's proposal screen: trade, play chess or
 * checkers, or continue an adjourned game. The villager's staked rewards are shown in
 * view-only slots that can be neither taken from nor placed into.
 */
public class VillagerChessProposalMenu extends AbstractContainerMenu {

    /**
     * These ids travel from the client through clickMenuButton and must match the ids the screen
     * sends.
     */
    public static final int BUTTON_TRADE = 0;
    /** Ask the villager for a chess match. */
    public static final int BUTTON_PLAY_CHESS = 1;
    /** Resume the villager's adjourned game (whichever game it is). */
    public static final int BUTTON_CONTINUE = 2;
    /** Ask the villager for a checkers match. */
    public static final int BUTTON_PLAY_CHECKERS = 3;

    // Positions of the reward preview slots.
    private static final int CHESS_REWARD_SLOT_X = 8;
    private static final int CHESS_REWARD_SLOT_Y = 30;
    private static final int CHECKERS_REWARD_SLOT_X = 8;
    private static final int CHECKERS_REWARD_SLOT_Y = 54;

    /**
     * Indices into the synced data. The SimpleContainerData size (6) must stay above the highest
     * index.
     */
    private static final int IDX_CAN_TRADE = 0;
    private static final int IDX_HAS_ADJOURNED = 1;
    private static final int IDX_RESULT_STATE = 2;
    private static final int IDX_DECLINE_REASON = 3;
    /** Which game {@link #IDX_DECLINE_REASON} refers to: 0 chess, 1 checkers. */
    private static final int IDX_RESULT_GAME = 4;
    /** Which game is adjourned with this trader: valid when IDX_HAS_ADJOURNED. */
    private static final int IDX_ADJOURNED_GAME = 5;

    /**
     * Synced to the client through IDX_RESULT_STATE. RESULT_NONE (0) is the initial value until a
     * button is pressed.
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_PLAY_ACCEPTED = 1;
    public static final int RESULT_PLAY_DECLINED = 2;
    public static final int RESULT_CONTINUE_STARTED = 3;
    public static final int RESULT_CONTINUE_FAILED = 4;

    public static final int GAME_CHESS = 0;
    public static final int GAME_CHECKERS = 1;

    /** can-trade, has-adjourned, result state, reason ordinal, result game, adjourned game (0 chess, 1 checkers). */
    private final SimpleContainerData data = new SimpleContainerData(6);
    @Nullable
    private final Villager villager;
    private final SimpleContainer chessRewardContainer = new SimpleContainer(1);
    private final SimpleContainer checkersRewardContainer = new SimpleContainer(1);

    public VillagerChessProposalMenu(int containerId, Inventory inventory, Villager villager) {
        super(ModMenuTypes.VILLAGER_CHESS_PROPOSAL.get(), containerId);
        this.villager = villager;
        // The client constructor registers the same data slots and reward slots in the same order.
        // Slot indices only line up if both orders match.
        this.addDataSlots(this.data);
        // A villager with no offers disables trading.
        this.data.set(IDX_CAN_TRADE, villager.getOffers().isEmpty() ? 0 : 1);
        // An adjourned game only shows when one is genuinely adjourned — otherwise a villager
        // who "remembers" a long-dead game would dangle a continue option forever.
        Player player = inventory.player;
        // The opponent check runs first, so the board lookup, and any memory clearing it does,
        // only happens for the remembered player. Chess takes precedence over checkers.
        boolean chessAdjourned = VillagerChessMemory.adjournedOpponent(villager)
                .filter(id -> id.equals(player.getUUID()))
                .isPresent()
                && villager.level() instanceof ServerLevel serverLevel
                && isGenuinelyAdjournedChess(villager, serverLevel);
        if (chessAdjourned) {
            this.data.set(IDX_HAS_ADJOURNED, 1);
            this.data.set(IDX_ADJOURNED_GAME, GAME_CHESS);
        } else {
            boolean checkersAdjourned = VillagerCheckersMemory.adjournedOpponent(villager)
                    .filter(id -> id.equals(player.getUUID()))
                    .isPresent()
                    && villager.level() instanceof ServerLevel serverLevel
                    && isGenuinelyAdjournedCheckers(villager, serverLevel);
            this.data.set(IDX_HAS_ADJOURNED, checkersAdjourned ? 1 : 0);
            // Set to checkers even when nothing is adjourned. Read IDX_HAS_ADJOURNED before
            // trusting this value.
            this.data.set(IDX_ADJOURNED_GAME, GAME_CHECKERS);
        }
        // Opening the menu can persist a new reward seed and profession on the villager the first
        // time.
        if (villager.level() instanceof ServerLevel serverLevel) {
            this.chessRewardContainer.setItem(0, VillagerChessMemory.currentReward(villager, serverLevel));
            this.checkersRewardContainer.setItem(0, VillagerCheckersMemory.currentReward(villager, serverLevel));
        }
        addRewardSlot(this.chessRewardContainer, CHESS_REWARD_SLOT_X, CHESS_REWARD_SLOT_Y);
        addRewardSlot(this.checkersRewardContainer, CHECKERS_REWARD_SLOT_X, CHECKERS_REWARD_SLOT_Y);
    }

    /** Client-side mirror (no live villager) used on the client menu instances. */
    public VillagerChessProposalMenu(int containerId, Inventory inventory) {
        super(ModMenuTypes.VILLAGER_CHESS_PROPOSAL.get(), containerId);
        this.villager = null;
        this.addDataSlots(this.data);
        addRewardSlot(this.chessRewardContainer, CHESS_REWARD_SLOT_X, CHESS_REWARD_SLOT_Y);
        addRewardSlot(this.checkersRewardContainer, CHECKERS_REWARD_SLOT_X, CHECKERS_REWARD_SLOT_Y);
    }

    /**
     * Validates the villager's remembered chess adjournment against live board state before
     * offering a continue. Clears the memory when the board is missing or no longer adjourned,
     * so a stale chess adjournment doesn't suppress a live checkers one.
     */
    private static boolean isGenuinelyAdjournedChess(Villager villager, ServerLevel playerLevel) {
        Optional<GlobalPos> target = VillagerChessMemory.adjournedBoard(villager, playerLevel);
        if (target.isEmpty()) {
            return false;
        }
        // A missing level returns false without clearing the memory, unlike a missing or finished
        // board below.
        ServerLevel boardLevel = playerLevel.getServer().getLevel(target.get().dimension());
        if (boardLevel == null) {
            return false;
        }
        if (boardLevel.getBlockEntity(target.get().pos()) instanceof ChessBoardBlockEntity board
                && board.game().phase() == ChessGamePhase.ADJOURNED) {
            return true;
        }
        // Reached when the block entity is absent, of another type, or no longer in ADJOURNED.
        // Clearing it here lets the checkers check run next time.
        VillagerChessMemory.clearAdjournedGame(villager);
        return false;
    }

    /** {@link #isGenuinelyAdjournedChess}'s checkers twin with the same self-healing. */
    private static boolean isGenuinelyAdjournedCheckers(Villager villager, ServerLevel playerLevel) {
        Optional<GlobalPos> target = VillagerCheckersMemory.adjournedBoard(villager, playerLevel);
        if (target.isEmpty()) {
            return false;
        }
        ServerLevel boardLevel = playerLevel.getServer().getLevel(target.get().dimension());
        if (boardLevel == null) {
            return false;
        }
        if (boardLevel.getBlockEntity(target.get().pos()) instanceof CheckersBoardBlockEntity board
                && board.game().phase() == CheckersGamePhase.ADJOURNED) {
            return true;
        }
        VillagerCheckersMemory.clearAdjournedGame(villager);
        return false;
    }

    /** A view-only reward slot: the player can neither take nor place items. */
    private void addRewardSlot(SimpleContainer container, int x, int y) {
        // Index 0 is the only slot in each one-item reward container.
        this.addSlot(new Slot(container, 0, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                return false;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
    }

    public boolean canTrade() {
        return this.data.get(IDX_CAN_TRADE) != 0;
    }

    public boolean hasAdjournedGame() {
        return this.data.get(IDX_HAS_ADJOURNED) != 0;
    }

    /** Which game the trader's adjourned board holds: {@link #GAME_CHESS} or {@link #GAME_CHECKERS}. */
    public int adjournedGame() {
        return this.data.get(IDX_ADJOURNED_GAME);
    }

    public int resultState() {
        return this.data.get(IDX_RESULT_STATE);
    }

    /** Which game {@link #declineReason} refers to: {@link #GAME_CHESS} or {@link #GAME_CHECKERS}. */
    public int resultGame() {
        return this.data.get(IDX_RESULT_GAME);
    }

    @Nullable
    public ChessDeclineReason declineReason() {
        int ordinal = this.data.get(IDX_DECLINE_REASON);
        // The stored value is the ordinal plus one, so 0 means no reason. Example: the first
        // constant is stored as 1 and read back at index 0.
        return ordinal == 0 ? null : ChessDeclineReason.values()[ordinal - 1];
    }

    /** Checkers-side twin of {@link #declineReason}; read when {@link #resultGame} is {@link #GAME_CHECKERS}. */
    @Nullable
    public CheckersDeclineReason checkersDeclineReason() {
        int ordinal = this.data.get(IDX_DECLINE_REASON);
        // Shares IDX_DECLINE_REASON with chess. Use resultGame to decide which enum to decode
        // with.
        return ordinal == 0 ? null : CheckersDeclineReason.values()[ordinal - 1];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client-side instances have no villager, so button presses only act on the server.
        if (this.villager == null || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        switch (id) {
            case BUTTON_TRADE -> {
                this.villager.setTradingPlayer(serverPlayer);
                this.villager.openTradingScreen(serverPlayer, this.villager.getDisplayName(), this.villager.getVillagerData().level());
            }
            case BUTTON_PLAY_CHESS -> {
                // Mark which game the result refers to
                this.data.set(IDX_RESULT_GAME, GAME_CHESS);
                Optional<ChessDeclineReason> decline = VillagerChessDecision.evaluate(this.villager, serverPlayer);
                if (decline.isPresent()) {
                    this.data.set(IDX_RESULT_STATE, RESULT_PLAY_DECLINED);
                    this.data.set(IDX_DECLINE_REASON, decline.get().ordinal() + 1);
                } else if (this.villager.level() instanceof ServerLevel serverLevel) {
                    // Once registered, the pending invite makes evaluate report ALREADY_PLAYING
                    // for later requests to this villager.
                    VillagerGameFastInvite.registerInvite(serverPlayer.getUUID(), this.villager.getUUID(),
                            serverLevel, serverPlayer.position(), VillagerGameKind.CHESS);
                    this.data.set(IDX_RESULT_STATE, RESULT_PLAY_ACCEPTED);
                    this.data.set(IDX_DECLINE_REASON, 0);
                }
            }
            case BUTTON_PLAY_CHECKERS -> {
                this.data.set(IDX_RESULT_GAME, GAME_CHECKERS);
                Optional<CheckersDeclineReason> decline = VillagerCheckersDecision.evaluate(this.villager, serverPlayer);
                if (decline.isPresent()) {
                    this.data.set(IDX_RESULT_STATE, RESULT_PLAY_DECLINED);
                    this.data.set(IDX_DECLINE_REASON, decline.get().ordinal() + 1);
                } else if (this.villager.level() instanceof ServerLevel serverLevel) {
                    VillagerGameFastInvite.registerInvite(serverPlayer.getUUID(), this.villager.getUUID(),
                            serverLevel, serverPlayer.position(), VillagerGameKind.CHECKERS);
                    this.data.set(IDX_RESULT_STATE, RESULT_PLAY_ACCEPTED);
                    this.data.set(IDX_DECLINE_REASON, 0);
                }
            }
            case BUTTON_CONTINUE -> {
                // Any value other than GAME_CHECKERS resumes chess.
                VillagerGameKind continueKind = this.data.get(IDX_ADJOURNED_GAME) == GAME_CHECKERS
                        ? VillagerGameKind.CHECKERS : VillagerGameKind.CHESS;
                boolean resumed = VillagerGameController.resumeAdjournedGame(this.villager, serverPlayer, continueKind);
                this.data.set(IDX_RESULT_STATE, resumed ? RESULT_CONTINUE_STARTED : RESULT_CONTINUE_FAILED);
                // Cleared so a reason left over from an earlier decline isn't shown with the
                // continue result.
                this.data.set(IDX_DECLINE_REASON, 0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click never moves anything, because the only slots here are view-only.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared. The client copy has no villager and always stays valid.
        return this.villager == null || (this.villager.isAlive() && player.distanceToSqr(this.villager) < 64.0D);
    }
}
