/*
 * Runs one chess game per board block on the server and turns world clicks and menu buttons into
 * calls on that game. handleInteraction routes a click to a pending promotion first and otherwise
 * by game phase, and the public handle*Button methods serve the menu. After an accepted change,
 * the code refreshes the display, may draw particles, announces any result and marks the block
 * dirty. refreshPieceDisplay syncs the open menus and triggers a block update, which sends the
 * full saved game to clients. The game and the open-menu list are shared by all handlers, and a
 * message is suppressed for any player whose menu is open. The board registers its position with
 * ChessBoardRegistry on load and unregisters it before removal.
 */
package dev.soldevan.pastimes.block.chess;

import dev.soldevan.pastimes.game.chess.ChessGame;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessMove;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.PieceType;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.game.chess.SquareClickResult;
import dev.soldevan.pastimes.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ChessBoardBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The only game state of this board: it is stored under the "Game" key and, through
     * getUpdateTag, is also what clients receive.
     */
    private final ChessGame game = new ChessGame();
    /**
     * Menus currently viewing this board, changed only through registerOpenMenu and
     * unregisterOpenMenu; each refresh syncs them, and their owners get no title messages.
     */
    private final List<ChessBoardMenu> openMenus = new ArrayList<>();

    public ChessBoardBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.CHESS_BOARD.get(), pos, blockState);
    }

    public ChessGame game() {
        return game;
    }

    /**
     * For game changes made outside these handlers: clients are refreshed before any result is
     * announced, then the block is marked dirty so the change is saved.
     */
    public void syncAfterExternalChange(ServerLevel level) {
        refreshPieceDisplay(level);
        announceIfFinished(level);
        setChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration and the first display push happen only on the server side; on the client
        // this does nothing beyond the base class.
        if (level instanceof ServerLevel serverLevel) {
            ChessBoardRegistry.register(serverLevel, worldPosition);
            refreshPieceDisplay(serverLevel);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Uses the position passed in, which is the same key that onLoad registered.
        if (level instanceof ServerLevel serverLevel) {
            ChessBoardRegistry.unregister(serverLevel, pos);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.pastimes.chess_board");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ChessBoardMenu(containerId, playerInventory, this);
    }

    void registerOpenMenu(ChessBoardMenu menu) {
        openMenus.add(menu);
    }

    void unregisterOpenMenu(ChessBoardMenu menu) {
        openMenus.remove(menu);
    }

    /**
     * The client-side menu receives only the block position from this buffer, nothing of the game
     * state.
     */
    public void writeClientSideData(AbstractContainerMenu openMenu, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
    }

    public void handleInteraction(Player player, Square square, boolean sneaking) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // A pending promotion is checked before the phase, so while one waits any clicked square
        // goes to promotion handling and the square itself is ignored.
        if (game.pendingPromotion() != null) {
            handlePendingPromotionClick(serverLevel, player, sneaking);
            return;
        }
        switch (game.phase()) {
            case WAITING_FOR_PLAYERS -> handleWaitingClick(serverLevel, player, square, sneaking);
            case IN_PROGRESS -> handleInProgressClick(serverLevel, player, square, sneaking);
            case ADJOURNED -> handleAdjournedClick(player);
            case FINISHED -> handleFinishedClick(serverLevel, player, sneaking);
        }
    }

    private void handleAdjournedClick(Player player) {
        message(player, "pastimes.chess.adjourned_info");
    }

    private void handlePendingPromotionClick(ServerLevel level, Player player, boolean sneaking) {
        // The mover is whoever holds the seat of the side to move; an empty seat or a different
        // player is refused. Sneaking cycles the choice and a plain click confirms it, and only a
        // confirm can finish a move, so highlighting and announcing follow only that branch.
        UUID moverId = game.board().sideToMove() == ChessSide.WHITE ? game.whitePlayer() : game.blackPlayer();
        if (moverId == null || !moverId.equals(player.getUUID())) {
            message(player, "pastimes.chess.promotion_not_yours");
            return;
        }
        if (sneaking) {
            game.cyclePendingPromotion();
            message(player, "pastimes.chess.promotion_cycled");
        } else {
            game.confirmPendingPromotion();
            message(player, "pastimes.chess.promotion_confirmed");
            highlightLastMove(level);
            announceIfFinished(level);
        }
        refreshPieceDisplay(level);
        setChanged();
    }

    private void handleWaitingClick(ServerLevel level, Player player, Square square, boolean sneaking) {
        // Before a game starts, only sneak-clicks change seats; a plain click just explains that
        // the board is waiting.
        if (!sneaking) {
            message(player, "pastimes.chess.waiting_for_players");
            return;
        }
        UUID playerId = player.getUUID();
        ChessSide currentSide = game.sideOf(playerId);
        // The board half picks the seat: ranks 0 to 3 mean white and ranks 4 to 7 mean black, so a
        // sneak-click on rank 2 targets WHITE and one on rank 5 targets BLACK.
        ChessSide targetSide = square.rank() < 4 ? ChessSide.WHITE : ChessSide.BLACK;
        // Sneak-clicking your own half leaves that seat, a seated player clicking the other half
        // is refused, and a failed join falls back to taking over a villager's seat.
        if (currentSide == targetSide) {
            game.leave(playerId);
            message(player, "pastimes.chess.left_seat");
        } else if (currentSide != null) {
            message(player, "pastimes.chess.already_seated");
        } else if (!game.join(playerId, targetSide)) {
            if (!tryTakeOverVillagerSeat(level, player, targetSide)) {
                message(player, "pastimes.chess.seat_taken");
            }
        } else {
            message(player, targetSide == ChessSide.WHITE ? "pastimes.chess.joined_white" : "pastimes.chess.joined_black");
        }
        refreshPieceDisplay(level);
        setChanged();
    }

    private boolean tryTakeOverVillagerSeat(ServerLevel level, Player player, ChessSide side) {
        // A takeover succeeds only if the seat holds another UUID that resolves in this level to a
        // Villager, and forceReplace accepts the swap. The board is then reset with both seats
        // kept, so the newcomer starts a fresh game rather than inheriting the villager's
        // position.
        UUID occupant = side == ChessSide.WHITE ? game.whitePlayer() : game.blackPlayer();
        if (occupant == null || occupant.equals(player.getUUID())) {
            return false;
        }
        if (!(level.getEntity(occupant) instanceof Villager)) {
            return false;
        }
        if (!game.forceReplace(occupant, player.getUUID())) {
            return false;
        }
        game.resetBoardKeepingSeats();
        message(player, "pastimes.chess.took_over_seat");
        refreshPieceDisplay(level);
        return true;
    }

    public void handleResignButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // If a seated player's resignation is refused, no message is sent; only non-participants
        // are told why nothing happened.
        if (game.resign(player.getUUID())) {
            message(player, "pastimes.chess.resigned");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        } else if (game.sideOf(player.getUUID()) == null) {
            message(player, "pastimes.chess.not_participant");
        }
    }

    public void handleDrawButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // One call both offers and accepts a draw; the phase after the call tells which happened,
        // since only an accepted draw finishes the game.
        if (game.offerOrAcceptDraw(player.getUUID())) {
            message(player, game.phase() == ChessGamePhase.FINISHED ? "pastimes.chess.draw_accepted" : "pastimes.chess.draw_offered");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        } else if (game.sideOf(player.getUUID()) == null) {
            message(player, "pastimes.chess.not_participant");
        }
    }

    public void handleJoinButton(Player player, ChessSide side) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Seated players are ignored here. If the join fails, a villager takeover is tried with no
        // message when that also fails, unlike the sneak-click path. setChanged runs even when
        // nothing changed.
        if (game.sideOf(player.getUUID()) == null) {
            if (game.join(player.getUUID(), side)) {
                message(player, side == ChessSide.WHITE ? "pastimes.chess.joined_white" : "pastimes.chess.joined_black");
                refreshPieceDisplay(serverLevel);
            } else {
                tryTakeOverVillagerSeat(serverLevel, player, side);
            }
            setChanged();
        }
    }

    public void handleLeaveButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (game.leave(player.getUUID())) {
            message(player, "pastimes.chess.left_seat");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        }
    }

    public void handleNewGameButton(Player player) {
        // A new game can start from this button only after the current one has finished.
        if (!(level instanceof ServerLevel serverLevel) || game.phase() != ChessGamePhase.FINISHED) {
            return;
        }
        game.startNewGame();
        refreshPieceDisplay(serverLevel);
        message(player, "pastimes.chess.new_game_started");
        setChanged();
    }

    public void handlePromotionButton(Player player, PieceType choice) {
        if (!(level instanceof ServerLevel serverLevel) || game.pendingPromotion() == null) {
            return;
        }
        // The button sets the choice and confirms it in a single step, where world clicks need
        // separate cycle and confirm clicks. A click from anyone but the mover is dropped without
        // a message.
        UUID moverId = game.board().sideToMove() == ChessSide.WHITE ? game.whitePlayer() : game.blackPlayer();
        if (moverId == null || !moverId.equals(player.getUUID())) {
            return;
        }
        game.setPendingPromotionChoice(choice);
        game.confirmPendingPromotion();
        refreshPieceDisplay(serverLevel);
        highlightLastMove(serverLevel);
        announceIfFinished(serverLevel);
        setChanged();
    }

    private void handleInProgressClick(ServerLevel level, Player player, Square square, boolean sneaking) {
        ChessSide clickerSide = game.sideOf(player.getUUID());
        if (sneaking && clickerSide != null && square.rank() == clickerSide.backRank()) {
            if (square.file() == 0) {
                // Sneak-clicking the corners of your own back rank resigns (file 0)
                // or offers / accepts a draw (file 7).
                handleResignButton(player);
                return;
            }
            if (square.file() == 7) {
                handleDrawButton(player);
                return;
            }
        }
        // An unseated player sneak-clicking a half may take a villager's seat there; if that
        // fails, the click falls through to an ordinary square click.
        if (sneaking && clickerSide == null) {
            ChessSide targetSide = square.rank() < 4 ? ChessSide.WHITE : ChessSide.BLACK;
            if (tryTakeOverVillagerSeat(level, player, targetSide)) {
                setChanged();
                return;
            }
        }
        // The game decides what the click means: selecting a piece shows green particles on its
        // legal destinations, a finished move refreshes, highlights and may announce, and a
        // promotion start only refreshes and hints, since the move is not applied until confirmed.
        SquareClickResult result = game.handleSquareClick(player.getUUID(), square);
        switch (result.type()) {
            case SELECTED -> highlightDestinations(level, result.legalDestinations());
            case MOVED -> {
                refreshPieceDisplay(level);
                highlightLastMove(level);
                announceIfFinished(level);
            }
            case PROMOTION_STARTED -> {
                refreshPieceDisplay(level);
                message(player, "pastimes.chess.promotion_hint");
            }
            case NOT_YOUR_TURN -> message(player, "pastimes.chess.not_your_turn");
            default -> {
            }
        }
        setChanged();
    }

    /** Applies a move for a non-player participant; returns {@code false} if the game did not accept it. */
    public boolean applyNonPlayerMove(UUID participantId, ChessMove move) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Replays the move as two clicks by the participant: the origin must come back SELECTED,
        // then the destination must move or start a promotion. Because the participant cannot pick
        // a piece, a promotion is confirmed with whatever choice the game currently holds.
        SquareClickResult select = game.handleSquareClick(participantId, move.from());
        if (select.type() != SquareClickResult.Type.SELECTED) {
            return false;
        }
        SquareClickResult result = game.handleSquareClick(participantId, move.to());
        if (result.type() == SquareClickResult.Type.PROMOTION_STARTED) {
            game.confirmPendingPromotion();
        } else if (result.type() != SquareClickResult.Type.MOVED) {
            return false;
        }
        refreshPieceDisplay(serverLevel);
        highlightLastMove(serverLevel);
        announceIfFinished(serverLevel);
        setChanged();
        return true;
    }

    private void handleFinishedClick(ServerLevel level, Player player, boolean sneaking) {
        // Sneaking restarts the finished game; a plain click shows the result title again.
        if (sneaking) {
            game.startNewGame();
            refreshPieceDisplay(level);
            message(player, "pastimes.chess.new_game_started");
        } else if (game.result() != null) {
            message(player, "pastimes.chess.result." + game.result().name().toLowerCase(Locale.ROOT));
        }
        setChanged();
    }

    private void announceIfFinished(ServerLevel level) {
        // Nothing is announced unless the game is finished with a recorded result.
        if (game.phase() != ChessGamePhase.FINISHED || game.result() == null) {
            return;
        }
        // The key comes from the result's enum name in lower case, so a constant named FOO_BAR
        // would give "pastimes.chess.result.foo_bar".
        Component text = Component.translatable("pastimes.chess.result." + game.result().name().toLowerCase(Locale.ROOT));
        // The block's unit box grown by 32 on every side reaches players within a 65-block cube
        // centred on the board; players with this board's menu open are skipped because the menu
        // already shows the state.
        AABB nearby = new AABB(worldPosition).inflate(32.0);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, nearby)) {
            if (!hasMenuOpen(p)) {
                sendTitle(p, text);
            }
        }
    }

    private boolean hasMenuOpen(Player player) {
        // Matches by identity against each menu's owner, so only the exact player object counts as
        // having the menu open.
        return openMenus.stream().anyMatch(m -> m.owner() == player);
    }

    private void message(Player player, String translationKey) {
        // Messages go out as title text, but not to a player viewing the menu, and only to
        // ServerPlayer instances, since only they have a connection.
        if (hasMenuOpen(player)) {
            return;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            sendTitle(serverPlayer, Component.translatable(translationKey));
        }
    }

    private void sendTitle(ServerPlayer player, Component text) {
        // The component is copied before being coloured gold, so the caller's component keeps its
        // own style.
        Component gold = text.copy().withStyle(ChatFormatting.GOLD);
        player.connection.send(new ClientboundSetTitleTextPacket(gold));
    }

    private Vec3 squareCenter(Square square) {
        Direction facing = getBlockState().getValue(ChessBoardBlock.FACING);
        // The offset comes from ChessBoardBlock for the block's facing; adding 0.02 to the height
        // puts particles just above the board surface.
        Vec3 local = ChessBoardBlock.squareLocalOffset(facing, square);
        return new Vec3(worldPosition.getX() + local.x(), worldPosition.getY() + local.y() + 0.02, worldPosition.getZ() + local.z());
    }

    private void refreshPieceDisplay(ServerLevel level) {
        // Open menus are synced first. Then a block update with identical old and new states makes
        // clients request getUpdatePacket and redraw the pieces.
        openMenus.forEach(ChessBoardMenu::syncFromGame);
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
    }

    /**
     * The piece that should be drawn at {@code square} right now, accounting for an
     * in-progress promotion: the target square shows the currently chosen promotion
     * piece and the origin square is shown empty.
     */
    public @Nullable ChessPiece effectivePieceAt(Square square) {
        ChessGame.PendingPromotion pending = game.pendingPromotion();
        if (pending != null) {
            if (square.equals(pending.move().to())) {
                return game.pendingPromotionDisplayPiece();
            }
            if (square.equals(pending.move().from())) {
                return null;
            }
        }
        return game.board().pieceAt(square);
    }

    private void highlightDestinations(ServerLevel level, List<Square> destinations) {
        for (Square square : destinations) {
            Vec3 pos = squareCenter(square);
            // Two green particles with a tiny spread mark each legal destination of the selected
            // piece.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.x(), pos.y(), pos.z(), 2, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Packed RGB dust colour at scale 1.2, used for both squares of the last move.
     */
    private static final DustParticleOptions LAST_MOVE_COLOR =
            new DustParticleOptions(0x3399FF, 1.2f);

    private void highlightLastMove(ServerLevel level) {
        ChessMove move = game.lastMove();
        // Before any move has been made there is nothing to highlight.
        if (move == null) {
            return;
        }
        for (Square square : List.of(move.from(), move.to())) {
            Vec3 pos = squareCenter(square);
            // Blue dust, distinct from the green particles used for selection.
            level.sendParticles(LAST_MOVE_COLOR, pos.x(), pos.y(), pos.z(), 3, 0.03, 0.03, 0.03, 0.0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The whole game goes into one compound under "Game"; loadAdditional reads the same key.
        output.store("Game", CompoundTag.CODEC, game.save());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // If the key is absent, the game keeps the state it was constructed with.
        input.read("Game", CompoundTag.CODEC).ifPresent(game::load);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data without metadata, so they get the whole game, seats
        // included, rather than a partial view.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so block updates carry the same full game data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
