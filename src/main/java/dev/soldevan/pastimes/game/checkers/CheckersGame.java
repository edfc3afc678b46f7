/*
 * Runs one two-player draughts match on a CheckersBoard: players take the WHITE and BLACK seats
 * through join, which starts play once both are filled, then drive the game by clicking squares.
 * handleSquareClick turns clicks into select, deselect or move steps, keeping a selected square
 * and a midChain flag so a multi-jump is finished by the same piece. The turn passes only when a
 * chain ends, and finalizeMoveEffects then ends the game if the next side has no move.
 * Resignation, draw offers, abandonment, adjournment and resets move the phase between the four
 * CheckersGamePhase values, and save and load keep everything in a CompoundTag.
 */
package dev.soldevan.pastimes.game.checkers;

import dev.soldevan.pastimes.game.chess.Square;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class CheckersGame {

    /**
     * Created once and reset in place, so a reference obtained from board() keeps showing the live
     * position.
     */
    private final CheckersBoard board = new CheckersBoard();
    private CheckersGamePhase phase = CheckersGamePhase.WAITING_FOR_PLAYERS;
    @Nullable
    private CheckersResult result;
    @Nullable
    private UUID whitePlayer;
    @Nullable
    private UUID blackPlayer;
    @Nullable
    private Square selectedSquare;
    /**
     * True while a capture chain is unfinished; selectedSquare then holds the capturing piece,
     * which cannot be deselected or swapped until it has no jumps left.
     */
    private boolean midChain;
    /**
     * Cleared after every completed move, so a standing offer lapses once either side finishes a
     * turn.
     */
    @Nullable
    private CheckersSide drawOfferedBy;
    /**
     * After load this holds only from and to, because the notation keeps neither captures nor
     * crowning.
     */
    @Nullable
    private CheckersMove lastMove;
    /**
     * One entry per executed step or jump, so a double jump adds two entries.
     */
    private final List<String> moveHistory = new ArrayList<>();

    public CheckersBoard board() {
        return board;
    }

    public CheckersGamePhase phase() {
        return phase;
    }

    @Nullable
    public CheckersResult result() {
        return result;
    }

    @Nullable
    public UUID whitePlayer() {
        return whitePlayer;
    }

    @Nullable
    public UUID blackPlayer() {
        return blackPlayer;
    }

    @Nullable
    public Square selectedSquare() {
        return selectedSquare;
    }

    public boolean midChain() {
        return midChain;
    }

    @Nullable
    public CheckersSide drawOfferedBy() {
        return drawOfferedBy;
    }

    @Nullable
    public CheckersMove lastMove() {
        return lastMove;
    }

    public List<String> moveHistory() {
        // An unmodifiable snapshot; moves made later do not appear in a list already handed out.
        return List.copyOf(moveHistory);
    }

    @Nullable
    public CheckersSide sideOf(UUID player) {
        // A free seat is null and equals(null) is false, so only a seated player matches.
        if (player.equals(whitePlayer)) {
            return CheckersSide.WHITE;
        }
        if (player.equals(blackPlayer)) {
            return CheckersSide.BLACK;
        }
        return null;
    }

    public boolean join(UUID player, CheckersSide side) {
        // Refused once play has started or when the player already holds either seat; the phase
        // becomes IN_PROGRESS only on the join that fills the second seat.
        if (phase != CheckersGamePhase.WAITING_FOR_PLAYERS || sideOf(player) != null) {
            return false;
        }
        if (side == CheckersSide.WHITE) {
            if (whitePlayer != null) {
                return false;
            }
            whitePlayer = player;
        } else {
            if (blackPlayer != null) {
                return false;
            }
            blackPlayer = player;
        }
        if (whitePlayer != null && blackPlayer != null) {
            phase = CheckersGamePhase.IN_PROGRESS;
        }
        return true;
    }

    public boolean leave(UUID player) {
        CheckersSide side = sideOf(player);
        if (side == null) {
            return false;
        }
        // Before play, leaving just frees the seat; during play it counts as resignation, and in
        // ADJOURNED or FINISHED it is refused.
        if (phase == CheckersGamePhase.WAITING_FOR_PLAYERS) {
            if (side == CheckersSide.WHITE) {
                whitePlayer = null;
            } else {
                blackPlayer = null;
            }
            return true;
        }
        if (phase == CheckersGamePhase.IN_PROGRESS) {
            return resign(player);
        }
        return false;
    }

    /**
     * Works in any phase and leaves board, phase and result untouched; returns false when
     * oldParticipant holds neither seat.
     */
    public boolean forceReplace(UUID oldParticipant, UUID newParticipant) {
        CheckersSide side = sideOf(oldParticipant);
        if (side == null) {
            return false;
        }
        if (side == CheckersSide.WHITE) {
            whitePlayer = newParticipant;
        } else {
            blackPlayer = newParticipant;
        }
        return true;
    }

    /**
     * Resets the board to the starting position while keeping both seats, unlike {@link #startNewGame()}
     * which frees the seats.
     */
    public boolean resetBoardKeepingSeats() {
        // Allowed in any phase, even mid-game, and always returns true; setupStandardPosition also
        // gives the move back to White.
        board.setupStandardPosition();
        phase = whitePlayer != null && blackPlayer != null
                ? CheckersGamePhase.IN_PROGRESS
                : CheckersGamePhase.WAITING_FOR_PLAYERS;
        result = null;
        clearTransientState();
        moveHistory.clear();
        return true;
    }

    public boolean resign(UUID player) {
        CheckersSide side = sideOf(player);
        if (side == null || phase != CheckersGamePhase.IN_PROGRESS) {
            return false;
        }
        phase = CheckersGamePhase.FINISHED;
        // The resigning side loses: a White resignation yields BLACK_WINS_RESIGNATION.
        result = side == CheckersSide.WHITE
                ? CheckersResult.BLACK_WINS_RESIGNATION
                : CheckersResult.WHITE_WINS_RESIGNATION;
        clearTransientState();
        return true;
    }

    public boolean offerOrAcceptDraw(UUID player) {
        CheckersSide side = sideOf(player);
        if (side == null || phase != CheckersGamePhase.IN_PROGRESS) {
            return false;
        }
        // A call by the other side accepts the standing offer and ends the game; a repeat by the
        // offering side, or a call with no offer standing, just records an offer from this side.
        if (drawOfferedBy != null && drawOfferedBy != side) {
            phase = CheckersGamePhase.FINISHED;
            result = CheckersResult.DRAW_AGREEMENT;
            drawOfferedBy = null;
        } else {
            drawOfferedBy = side;
        }
        return true;
    }

    public boolean declineDraw() {
        // No participant or phase check: any caller may clear a standing offer, and false means
        // nothing was offered.
        if (drawOfferedBy == null) {
            return false;
        }
        drawOfferedBy = null;
        return true;
    }

    public boolean abandonAsDraw(UUID participantId) {
        // Any seated participant can end a running game as DRAW_INTERRUPTED without the opponent's
        // consent.
        if (sideOf(participantId) == null || phase != CheckersGamePhase.IN_PROGRESS) {
            return false;
        }
        phase = CheckersGamePhase.FINISHED;
        result = CheckersResult.DRAW_INTERRUPTED;
        clearTransientState();
        return true;
    }

    public boolean adjourn() {
        if (phase != CheckersGamePhase.IN_PROGRESS) {
            return false;
        }
        phase = CheckersGamePhase.ADJOURNED;
        // A capture chain in progress stays selected: the same piece finishes it on resumption.
        Square chainSquare = midChain ? selectedSquare : null;
        // clearTransientState wipes both fields, so the chain square is kept first and written
        // back afterwards; a plain selection, any draw offer and lastMove are dropped.
        clearTransientState();
        selectedSquare = chainSquare;
        midChain = chainSquare != null;
        return true;
    }

    public boolean resumeFromAdjournment() {
        if (phase != CheckersGamePhase.ADJOURNED) {
            return false;
        }
        // Nothing else is restored; a kept chain square with midChain makes handleSquareClick
        // force the same piece to continue.
        phase = CheckersGamePhase.IN_PROGRESS;
        return true;
    }

    /** Returns the finished game to the empty state with both seats free. */
    public boolean startNewGame() {
        // Only a finished game can be restarted this way, and both players must join again because
        // the seats are freed.
        if (phase != CheckersGamePhase.FINISHED) {
            return false;
        }
        board.setupStandardPosition();
        phase = CheckersGamePhase.WAITING_FOR_PLAYERS;
        result = null;
        whitePlayer = null;
        blackPlayer = null;
        clearTransientState();
        moveHistory.clear();
        return true;
    }

    private void clearTransientState() {
        // Clears selection, chain, draw offer and last move only; board, seats, phase, result and
        // history are left to the caller.
        selectedSquare = null;
        midChain = false;
        drawOfferedBy = null;
        lastMove = null;
    }

    public CheckersSquareClickResult handleSquareClick(UUID player, Square clicked) {
        // Checks run in order of phase, seat, then turn, so a non-participant clicking an
        // adjourned game gets ILLEGAL rather than NOT_PARTICIPANT.
        if (phase != CheckersGamePhase.IN_PROGRESS) {
            return CheckersSquareClickResult.illegal();
        }
        CheckersSide playerSide = sideOf(player);
        if (playerSide == null) {
            return CheckersSquareClickResult.notParticipant();
        }
        if (playerSide != board.sideToMove()) {
            return CheckersSquareClickResult.notYourTurn();
        }

        if (selectedSquare != null) {
            // Clicking the selected square again deselects it, except mid-chain, where the piece
            // stays locked in.
            if (selectedSquare.equals(clicked)) {
                if (midChain) {
                    return CheckersSquareClickResult.illegal();
                }
                selectedSquare = null;
                return CheckersSquareClickResult.deselected();
            }
            // Mid-chain only further jumps of the locked piece count; otherwise the square's full
            // legal list, which already enforces mandatory capture.
            List<CheckersMove> destinations = midChain
                    ? board.generateContinuationCaptures(selectedSquare)
                    : board.generateLegalMovesFrom(selectedSquare);
            // Moves are matched by the clicked target square alone.
            CheckersMove chosen = destinations.stream().filter(m -> m.to().equals(clicked)).findFirst().orElse(null);
            if (chosen != null) {
                return executeMove(chosen);
            }
            // Mid-chain, any other click is rejected and the selection stays; outside a chain the
            // click is taken as an attempt to select another piece.
            if (midChain) {
                return CheckersSquareClickResult.illegal();
            }
            return trySelect(clicked, playerSide);
        }
        return trySelect(clicked, playerSide);
    }

    private CheckersSquareClickResult trySelect(Square square, CheckersSide playerSide) {
        CheckersPiece piece = board.pieceAt(square);
        // A failed selection also clears the previous one, so a click on an empty or enemy square
        // leaves nothing selected.
        if (piece == null || piece.side() != playerSide) {
            selectedSquare = null;
            return CheckersSquareClickResult.illegal();
        }
        List<Square> destinations = board.generateLegalMovesFrom(square).stream().map(CheckersMove::to).toList();
        // A piece with no legal moves, including one shut out by a capture available elsewhere,
        // cannot be selected.
        if (destinations.isEmpty()) {
            selectedSquare = null;
            return CheckersSquareClickResult.illegal();
        }
        selectedSquare = square;
        midChain = false;
        return CheckersSquareClickResult.selected(destinations);
    }

    private CheckersSquareClickResult executeMove(CheckersMove move) {
        // Applied and recorded before looking for continuations, since those are computed on the
        // updated board from the landing square; a simple move never continues.
        board.applyMove(move);
        lastMove = move;
        moveHistory.add(move.toNotation());
        if (move.isCapture()) {
            // If the jump crowned a man, the piece on move.to() is now a king, so its further
            // jumps follow king rules.
            List<CheckersMove> continuation = board.generateContinuationCaptures(move.to());
            if (!continuation.isEmpty()) {
                // The turn does not pass: the same player's next click must choose one of these
                // landings.
                selectedSquare = move.to();
                midChain = true;
                return CheckersSquareClickResult.continueCapture(
                        move, continuation.stream().map(CheckersMove::to).toList());
            }
        }
        selectedSquare = null;
        midChain = false;
        finalizeMoveEffects();
        return CheckersSquareClickResult.moved(move);
    }

    private void finalizeMoveEffects() {
        drawOfferedBy = null;
        // The side now to move loses if it has no legal move, e.g. White with no pieces or all
        // blocked gives BLACK_WINS_NO_MOVES.
        board.switchSideToMove();
        CheckersSide toMove = board.sideToMove();
        if (board.generateLegalMoves(toMove).isEmpty()) {
            phase = CheckersGamePhase.FINISHED;
            result = toMove == CheckersSide.WHITE
                    ? CheckersResult.BLACK_WINS_NO_MOVES
                    : CheckersResult.WHITE_WINS_NO_MOVES;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("Board", board.save());
        tag.putString("Phase", phase.name());
        if (result != null) {
            tag.putString("Result", result.name());
        }
        if (whitePlayer != null) {
            // Absent seat keys reload as null, so a free seat round-trips as free.
            tag.store("WhitePlayer", UUIDUtil.CODEC, whitePlayer);
        }
        if (blackPlayer != null) {
            tag.store("BlackPlayer", UUIDUtil.CODEC, blackPlayer);
        }
        if (drawOfferedBy != null) {
            tag.putString("DrawOfferedBy", drawOfferedBy.name());
        }
        if (selectedSquare != null) {
            // Stored as the 0-63 board index and rebuilt with Square.fromIndex on load.
            tag.putInt("SelectedSquare", selectedSquare.index());
        }
        tag.putBoolean("MidChain", midChain);
        if (lastMove != null) {
            // Only notation is kept, so a reloaded lastMove has no captures and crownsKing false.
            tag.putString("LastMove", lastMove.toNotation());
        }
        ListTag historyTag = new ListTag();
        for (String move : moveHistory) {
            historyTag.add(StringTag.valueOf(move));
        }
        tag.put("MoveHistory", historyTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing Board tag leaves the current board as it is; a missing Phase defaults to
        // WAITING_FOR_PLAYERS, and an unknown enum name throws from valueOf.
        tag.getCompound("Board").ifPresent(board::load);
        phase = CheckersGamePhase.valueOf(tag.getString("Phase").orElse(CheckersGamePhase.WAITING_FOR_PLAYERS.name()));
        result = tag.getString("Result").map(CheckersResult::valueOf).orElse(null);
        whitePlayer = tag.read("WhitePlayer", UUIDUtil.CODEC).orElse(null);
        blackPlayer = tag.read("BlackPlayer", UUIDUtil.CODEC).orElse(null);
        drawOfferedBy = tag.getString("DrawOfferedBy").map(CheckersSide::valueOf).orElse(null);
        selectedSquare = tag.getInt("SelectedSquare").map(Square::fromIndex).orElse(null);
        midChain = tag.getBoolean("MidChain").orElse(false);
        lastMove = tag.getString("LastMove").map(CheckersMove::fromNotation).orElse(null);
        moveHistory.clear();
        tag.getList("MoveHistory").ifPresent(list -> {
            for (int i = 0; i < list.size(); i++) {
                // An element for which getString yields nothing is skipped rather than stored.
                list.getString(i).ifPresent(moveHistory::add);
            }
        });
    }
}
