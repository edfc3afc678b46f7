/*
 * Server-side owner of one checkers game on a board block. Block clicks are routed by game phase,
 * and menu buttons call straight into the CheckersGame. After a change the code syncs open menus
 * and pushes a block update to clients, shows particles, and sends gold title messages to players
 * who have no menu open. Two pieces of state are shared by every path: the game and the list of
 * open menus. The board is registered in CheckersBoardRegistry when it loads on the server and
 * unregistered before removal, and the game is persisted as NBT under "Game".
 */
package dev.soldevan.pastimes.block.checkers;

import dev.soldevan.pastimes.game.checkers.CheckersGame;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersMove;
import dev.soldevan.pastimes.game.checkers.CheckersPiece;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.checkers.CheckersSquareClickResult;
import dev.soldevan.pastimes.game.chess.Square;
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

public class CheckersBoardBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * This is the single game for this block, and all paths mutate it. Because getUpdateTag reuses
     * the saved data, the same state that is written to disk also reaches clients.
     */
    private final CheckersGame game = new CheckersGame();
    /** Menus currently open on this board; they are synced on changes and suppress title messages. */
    private final List<CheckersBoardMenu> openMenus = new ArrayList<>();

    public CheckersBoardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHECKERS_BOARD.get(), pos, state);
    }

    public CheckersGame game() {
        return game;
    }

    /**
     * Re-sync the piece display and close out a finished game, for changes that arrive
     * outside {@link #handleInteraction}.
     */
    public void syncAfterExternalChange(ServerLevel level) {
        // Menus and clients are updated first, then the finished result is announced, then the
        // entity is marked dirty so the new state is saved.
        refreshPieceDisplay(level);
        announceIfFinished(level);
        setChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server copy joins the registry and pushes a display refresh; on the client this
        // does nothing extra.
        if (level instanceof ServerLevel serverLevel) {
            CheckersBoardRegistry.register(serverLevel, worldPosition);
            refreshPieceDisplay(serverLevel);
        }
    }

    /** Unregisters the board when the block is removed. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // This uses the given pos, not worldPosition, and only acts on the server.
        if (level instanceof ServerLevel serverLevel) {
            CheckersBoardRegistry.unregister(serverLevel, pos);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.pastimes.checkers_board");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this block entity directly, which lets it register itself in openMenus
        // and read the game.
        return new CheckersBoardMenu(containerId, playerInventory, this);
    }

    void registerOpenMenu(CheckersBoardMenu menu) {
        openMenus.add(menu);
    }

    void unregisterOpenMenu(CheckersBoardMenu menu) {
        openMenus.remove(menu);
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        // Only the block position is written, so the client-side menu can locate this board.
        buffer.writeBlockPos(worldPosition);
    }

    /**
     * Interaction is routed by phase and only takes effect on the server. While ADJOURNED, a click
     * just tells the player the game is adjourned.
     */
    public void handleInteraction(Player player, Square square, boolean sneaking) {
        if (level instanceof ServerLevel serverLevel) {
            switch (game.phase()) {
                case WAITING_FOR_PLAYERS -> handleWaitingClick(serverLevel, player, square, sneaking);
                case IN_PROGRESS -> handleInProgressClick(serverLevel, player, square, sneaking);
                case ADJOURNED -> message(player, "pastimes.checkers.adjourned_info");
                case FINISHED -> handleFinishedClick(serverLevel, player, sneaking);
            }
        }
    }

    /**
     * Normal clicks only send a reminder. A sneak click picks a seat by board half: ranks 0-3 seat
     * WHITE and ranks 4-7 seat BLACK. For example, a sneak click on rank 2 by an unseated player
     * tries to join WHITE.
     */
    private void handleWaitingClick(ServerLevel level, Player player, Square square, boolean sneaking) {
        if (!sneaking) {
            message(player, "pastimes.checkers.waiting_for_players");
            return;
        }
        UUID id = player.getUUID();
        CheckersSide seated = game.sideOf(id);
        CheckersSide half = square.rank() < 4 ? CheckersSide.WHITE : CheckersSide.BLACK;
        // Sneak-clicking your own half again gives up the seat, and sneak-clicking the other half
        // while seated is refused.
        if (seated == half) {
            game.leave(id);
            message(player, "pastimes.checkers.left_seat");
        } else if (seated != null) {
            message(player, "pastimes.checkers.already_seated");
        } else if (game.join(id, half)) {
            message(player, half == CheckersSide.WHITE ? "pastimes.checkers.joined_white" : "pastimes.checkers.joined_black");
        } else {
            message(player, "pastimes.checkers.seat_taken");
        }
        // The refresh and dirty mark happen whatever the outcome, including a refused or taken
        // seat.
        refreshPieceDisplay(level);
        setChanged();
    }

    public void handleJoinButton(Player player, CheckersSide side) {
        // Players who already hold a seat are ignored, so a button cannot move someone between
        // sides.
        if (!(level instanceof ServerLevel serverLevel) || game.sideOf(player.getUUID()) != null) {
            return;
        }
        if (game.join(player.getUUID(), side)) {
            message(player, side == CheckersSide.WHITE ? "pastimes.checkers.joined_white" : "pastimes.checkers.joined_black");
            refreshPieceDisplay(serverLevel);
        }
        setChanged();
    }

    public void handleLeaveButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // A leave that the game rejects changes nothing and sends no message. An accepted leave
        // can finish the game, so the result is announced.
        if (game.leave(player.getUUID())) {
            message(player, "pastimes.checkers.left_seat");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        }
    }

    public void handleNewGameButton(Player player) {
        // A new game can only be started from the FINISHED phase; in every other phase the button
        // does nothing.
        if (!(level instanceof ServerLevel serverLevel) || game.phase() != CheckersGamePhase.FINISHED) {
            return;
        }
        game.startNewGame();
        refreshPieceDisplay(serverLevel);
        message(player, "pastimes.checkers.new_game_started");
        setChanged();
    }

    private void handleInProgressClick(ServerLevel level, Player player, Square square, boolean sneaking) {
        CheckersSide clickerSide = game.sideOf(player.getUUID());
        // A sneak click by a seated player on their own starting back rank acts as a button: file
        // 0 resigns and file 7 offers or accepts a draw. Every other click is passed to the game
        // as a normal square click.
        if (sneaking && clickerSide != null && square.rank() == clickerSide.startingBackRank()) {
            if (square.file() == 0) {
                handleResignButton(player);
                return;
            }
            if (square.file() == 7) {
                handleDrawButton(player);
                return;
            }
        }
        CheckersSquareClickResult result = game.handleSquareClick(player.getUUID(), square);
        // SELECTED only shows the legal landings. CONTINUE_CAPTURE redraws the board and then
        // shows the next landings. MOVED redraws, marks the last move and checks for the end of
        // the game. Any other result stays silent apart from NOT_YOUR_TURN.
        switch (result.type()) {
            case SELECTED -> highlightDestinations(level, result.legalDestinations());
            case CONTINUE_CAPTURE -> {
                refreshPieceDisplay(level);
                highlightDestinations(level, result.legalDestinations());
            }
            case MOVED -> {
                refreshPieceDisplay(level);
                highlightLastMove(level);
                announceIfFinished(level);
            }
            case NOT_YOUR_TURN -> message(player, "pastimes.checkers.not_your_turn");
            default -> { }
        }
        setChanged();
    }

    /**
     * Plays a whole turn for a non-player participant by clicking the turn's squares
     * in order (select, then each landing). Returns whether the sequence was accepted.
     */
    public boolean applyNonPlayerTurn(UUID participantId, List<CheckersMove> turn) {
        // An empty turn or a client-side call is rejected straight away.
        if (!(level instanceof ServerLevel serverLevel) || turn.isEmpty()) {
            return false;
        }
        // Only the first move's origin is clicked as a selection; later steps are reached by
        // clicking landings alone. For a double jump A to B then B to C, the clicks are A, B and
        // C.
        CheckersSquareClickResult select = game.handleSquareClick(participantId, turn.get(0).from());
        if (select.type() != CheckersSquareClickResult.Type.SELECTED) {
            return false;
        }
        for (CheckersMove move : turn) {
            CheckersSquareClickResult result = game.handleSquareClick(participantId, move.to());
            // The method returns false at the first landing the game does not accept. The refresh,
            // particles and announcement below run only when every landing is accepted.
            if (result.type() != CheckersSquareClickResult.Type.MOVED
                    && result.type() != CheckersSquareClickResult.Type.CONTINUE_CAPTURE) {
                return false;
            }
        }
        refreshPieceDisplay(serverLevel);
        highlightLastMove(serverLevel);
        announceIfFinished(serverLevel);
        setChanged();
        return true;
    }

    public void handleResignButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // A resign the game refuses changes nothing; an accepted one ends the game, so the result
        // is announced.
        if (game.resign(player.getUUID())) {
            message(player, "pastimes.checkers.resigned");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        }
    }

    public void handleDrawButton(Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (game.offerOrAcceptDraw(player.getUUID())) {
            // The phase after the call picks the message: FINISHED means this click accepted a
            // pending offer, and any other phase means an offer was made.
            message(player, game.phase() == CheckersGamePhase.FINISHED ? "pastimes.checkers.draw_accepted" : "pastimes.checkers.draw_offered");
            refreshPieceDisplay(serverLevel);
            announceIfFinished(serverLevel);
            setChanged();
        }
    }

    private void handleFinishedClick(ServerLevel level, Player player, boolean sneaking) {
        // A sneak click after the game ends starts a new game. A normal click repeats the result,
        // using the result constant's name in lower case as the last part of the translation key.
        if (sneaking) {
            game.startNewGame();
            refreshPieceDisplay(level);
            message(player, "pastimes.checkers.new_game_started");
        } else if (game.result() != null) {
            message(player, "pastimes.checkers.result." + game.result().name().toLowerCase(Locale.ROOT));
        }
        setChanged();
    }

    /** Shows the final result as a title to nearby players without the menu open, once the game is finished. */
    private void announceIfFinished(ServerLevel level) {
        // Nothing is sent unless the game is FINISHED with a recorded result.
        if (game.phase() != CheckersGamePhase.FINISHED || game.result() == null) {
            return;
        }
        Component text = Component.translatable("pastimes.checkers.result." + game.result().name().toLowerCase(Locale.ROOT));
        // The box is the block's own cell grown by 32 blocks in every direction, so only players
        // within that range get the title.
        AABB nearby = new AABB(worldPosition).inflate(32.0);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, nearby)) {
            // Players viewing the menu are skipped.
            if (!hasMenuOpen(p)) {
                sendTitle(p, text);
            }
        }
    }

    private boolean hasMenuOpen(Player player) {
        // Matching is by object identity with each open menu's owner.
        return openMenus.stream().anyMatch(menu -> menu.owner() == player);
    }

    private void message(Player player, String key) {
        // Messages are dropped for players who have the menu open. Only server players can receive
        // titles, so any other Player gets nothing.
        if (hasMenuOpen(player)) {
            return;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            sendTitle(serverPlayer, Component.translatable(key));
        }
    }

    private void sendTitle(ServerPlayer player, Component text) {
        // The text is copied before styling so the caller's component is not restyled gold.
        Component gold = text.copy().withStyle(ChatFormatting.GOLD);
        player.connection.send(new ClientboundSetTitleTextPacket(gold));
    }

    private Vec3 squareCenter(Square square) {
        Direction facing = getBlockState().getValue(CheckersBoardBlock.FACING);
        Vec3 local = CheckersBoardBlock.squareLocalOffset(facing, square);
        // The world-space point sits 0.02 above the square's surface point from the board
        // geometry.
        return new Vec3(worldPosition.getX() + local.x(), worldPosition.getY() + local.y() + 0.02, worldPosition.getZ() + local.z());
    }

    private void refreshPieceDisplay(ServerLevel level) {
        // Open menus are synced first. The block update then makes the server send getUpdatePacket
        // to watching clients, who redraw the pieces from the new game data.
        openMenus.forEach(CheckersBoardMenu::syncFromGame);
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
    }

    /** Piece currently on the given square, or null. */
    @Nullable
    public CheckersPiece effectivePieceAt(Square square) {
        // This reads straight from the game board and returns null for an empty square.
        return game.board().pieceAt(square);
    }

    private void highlightDestinations(ServerLevel level, List<Square> destinations) {
        for (Square square : destinations) {
            Vec3 pos = squareCenter(square);
            // Each destination square gets two happy-villager particles with a tight spread of
            // 0.02.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.x(), pos.y(), pos.z(), 2, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * This dust option holds the RGB colour 0x3399ff at scale 1.2, and is used only to mark the
     * last move.
     */
    private static final DustParticleOptions LAST_MOVE_COLOR =
            new DustParticleOptions(0x3399ff, 1.2f);

    private void highlightLastMove(ServerLevel level) {
        CheckersMove move = game.lastMove();
        // There is nothing to mark until a move has been recorded.
        if (move == null) {
            return;
        }
        // Only the from and to squares of the game's last move are marked, with three dust
        // particles each.
        for (Square square : List.of(move.from(), move.to())) {
            Vec3 pos = squareCenter(square);
            level.sendParticles(LAST_MOVE_COLOR, pos.x(), pos.y(), pos.z(), 3, 0.03, 0.03, 0.03, 0.0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The whole game state goes under the "Game" key as a compound tag.
        output.store("Game", CompoundTag.CODEC, game.save());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // When "Game" is absent, the game keeps its current state.
        input.read("Game", CompoundTag.CODEC).ifPresent(game::load);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data, game included, is sent so clients can render the board.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the same game data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
