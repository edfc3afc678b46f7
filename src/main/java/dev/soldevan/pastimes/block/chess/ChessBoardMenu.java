package dev.soldevan.pastimes.block.chess;

import dev.soldevan.pastimes.game.chess.ChessGame;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessMove;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.ChessResult;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.PieceType;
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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Server/client {@link AbstractContainerMenu} for the chess board GUI. Holds a 64-slot
 * {@link SimpleContainer} so vanilla can sync piece positions: piece items are placed into / removed
 * from those slots from the game state of {@link ChessBoardBlockEntity#game()} in
 * {@link #syncFromGame()}. Numeric state the GUI needs (side to move, legal destinations, last move,
 * game phase, etc.) rides in {@link SimpleContainerData} slots.
 *
 * <p>The menu knows its owner player so {@link #syncFromGame()} can report which side the viewer
 * is seated on.
 */
public class ChessBoardMenu extends AbstractContainerMenu {

    /** Side length of a single board square in the menu, in GUI-space pixels (matches the texture). */
    public static final int SQUARE_SIZE = 24;
    /** Padding inside the background texture before the first square begins, in pixels. */
    public static final int BOARD_MARGIN = 16;
    /** Total board image size on screen (8 * SQUARE_SIZE + 2 * BOARD_MARGIN). */
    public static final int BOARD_IMAGE_SIZE = SQUARE_SIZE * 8 + 2 * BOARD_MARGIN;

    /** {@link #clickMenuButton} ids — bound to actions on {@link ChessBoardBlockEntity}. */
    public static final int BUTTON_RESIGN = 0;
    public static final int BUTTON_DRAW = 1;
    public static final int BUTTON_JOIN_WHITE = 2;
    public static final int BUTTON_JOIN_BLACK = 3;
    public static final int BUTTON_LEAVE = 4;
    public static final int BUTTON_NEW_GAME = 5;
    public static final int BUTTON_PROMOTE_QUEEN = 6;
    public static final int BUTTON_PROMOTE_ROOK = 7;
    public static final int BUTTON_PROMOTE_BISHOP = 8;
    public static final int BUTTON_PROMOTE_KNIGHT = 9;

    // Status-data slot indices (filled in syncFromGame below).
    private static final int IDX_PHASE = 0;          // ChessGamePhase ordinal
    private static final int IDX_RESULT = 1;         // ChessResult ordinal + 1, 0 if ongoing
    private static final int IDX_SIDE_TO_MOVE = 2;   // ChessSide ordinal
    private static final int IDX_VIEWER_SIDE = 3;    // ChessSide ordinal + 1, 0 if spectator
    private static final int IDX_WHITE_SEATED = 4;   // 0/1
    private static final int IDX_BLACK_SEATED = 5;   // 0/1
    private static final int IDX_DRAW_OFFERED_BY = 6; // ChessSide ordinal + 1, 0 if none
    private static final int IDX_PENDING_PROMOTION = 7; // 0/1
    private static final int IDX_LAST_MOVE_FROM = 8;  // board index 0..63, NO_SQUARE (64) if none
    private static final int IDX_LAST_MOVE_TO = 9;    // board index 0..63, NO_SQUARE (64) if none

    /** Sentinel for "no last move" in the IDX_LAST_MOVE_* data slots. */
    private static final int NO_SQUARE = 64;

    /** Number of game-status data slots. */
    private static final int STATUS_SIZE = 10;

    private final Container boardContainer;
    private final ContainerLevelAccess access;
    private final Player owner;
    @Nullable
    private final ChessBoardBlockEntity blockEntity;

    /** flag per board-square index: 1 if it's a target of the currently-selected piece, else 0. */
    private final SimpleContainerData legalDestinations = new SimpleContainerData(64);
    /** Compact "phase + result + side-to-move + viewer side + seats + draw + promotion + last-move" state for the HUD. */
    private final SimpleContainerData status = new SimpleContainerData(STATUS_SIZE);

    /** Server-side menu constructor (slots backed by the live BE). */
    public ChessBoardMenu(int containerId, Inventory playerInventory, ChessBoardBlockEntity blockEntity) {
        // The board container is a fresh SimpleContainer, not block-entity storage; its contents
        // exist only as piece items copied in by syncFromGame.
        this(containerId, new SimpleContainer(64), blockEntity,
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()),
                playerInventory.player);
        // Registered before the first sync so the block entity can reach this menu while it is
        // open; removed() undoes this with unregisterOpenMenu.
        blockEntity.registerOpenMenu(this);
        // Fills the slots and data slots before vanilla's first broadcast, so the client's first
        // frame shows the real board.
        syncFromGame();
    }

    /** Client-side constructor; {@code pos} is the board's position. */
    public ChessBoardMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        // With no block entity, every method guarded by a null check does nothing here, and all
        // state arrives through vanilla slot and data sync. Both constructors go through the same
        // private constructor, so slot and data-slot order match on both sides.
        this(containerId, new SimpleContainer(64), null,
                ContainerLevelAccess.create(playerInventory.player.level(), pos),
                playerInventory.player);
    }

    private ChessBoardMenu(int containerId, Container boardContainer, @Nullable ChessBoardBlockEntity blockEntity,
                           ContainerLevelAccess access, Player owner) {
        super(ModMenuTypes.CHESS_BOARD.get(), containerId);
        this.boardContainer = boardContainer;
        this.blockEntity = blockEntity;
        this.access = access;
        this.owner = owner;

        // 64 disabled-but-rendered slots at fixed grid positions on the background image. They never
        // accept items (mayPlace=false) and ignore quick-moves — they exist purely so vanilla ships
        // piece stacks to the client. Click interactions are routed through `clicked()` instead.
        int iconCenteringOffset = (SQUARE_SIZE - 16) / 2;   // 4: a 16x16 item sits in the middle of a 24px square
        // clicked() maps the menu slot number straight to Square.fromIndex, so this rank-outer,
        // file-inner order must yield slots in square-index order.
        for (int rank = 0; rank < 8; rank++) {
            for (int file = 0; file < 8; file++) {
                Square square = new Square(file, rank);
                // Bottom-left of GUI == a1.
                int x = BOARD_MARGIN + file * SQUARE_SIZE + iconCenteringOffset;
                // 7 - rank puts rank 8 at the top. For a1 (file 0, rank 0), x = 16 + 0 + 4 = 20
                // and y = 16 + 7*24 + 4 = 188. For h8, x = 188 and y = 20.
                int y = BOARD_MARGIN + (7 - rank) * SQUARE_SIZE + iconCenteringOffset;
                addSlot(new ChessSquareSlot(boardContainer, square, x, y));
            }
        }

        // The order fixes the synced indices: legalDestinations takes data slots 0..63 and status
        // takes 64..73. Both sides add them in this order, so it must not change on one side only.
        addDataSlots(legalDestinations);
        addDataSlots(status);
    }

    /** The player this menu was opened for. */
    public Player owner() {
        return owner;
    }

    /** Push the BE's current game state into the slots and data slots. */
    public void syncFromGame() {
        // Client menus hold no game; their state only changes through vanilla sync.
        if (blockEntity == null) return;
        ChessGame game = blockEntity.game();
        for (int index = 0; index < 64; index++) {
            Square square = Square.fromIndex(index);
            @Nullable ChessPiece piece = blockEntity.effectivePieceAt(square);
            ItemStack stack = piece == null
                    ? ItemStack.EMPTY
                    : new ItemStack(ModItems.chessPiece(piece.type(), piece.side()).get());
            boardContainer.setItem(index, stack);
        }

        Square selected = game.selectedSquare();
        // With nothing selected the list is empty, so every destination flag below is cleared to
        // 0.
        List<Square> destinations = selected == null ? List.of()
                : game.board().generateLegalMovesFrom(selected).stream().map(ChessMove::to).toList();
        for (int index = 0; index < 64; index++) {
            legalDestinations.set(index, destinations.contains(Square.fromIndex(index)) ? 1 : 0);
        }

        status.set(IDX_PHASE, game.phase().ordinal());
        // Stored as ordinal + 1 so that 0 can mean "no result"; gameResult() subtracts the 1
        // again.
        status.set(IDX_RESULT, game.result() == null ? 0 : game.result().ordinal() + 1);
        status.set(IDX_SIDE_TO_MOVE, game.board().sideToMove().ordinal());
        ChessSide viewerSide = game.sideOf(owner.getUUID());
        status.set(IDX_VIEWER_SIDE, viewerSide == null ? 0 : viewerSide.ordinal() + 1);
        status.set(IDX_WHITE_SEATED, game.whitePlayer() != null ? 1 : 0);
        status.set(IDX_BLACK_SEATED, game.blackPlayer() != null ? 1 : 0);
        status.set(IDX_DRAW_OFFERED_BY, game.drawOfferedBy() == null ? 0 : game.drawOfferedBy().ordinal() + 1);
        status.set(IDX_PENDING_PROMOTION, game.pendingPromotion() != null ? 1 : 0);
        ChessMove lastMove = game.lastMove();
        // NO_SQUARE is one past the last board index, so it can never collide with a real square.
        status.set(IDX_LAST_MOVE_FROM, lastMove == null ? NO_SQUARE : lastMove.from().index());
        status.set(IDX_LAST_MOVE_TO, lastMove == null ? NO_SQUARE : lastMove.to().index());
    }

    /** True iff the given square is a target of the currently-selected piece (server: live game; client: last sync). */
    public boolean isLegalDestination(Square square) {
        return legalDestinations.get(square.index()) != 0;
    }

    /** Current chess phase (synced). */
    public ChessGamePhase gamePhase() {
        // Decodes by ordinal, so ChessGamePhase must have the same constant order on server and
        // client. Before the first sync the slot is 0, which reads as the first constant.
        return ChessGamePhase.values()[status.get(IDX_PHASE)];
    }

    /** Final chess result, or null while the game is still ongoing (synced). */
    @Nullable
    public ChessResult gameResult() {
        int value = status.get(IDX_RESULT);
        // 0 is the "no result" marker; any other value is ordinal + 1.
        return value == 0 ? null : ChessResult.values()[value - 1];
    }

    /** Whose turn it is on the chess board (synced). */
    public ChessSide sideToMove() {
        return ChessSide.values()[status.get(IDX_SIDE_TO_MOVE)];
    }

    /** The viewer's chess side, or null if spectating (synced). */
    @Nullable
    public ChessSide viewerSide() {
        int value = status.get(IDX_VIEWER_SIDE);
        return value == 0 ? null : ChessSide.values()[value - 1];
    }

    /** Is the WHITE seat occupied? Synced. */
    public boolean whiteSeated() { return status.get(IDX_WHITE_SEATED) != 0; }

    /** Is the BLACK seat occupied? Synced. */
    public boolean blackSeated() { return status.get(IDX_BLACK_SEATED) != 0; }

    /** Side that offered a draw, or null if no draw is currently on the table. Synced. */
    @Nullable
    public ChessSide drawOfferedBy() {
        int value = status.get(IDX_DRAW_OFFERED_BY);
        return value == 0 ? null : ChessSide.values()[value - 1];
    }

    /** True when a pawn promotion is awaiting a piece choice (synced). */
    public boolean pendingPromotion() {
        return status.get(IDX_PENDING_PROMOTION) != 0;
    }

    /** Origin square of the last move made on the board, or null if no moves have been played. Synced. */
    @Nullable
    public Square lastMoveFrom() {
        int value = status.get(IDX_LAST_MOVE_FROM);
        return value == NO_SQUARE ? null : Square.fromIndex(value);
    }

    /** Destination square of the last move made on the board, or null if no moves have been played. Synced. */
    @Nullable
    public Square lastMoveTo() {
        int value = status.get(IDX_LAST_MOVE_TO);
        return value == NO_SQUARE ? null : Square.fromIndex(value);
    }

    /**
     * Side buttons on the screen route here so the BE remains the authority. The menu state is
     * resynced from the game after a handled click.
     */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // On the client there is no block entity, so buttons are not handled there.
        if (blockEntity == null) return false;
        switch (buttonId) {
            case BUTTON_RESIGN -> blockEntity.handleResignButton(player);
            case BUTTON_DRAW -> blockEntity.handleDrawButton(player);
            case BUTTON_JOIN_WHITE -> blockEntity.handleJoinButton(player, ChessSide.WHITE);
            case BUTTON_JOIN_BLACK -> blockEntity.handleJoinButton(player, ChessSide.BLACK);
            case BUTTON_LEAVE -> blockEntity.handleLeaveButton(player);
            case BUTTON_NEW_GAME -> blockEntity.handleNewGameButton(player);
            case BUTTON_PROMOTE_QUEEN -> blockEntity.handlePromotionButton(player, PieceType.QUEEN);
            case BUTTON_PROMOTE_ROOK -> blockEntity.handlePromotionButton(player, PieceType.ROOK);
            case BUTTON_PROMOTE_BISHOP -> blockEntity.handlePromotionButton(player, PieceType.BISHOP);
            case BUTTON_PROMOTE_KNIGHT -> blockEntity.handlePromotionButton(player, PieceType.KNIGHT);
            // Unknown ids return false without resyncing.
            default -> { return false; }
        }
        // Resync only after a recognized button, so a handled action shows up in this viewer's
        // data slots immediately.
        syncFromGame();
        return true;
    }

    @Override
    public void clicked(int slotIndex, int buttonNum, ContainerInput containerInput, Player player) {
        // Only the 64 board slots respond to clicks; all other clicks are ignored.
        if (blockEntity == null || slotIndex < 0 || slotIndex >= 64) {
            return;
        }
        Square square = Square.fromIndex(slotIndex);
        // Shift-clicks (QUICK_MOVE) are passed to the block entity as a flag rather than handled
        // as an item transfer.
        blockEntity.handleInteraction(player, square, containerInput == ContainerInput.QUICK_MOVE);
        // Resyncs so this viewer's slots reflect the move in the same tick.
        syncFromGame();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Always returns EMPTY, so shift-click transfers never move items in or out of this menu.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the position is no longer a chess board or the player
        // is out of reach.
        return AbstractContainerMenu.stillValid(access, player, ModBlocks.CHESS_BOARD.get());
    }

    @Override
    public void removed(Player player) {
        // Unregisters after vanilla cleanup so the block entity stops holding a closed menu.
        super.removed(player);
        if (blockEntity != null) {
            blockEntity.unregisterOpenMenu(this);
        }
    }

    /** Chess-board slot. Never accepts items ({@link #mayPlace} false) — they're synced piece stacks or empty. */
    private static final class ChessSquareSlot extends Slot {
        ChessSquareSlot(Container container, Square square, int x, int y) {
            // Container slot number equals square.index(), matching the index syncFromGame writes
            // with setItem.
            super(container, square.index(), x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Pieces are display-only; moves go through clicked() and the block entity, never
            // through item pickup.
            return false;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
