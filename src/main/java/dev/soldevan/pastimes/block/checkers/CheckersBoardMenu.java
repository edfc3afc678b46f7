package dev.soldevan.pastimes.block.checkers;

import dev.soldevan.pastimes.game.checkers.CheckersGame;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersMove;
import dev.soldevan.pastimes.game.checkers.CheckersPiece;
import dev.soldevan.pastimes.game.checkers.CheckersResult;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.registry.ModBlocks;
import dev.soldevan.pastimes.registry.ModItems;
import dev.soldevan.pastimes.registry.ModMenuTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative container menu for a Checkers board.
 *
 * <p>The 64 board slots mirror the pieces as items, while the structured game state
 * (phase, result, sides, mid-chain, last move) and the legal-destination mask of the
 * selected piece are carried in {@link SimpleContainerData} slots. Slot clicks are routed
 * to {@link #clicked} as board interactions; the resign/draw/join/leave/new-game actions
 * go through {@link #clickMenuButton}.
 */
public class CheckersBoardMenu extends AbstractContainerMenu {

    public static final int SQUARE_SIZE = 24;
    public static final int BOARD_MARGIN = 16;
    /**
     * 16 * 2 + 24 * 8 = 224 px square.
     */
    public static final int BOARD_IMAGE_SIZE = BOARD_MARGIN * 2 + SQUARE_SIZE * 8;

    /** Button id: resign. */
    public static final int BUTTON_RESIGN = 0;
    /** Button id: offer/accept draw. */
    public static final int BUTTON_DRAW = 1;
    /** Button id: join as WHITE. */
    public static final int BUTTON_JOIN_WHITE = 2;
    /** Button id: join as BLACK. */
    public static final int BUTTON_JOIN_BLACK = 3;
    /** Button id: leave the game. */
    public static final int BUTTON_LEAVE = 4;
    /** Button id: start a new game. */
    public static final int BUTTON_NEW_GAME = 5;

    // Status data slot indexes.
    private static final int IDX_PHASE = 0;
    private static final int IDX_RESULT = 1;
    private static final int IDX_SIDE_TO_MOVE = 2;
    private static final int IDX_VIEWER_SIDE = 3;
    private static final int IDX_WHITE_SEATED = 4;
    private static final int IDX_BLACK_SEATED = 5;
    private static final int IDX_DRAW_OFFERED_BY = 6;
    private static final int IDX_MID_CHAIN = 7;
    private static final int IDX_LAST_MOVE_FROM = 8;
    private static final int IDX_LAST_MOVE_TO = 9;

    /** Sentinel for "no square" in {@link #IDX_LAST_MOVE_FROM} / {@link #IDX_LAST_MOVE_TO}. */
    private static final int NO_SQUARE = 64;
    /**
     * Must be one more than the highest IDX_ constant (IDX_LAST_MOVE_TO = 9, so 10). A new status
     * slot needs this bumped.
     */
    private static final int STATUS_SIZE = 10;

    private final Container boardContainer;
    private final ContainerLevelAccess access;
    private final Player owner;
    @Nullable
    private final CheckersBoardBlockEntity blockEntity;

    /** 1 in slot [square] = the currently selected piece can move there (all 0 when nothing
     *  is selected). Stored as a 64-length mask so the client renderer can mark the right
     *  cells without re-running the move generator. */
    private final SimpleContainerData legalDestinations = new SimpleContainerData(64);
    private final SimpleContainerData status = new SimpleContainerData(STATUS_SIZE);

    /** Server path: bind the menu to the placed block entity. */
    public CheckersBoardMenu(int containerId, Inventory playerInventory, CheckersBoardBlockEntity blockEntity) {
        this(containerId,
                new SimpleContainer(64),
                blockEntity,
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()),
                playerInventory.player);
        // Runs only after this(...) has set every field, and is paired with unregisterOpenMenu in
        // removed().
        blockEntity.registerOpenMenu(this);
        // Fills the board and data slots before the first sync to the viewer.
        syncFromGame();
    }

    /** Path without a block entity: the menu works on a scratch {@link Container} and
     *  receives its state through the synced slots and data slots. */
    public CheckersBoardMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        // Here blockEntity is null, so syncFromGame, clicked and clickMenuButton do nothing. All
        // state comes from the synced slots.
        this(containerId,
                new SimpleContainer(64),
                null,
                ContainerLevelAccess.create(playerInventory.player.level(), pos),
                playerInventory.player);
    }

    private CheckersBoardMenu(int containerId, Container boardContainer,
                              @Nullable CheckersBoardBlockEntity blockEntity,
                              ContainerLevelAccess access, Player owner) {
        super(ModMenuTypes.CHECKERS_BOARD.get(), containerId);
        this.boardContainer = boardContainer;
        this.blockEntity = blockEntity;
        this.access = access;
        this.owner = owner;

        // 8x8 piece slots, indexed like Square.index(); the highest rank is drawn in the
        // top row of the screen.
        // Center each 16x16 piece icon inside its 24x24 board cell by insetting the slot by
        // 4 px in every direction.
        int iconCenteringOffset = (SQUARE_SIZE - 16) / 2;
        // clicked() turns the menu slot number straight into Square.fromIndex, so slots must be
        // added in Square.index() order. Swapping these loops would send clicks to the wrong
        // squares.
        for (int rank = 0; rank < 8; rank++) {
            for (int file = 0; file < 8; file++) {
                Square square = new Square(file, rank);
                int x = BOARD_MARGIN + file * SQUARE_SIZE + iconCenteringOffset;
                // (7 - rank) flips the board vertically. Rank 7 sits at y = 16 + 0 + 4 = 20 and
                // rank 0 at y = 16 + 168 + 4 = 188.
                int y = BOARD_MARGIN + (7 - rank) * SQUARE_SIZE + iconCenteringOffset;
                addSlot(new CheckersSquareSlot(boardContainer, square, x, y));
            }
        }

        // Container data slots — no player inventory, just the read-only mirrors
        // the screen reads to render status text and decide on button visibility.
        addDataSlots(legalDestinations);
        // Registered after the 64-slot destination mask, so status values follow the mask in the
        // menu's data-slot numbering. Both constructors share this order, so the client and server
        // stay aligned.
        addDataSlots(status);
    }

    public Player owner() { return owner; }

    /**
     * Re-derive every data slot from the current {@link CheckersGame} state.
     * Does nothing when the menu has no block entity.
     */
    public void syncFromGame() {
        if (blockEntity == null) return;
        CheckersGame game = blockEntity.game();

        for (int index = 0; index < 64; index++) {
            Square square = Square.fromIndex(index);
            CheckersPiece piece = blockEntity.effectivePieceAt(square);
            ItemStack stack = piece == null ? ItemStack.EMPTY
                    : new ItemStack(ModItems.checkersPiece(piece.type(), piece.side()).get());
            boardContainer.setItem(index, stack);
        }

        // The selection belongs to the game, not to this menu, so every menu on the same board
        // shows the same highlights.
        Square selected = game.selectedSquare();
        // During a capture chain only continuation captures are offered, not ordinary moves.
        List<Square> destinations = selected == null
                ? List.of()
                : (game.midChain()
                        ? game.board().generateContinuationCaptures(selected)
                        : game.board().generateLegalMovesFrom(selected)).stream()
                        .map(CheckersMove::to)
                        .toList();
        for (int index = 0; index < 64; index++) {
            legalDestinations.set(index, destinations.contains(Square.fromIndex(index)) ? 1 : 0);
        }

        // Status block — every getter on this class is a one-line decode of the corresponding
        // slot. Keeping the writes in one place keeps the index <-> meaning map easy to
        // verify if a new slot is added.
        status.set(IDX_PHASE, game.phase().ordinal());
        // Nullable enums are stored as ordinal + 1, so that 0 can mean null. The getters subtract
        // 1 again, so enum constants must keep the same order on both sides of the sync.
        status.set(IDX_RESULT, game.result() == null ? 0 : game.result().ordinal() + 1);
        status.set(IDX_SIDE_TO_MOVE, game.board().sideToMove().ordinal());
        // Depends on this menu's owner, so the value differs between menus open on the same board.
        CheckersSide viewerSide = game.sideOf(owner.getUUID());
        status.set(IDX_VIEWER_SIDE, viewerSide == null ? 0 : viewerSide.ordinal() + 1);
        status.set(IDX_WHITE_SEATED, game.whitePlayer() != null ? 1 : 0);
        status.set(IDX_BLACK_SEATED, game.blackPlayer() != null ? 1 : 0);
        status.set(IDX_DRAW_OFFERED_BY, game.drawOfferedBy() == null ? 0 : game.drawOfferedBy().ordinal() + 1);
        status.set(IDX_MID_CHAIN, game.midChain() ? 1 : 0);

        CheckersMove lastMove = game.lastMove();
        // NO_SQUARE (64) lies outside the real index range 0..63, so it can never be mistaken for
        // a square.
        status.set(IDX_LAST_MOVE_FROM, lastMove == null ? NO_SQUARE : lastMove.from().index());
        status.set(IDX_LAST_MOVE_TO,   lastMove == null ? NO_SQUARE : lastMove.to().index());
    }

    /** Whether {@code square} is a destination of the piece currently selected on this menu. */
    public boolean isLegalDestination(Square square) {
        // square.index() must be within 0..63.
        return legalDestinations.get(square.index()) != 0;
    }

    // ---------------------------------------------------------------------------------
    // Status getters
    // ---------------------------------------------------------------------------------

    public CheckersGamePhase gamePhase() { return CheckersGamePhase.values()[status.get(IDX_PHASE)]; }
    @Nullable
    public CheckersResult gameResult() {
        int value = status.get(IDX_RESULT);
        return value == 0 ? null : CheckersResult.values()[value - 1];
    }

    public CheckersSide sideToMove() { return CheckersSide.values()[status.get(IDX_SIDE_TO_MOVE)]; }
    @Nullable
    public CheckersSide viewerSide() {
        int value = status.get(IDX_VIEWER_SIDE);
        return value == 0 ? null : CheckersSide.values()[value - 1];
    }

    public boolean whiteSeated() { return status.get(IDX_WHITE_SEATED) != 0; }
    public boolean blackSeated() { return status.get(IDX_BLACK_SEATED) != 0; }

    @Nullable
    public CheckersSide drawOfferedBy() {
        int value = status.get(IDX_DRAW_OFFERED_BY);
        return value == 0 ? null : CheckersSide.values()[value - 1];
    }

    public boolean midChain() { return status.get(IDX_MID_CHAIN) != 0; }

    /** The origin square of the last applied move, or {@code null} when no move has happened yet. */
    @Nullable
    public Square lastMoveFrom() {
        int value = status.get(IDX_LAST_MOVE_FROM);
        return value == NO_SQUARE ? null : Square.fromIndex(value);
    }

    /** The destination square of the last applied move, or {@code null} when no move has happened yet. */
    @Nullable
    public Square lastMoveTo() {
        int value = status.get(IDX_LAST_MOVE_TO);
        return value == NO_SQUARE ? null : Square.fromIndex(value);
    }

    // ---------------------------------------------------------------------------------
    // Server-authoritative action API
    // ---------------------------------------------------------------------------------

    /** Dispatches a menu-button click for the GUI's resign/draw/join/leave/new-game buttons. */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // The menu without a block entity has no game to act on, so it reports the button as
        // unhandled.
        if (blockEntity == null) return false;
        switch (buttonId) {
            case BUTTON_RESIGN -> blockEntity.handleResignButton(player);
            case BUTTON_DRAW -> blockEntity.handleDrawButton(player);
            case BUTTON_JOIN_WHITE -> blockEntity.handleJoinButton(player, CheckersSide.WHITE);
            case BUTTON_JOIN_BLACK -> blockEntity.handleJoinButton(player, CheckersSide.BLACK);
            case BUTTON_LEAVE -> blockEntity.handleLeaveButton(player);
            case BUTTON_NEW_GAME -> blockEntity.handleNewGameButton(player);
            default -> { return false; }
        }
        // Re-derive this menu's slots so the result of the action is written back at once.
        syncFromGame();
        return true;
    }

    /**
     * Server-side click handler: treats any click on a board slot as a board interaction
     * (shift held is passed along). Other clicks are ignored.
     */
    @Override
    public void clicked(int slotIndex, int button, ContainerInput clickType, Player player) {
        if (blockEntity == null) return;
        // Anything outside the 64 board slots, such as a click outside the window, is dropped.
        // super.clicked is never called, so no vanilla pickup, swap or drag logic runs.
        if (slotIndex < 0 || slotIndex >= 64) return;
        // A shift-click (QUICK_MOVE) is the only click type told apart; every other type counts as
        // a plain interaction.
        blockEntity.handleInteraction(player, Square.fromIndex(slotIndex), clickType == ContainerInput.QUICK_MOVE);
        syncFromGame();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No player inventory to quick-move from; the menu is purely a remote control for the
        // board block entity. Returning EMPTY signals vanilla "no transfer" without side effects.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the position is no longer a Checkers board or the
        // player is out of reach.
        return stillValid(access, player, ModBlocks.CHECKERS_BOARD.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only menus built with a block entity were registered, so only those unregister.
        if (blockEntity != null) blockEntity.unregisterOpenMenu(this);
    }

    /** Always locked — the {@link Container} backing the slots is a scratch buffer the
     *  {@link #syncFromGame()} pass fills from the game state. */
    private static final class CheckersSquareSlot extends Slot {
        CheckersSquareSlot(Container container, Square square, int x, int y) {
            // The container slot is the square index, which is the same index syncFromGame writes
            // to.
            super(container, square.index(), x, y);
        }

        @Override
        public boolean mayPickup(Player player) { return false; }

        @Override
        public boolean mayPlace(ItemStack stack) { return false; }
    }
}
