/*
 * Holds one chess session's state around a ChessBoard: the two seated player UUIDs, the phase, the
 * result, the click selection, a standing draw offer, a pending promotion, the last move and a
 * notation history. Seats fill through join, which moves the phase to IN_PROGRESS once both are
 * taken. Moves then enter only through handleSquareClick and, for promotions, through the
 * pending-promotion methods; both paths end in finalizeMoveEffects, which records the move and may
 * finish the game. Resignation, draw agreement, interruption and adjournment change phase and
 * result directly, and save and load mirror each other over a CompoundTag with fixed keys.
 */
package dev.soldevan.pastimes.game.chess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Pure, world-free game state for one chess session: the board plus the
 * lifecycle scaffolding around it (players, draw offers, pending promotion,
 * result, persistence). Produces moves through {@link #handleSquareClick} and
 * the promotion-selection methods; everything else is player-driven controls.
 */
public final class ChessGame {
    /**
     * A promotion move held back until the player confirms it; currentChoice starts as QUEEN in
     * executeMove, and the choice and cycle methods replace the whole record rather than editing
     * it.
     */
    public record PendingPromotion(ChessMove move, PieceType currentChoice) {
    }

    /**
     * Created once and reset in place by setupStandardPosition; board() returns this same
     * instance.
     */
    private final ChessBoard board = new ChessBoard();

    /**
     * Starts waiting; join and resetBoardKeepingSeats move it to IN_PROGRESS only once both seats
     * are filled.
     */
    private ChessGamePhase phase = ChessGamePhase.WAITING_FOR_PLAYERS;
    /**
     * Null while the game runs; set in the same step that moves the phase to FINISHED, and cleared
     * when a board reset starts another game.
     */
    @Nullable
    private ChessResult result;
    @Nullable
    private UUID whitePlayer;
    @Nullable
    private UUID blackPlayer;
    /**
     * Square of the piece picked by the first click; cleared on deselect, before a move executes,
     * and by resign, abandonAsDraw and adjourn.
     */
    @Nullable
    private Square selectedSquare;
    /**
     * Side with a standing draw offer; the other side's offerOrAcceptDraw call accepts it, and any
     * played move withdraws it.
     */
    @Nullable
    private ChessSide drawOfferedBy;
    /**
     * Non-null while a promotion waits for its piece choice; the board is unchanged until
     * confirmPendingPromotion, and handleSquareClick rejects every click meanwhile.
     */
    @Nullable
    private PendingPromotion pendingPromotion;
    @Nullable
    private ChessMove lastMove;
    /**
     * Appended once per applied move by finalizeMoveEffects and cleared by both reset methods and
     * load.
     */
    private final List<String> moveHistory = new ArrayList<>();

    public ChessBoard board() {
        return this.board;
    }

    public ChessGamePhase phase() {
        return this.phase;
    }

    @Nullable
    public ChessResult result() {
        return this.result;
    }

    @Nullable
    public UUID whitePlayer() {
        return this.whitePlayer;
    }

    @Nullable
    public UUID blackPlayer() {
        return this.blackPlayer;
    }

    @Nullable
    public Square selectedSquare() {
        return this.selectedSquare;
    }

    @Nullable
    public ChessSide drawOfferedBy() {
        return this.drawOfferedBy;
    }

    @Nullable
    public PendingPromotion pendingPromotion() {
        return this.pendingPromotion;
    }

    /** Most recently played move, or null before the first move. */
    @Nullable
    public ChessMove lastMove() {
        return this.lastMove;
    }

    /** Move notations in play order. */
    public List<String> moveHistory() {
        // List.copyOf gives an unmodifiable snapshot, so callers cannot alter the history and
        // later moves do not show up in a list already returned.
        return List.copyOf(this.moveHistory);
    }

    @Nullable
    public ChessSide sideOf(UUID player) {
        // equals is called on player, so player must be non-null; an empty seat holds null and
        // never matches.
        if (player.equals(this.whitePlayer)) {
            return ChessSide.WHITE;
        }
        if (player.equals(this.blackPlayer)) {
            return ChessSide.BLACK;
        }
        return null;
    }

    public boolean join(UUID player, ChessSide side) {
        // Joining is refused once play has begun or if the player already holds either seat, so
        // one UUID cannot take both sides.
        if (this.phase != ChessGamePhase.WAITING_FOR_PLAYERS || sideOf(player) != null) {
            return false;
        }
        if (side == ChessSide.WHITE) {
            if (this.whitePlayer != null) {
                return false;
            }
            this.whitePlayer = player;
        } else {
            if (this.blackPlayer != null) {
                return false;
            }
            this.blackPlayer = player;
        }
        // The phase flips only on the call that fills the second seat; the order in which the two
        // sides join does not matter.
        if (this.whitePlayer != null && this.blackPlayer != null) {
            this.phase = ChessGamePhase.IN_PROGRESS;
        }
        return true;
    }

    /**
     * Leaving while waiting frees the seat; leaving mid-game resigns.
     */
    public boolean leave(UUID player) {
        ChessSide side = sideOf(player);
        if (side == null) {
            return false;
        }
        // Before play a seat is simply vacated and the phase stays WAITING_FOR_PLAYERS.
        if (this.phase == ChessGamePhase.WAITING_FOR_PLAYERS) {
            if (side == ChessSide.WHITE) {
                this.whitePlayer = null;
            } else {
                this.blackPlayer = null;
            }
            return true;
        }
        // Leaving mid-game counts as resignation; while ADJOURNED or FINISHED the player keeps the
        // seat and false is returned.
        if (this.phase == ChessGamePhase.IN_PROGRESS) {
            return resign(player);
        }
        return false;
    }

    /**
     * Reassigns a side to a new UUID. Unlike {@link #leave}, this never ends an
     * in-progress game; the position continues with the new owner.
     */
    public boolean forceReplace(UUID oldParticipant, UUID newParticipant) {
        // Works in any phase and leaves board, phase and result untouched; only the seat's UUID
        // changes.
        ChessSide side = sideOf(oldParticipant);
        if (side == null) {
            return false;
        }
        if (side == ChessSide.WHITE) {
            this.whitePlayer = newParticipant;
        } else {
            this.blackPlayer = newParticipant;
        }
        return true;
    }

    /**
     * Starts the next game with the same seated contestants.
     */
    public boolean resetBoardKeepingSeats() {
        board.setupStandardPosition();
        // Unlike startNewGame this runs from any phase and keeps both UUIDs, going straight to
        // IN_PROGRESS when both seats are filled and back to waiting otherwise.
        phase = whitePlayer != null && blackPlayer != null
                ? ChessGamePhase.IN_PROGRESS
                : ChessGamePhase.WAITING_FOR_PLAYERS;
        result = null;
        selectedSquare = null;
        drawOfferedBy = null;
        pendingPromotion = null;
        lastMove = null;
        moveHistory.clear();
        return true;
    }

    public boolean resign(UUID player) {
        ChessSide side = sideOf(player);
        // Only a seated player during IN_PROGRESS can resign, so an adjourned game must be resumed
        // first.
        if (side == null || this.phase != ChessGamePhase.IN_PROGRESS) {
            return false;
        }
        this.phase = ChessGamePhase.FINISHED;
        // The resigning side loses: a White resignation records BLACK_WINS_RESIGNATION, and a
        // Black one WHITE_WINS_RESIGNATION.
        this.result = side == ChessSide.WHITE
                ? ChessResult.BLACK_WINS_RESIGNATION
                : ChessResult.WHITE_WINS_RESIGNATION;
        this.selectedSquare = null;
        this.pendingPromotion = null;
        return true;
    }

    /**
     * The first call offers a draw, the other side's call accepts it, and the
     * offering side's repeat call simply keeps their current offer active.
     */
    public boolean offerOrAcceptDraw(UUID player) {
        ChessSide side = sideOf(player);
        if (side == null || this.phase != ChessGamePhase.IN_PROGRESS) {
            return false;
        }
        // Only an offer from the opponent is accepted; with no offer, or the caller's own offer
        // standing, the else branch sets the offer to the caller.
        if (this.drawOfferedBy != null && this.drawOfferedBy != side) {
            this.phase = ChessGamePhase.FINISHED;
            this.result = ChessResult.DRAW_AGREEMENT;
            this.drawOfferedBy = null;
            this.pendingPromotion = null;
        } else {
            this.drawOfferedBy = side;
        }
        return true;
    }

    public boolean declineDraw() {
        // Takes no player and checks no phase; it clears any standing offer and returns false only
        // when none exists.
        if (this.drawOfferedBy == null) {
            return false;
        }
        this.drawOfferedBy = null;
        return true;
    }

    /**
     * Administrative/concurrent-close ending. This is outside normal chess law:
     * it intentionally closes an in-progress round as an interrupted draw.
     */
    public boolean abandonAsDraw(UUID participantId) {
        // Any seated participant can trigger it, but only during IN_PROGRESS.
        if (sideOf(participantId) == null || this.phase != ChessGamePhase.IN_PROGRESS) {
            return false;
        }
        this.phase = ChessGamePhase.FINISHED;
        this.result = ChessResult.DRAW_INTERRUPTED;
        this.selectedSquare = null;
        this.pendingPromotion = null;
        return true;
    }

    /** Pauses an in-progress game. */
    public boolean adjourn() {
        // Only IN_PROGRESS can pause; the selection and any unconfirmed promotion are dropped,
        // while board, seats and draw offer are kept.
        if (this.phase != ChessGamePhase.IN_PROGRESS) {
            return false;
        }
        this.phase = ChessGamePhase.ADJOURNED;
        this.selectedSquare = null;
        this.pendingPromotion = null;
        return true;
    }

    public boolean resumeFromAdjournment() {
        // Restores IN_PROGRESS with the board as it was; the selection and promotion dropped at
        // adjournment do not come back.
        if (this.phase != ChessGamePhase.ADJOURNED) {
            return false;
        }
        this.phase = ChessGamePhase.IN_PROGRESS;
        return true;
    }

    /** Resets a finished game and frees both seats. */
    public boolean startNewGame() {
        // Only a finished game resets this way, and both seats are vacated so players must join
        // again, unlike resetBoardKeepingSeats.
        if (this.phase != ChessGamePhase.FINISHED) {
            return false;
        }
        this.board.setupStandardPosition();
        this.phase = ChessGamePhase.WAITING_FOR_PLAYERS;
        this.result = null;
        this.whitePlayer = null;
        this.blackPlayer = null;
        this.selectedSquare = null;
        this.drawOfferedBy = null;
        this.pendingPromotion = null;
        this.lastMove = null;
        this.moveHistory.clear();
        return true;
    }

    /**
     * The click state machine: first click selects a movable piece of the
     * player's side, second click on a legal target moves, anything else
     * deselects or (re)selects.
     */
    public SquareClickResult handleSquareClick(UUID player, Square clicked) {
        // Clicks are rejected while a promotion choice is open, so nothing else can move before
        // the pending move is confirmed.
        if (this.phase != ChessGamePhase.IN_PROGRESS || this.pendingPromotion != null) {
            return SquareClickResult.illegal();
        }
        ChessSide playerSide = sideOf(player);
        if (playerSide == null) {
            return SquareClickResult.notParticipant();
        }
        // A seated player clicking out of turn gets notYourTurn and the selection stays as it was.
        if (playerSide != this.board.sideToMove()) {
            return SquareClickResult.notYourTurn();
        }
        if (this.selectedSquare != null) {
            // Clicking the selected square again toggles it off.
            if (this.selectedSquare.equals(clicked)) {
                this.selectedSquare = null;
                return SquareClickResult.deselected();
            }
            // Takes the first legal move from the selected square that lands on the clicked
            // square; for example, with e2 selected and e4 clicked, e2e4 is found and executed.
            ChessMove chosen = this.board.generateLegalMovesFrom(this.selectedSquare).stream()
                    .filter(m -> m.to().equals(clicked))
                    .findFirst()
                    .orElse(null);
            if (chosen != null) {
                this.selectedSquare = null;
                return executeMove(chosen);
            }
            // A click on a square that is not a legal target goes to trySelect, so clicking
            // another own piece switches the selection and clicking elsewhere clears it.
            return trySelect(clicked, playerSide);
        }
        return trySelect(clicked, playerSide);
    }

    private SquareClickResult trySelect(Square square, ChessSide playerSide) {
        ChessPiece piece = this.board.pieceAt(square);
        // Only the player's own piece with at least one legal move can be selected; a piece with
        // none clears the selection and reports illegal.
        if (piece != null && piece.side() == playerSide) {
            List<Square> destinations = this.board.generateLegalMovesFrom(square).stream()
                    .map(ChessMove::to)
                    .toList();
            if (destinations.isEmpty()) {
                this.selectedSquare = null;
                return SquareClickResult.illegal();
            }
            this.selectedSquare = square;
            return SquareClickResult.selected(destinations);
        }
        this.selectedSquare = null;
        return SquareClickResult.illegal();
    }

    private SquareClickResult executeMove(ChessMove move) {
        // A promotion is parked with QUEEN as the default instead of applied; the board changes
        // only in confirmPendingPromotion.
        if (move.flag() == MoveFlag.PROMOTION) {
            this.pendingPromotion = new PendingPromotion(move, PieceType.QUEEN);
            return SquareClickResult.promotionStarted();
        }
        // Moves that are not promotions pass null as the promotion piece.
        this.board.applyMove(move, null);
        finalizeMoveEffects(move);
        return SquareClickResult.moved(move);
    }

    /** Direct choice of underpromotion target; false when nothing is pending. */
    public boolean setPendingPromotionChoice(PieceType choice) {
        if (this.pendingPromotion == null) {
            return false;
        }
        this.pendingPromotion = new PendingPromotion(this.pendingPromotion.move(), choice);
        return true;
    }

    /**
     * Step-cycles queen → rook → bishop → knight → queen.
     */
    public void cyclePendingPromotion() {
        if (this.pendingPromotion == null) {
            return;
        }
        // PAWN and KING also fall to the default and become QUEEN, so from any starting value the
        // cycle returns to the four standard choices.
        PieceType next = switch (this.pendingPromotion.currentChoice()) {
            case QUEEN -> PieceType.ROOK;
            case ROOK -> PieceType.BISHOP;
            case BISHOP -> PieceType.KNIGHT;
            default -> PieceType.QUEEN;
        };
        this.pendingPromotion = new PendingPromotion(this.pendingPromotion.move(), next);
    }

    public void confirmPendingPromotion() {
        if (this.pendingPromotion == null) {
            return;
        }
        // The pending record is read into locals and cleared first; the move then takes the same
        // finalizeMoveEffects path as an ordinary move.
        ChessMove move = this.pendingPromotion.move();
        PieceType choice = this.pendingPromotion.currentChoice();
        this.pendingPromotion = null;
        this.board.applyMove(move, choice);
        finalizeMoveEffects(move);
    }

    /** Piece preview for the promotion picker, derived from the pending choice. */
    @Nullable
    public ChessPiece pendingPromotionDisplayPiece() {
        if (this.pendingPromotion == null) {
            return null;
        }
        // The board is unchanged until confirmation, so the move's from square still holds the
        // pawn, whose side colours the preview.
        ChessPiece pawn = this.board.pieceAt(this.pendingPromotion.move().from());
        if (pawn == null) {
            return null;
        }
        return new ChessPiece(this.pendingPromotion.currentChoice(), pawn.side());
    }

    private void finalizeMoveEffects(ChessMove move) {
        this.lastMove = move;
        this.moveHistory.add(move.toNotation());
        // A standing draw offer dies when a move is played instead of accepting.
        this.drawOfferedBy = null;
        // Read after applyMove, this is treated as the side that must reply to the move just
        // played.
        ChessSide toMove = this.board.sideToMove();
        List<ChessMove> replies = this.board.generateLegalMoves(toMove);
        // Only the first condition that holds sets the result, checked in order: no legal reply,
        // fifty-move rule, threefold repetition, insufficient material; if none holds the game
        // continues.
        if (replies.isEmpty()) {
            this.phase = ChessGamePhase.FINISHED;
            // For example, if Black is to move, has no legal moves and is in check, the result is
            // WHITE_WINS_CHECKMATE; without check it is STALEMATE.
            if (this.board.isInCheck(toMove)) {
                this.result = toMove == ChessSide.WHITE
                        ? ChessResult.BLACK_WINS_CHECKMATE
                        : ChessResult.WHITE_WINS_CHECKMATE;
            } else {
                this.result = ChessResult.STALEMATE;
            }
        } else if (this.board.isFiftyMoveRule()) {
            this.phase = ChessGamePhase.FINISHED;
            this.result = ChessResult.DRAW_FIFTY_MOVE;
        } else if (this.board.isThreefoldRepetition()) {
            this.phase = ChessGamePhase.FINISHED;
            this.result = ChessResult.DRAW_REPETITION;
        } else if (this.board.isInsufficientMaterial()) {
            this.phase = ChessGamePhase.FINISHED;
            this.result = ChessResult.DRAW_INSUFFICIENT_MATERIAL;
        }
    }

    /**
     * Optional fields are written only when non-null and load reads a missing key back as null, so
     * absence is how null round-trips.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("Board", this.board.save());
        tag.putString("Phase", this.phase.name());
        if (this.result != null) {
            tag.putString("Result", this.result.name());
        }
        if (this.whitePlayer != null) {
            tag.store("WhitePlayer", UUIDUtil.CODEC, this.whitePlayer);
        }
        if (this.blackPlayer != null) {
            tag.store("BlackPlayer", UUIDUtil.CODEC, this.blackPlayer);
        }
        if (this.drawOfferedBy != null) {
            tag.putString("DrawOfferedBy", this.drawOfferedBy.name());
        }
        if (this.selectedSquare != null) {
            // Stored as the board index and restored with Square.fromIndex.
            tag.putInt("SelectedSquare", this.selectedSquare.index());
        }
        if (this.pendingPromotion != null) {
            CompoundTag promo = new CompoundTag();
            // Coordinate notation ends in =? for a promotion, which fromNotation reads back as the
            // PROMOTION flag; the chosen piece is kept under its own key.
            promo.putString("Move", this.pendingPromotion.move().toNotation());
            promo.putString("Choice", this.pendingPromotion.currentChoice().name());
            tag.put("PendingPromotion", promo);
        }
        if (this.lastMove != null) {
            tag.putString("LastMove", this.lastMove.toNotation());
        }
        ListTag historyTag = new ListTag();
        for (String move : this.moveHistory) {
            historyTag.add(StringTag.valueOf(move));
        }
        // The history list is written even when empty, unlike the optional keys above.
        tag.put("MoveHistory", historyTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing Board compound leaves the current board as it is rather than resetting it.
        tag.getCompound("Board").ifPresent(this.board::load);
        // A missing Phase falls back to WAITING_FOR_PLAYERS; an unrecognised name makes valueOf
        // throw IllegalArgumentException.
        this.phase = ChessGamePhase.valueOf(tag.getString("Phase")
                .orElse(ChessGamePhase.WAITING_FOR_PLAYERS.name()));
        this.result = tag.getString("Result").map(ChessResult::valueOf).orElse(null);
        this.whitePlayer = tag.read("WhitePlayer", UUIDUtil.CODEC).orElse(null);
        this.blackPlayer = tag.read("BlackPlayer", UUIDUtil.CODEC).orElse(null);
        this.drawOfferedBy = tag.getString("DrawOfferedBy").map(ChessSide::valueOf).orElse(null);
        this.selectedSquare = tag.getInt("SelectedSquare").map(Square::fromIndex).orElse(null);
        // A PendingPromotion compound without a Move string makes orElseThrow throw
        // NoSuchElementException; a missing Choice falls back to QUEEN.
        this.pendingPromotion = tag.getCompound("PendingPromotion")
                .map(promo -> new PendingPromotion(
                        ChessMove.fromNotation(promo.getString("Move").orElseThrow()),
                        PieceType.valueOf(promo.getString("Choice")
                                .orElse(PieceType.QUEEN.name()))))
                .orElse(null);
        this.lastMove = tag.getString("LastMove").map(ChessMove::fromNotation).orElse(null);
        // Cleared first so loading replaces the history instead of appending; entries that
        // getString cannot read are skipped.
        this.moveHistory.clear();
        tag.getList("MoveHistory").ifPresent(list -> {
            for (int i = 0; i < list.size(); i++) {
                list.getString(i).ifPresent(this.moveHistory::add);
            }
        });
    }
}
