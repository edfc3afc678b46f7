/*
 * Holds a draughts position as a 64-entry array indexed by Square.index(), together with the side
 * to move, and generates moves under mandatory capture: generateLegalMoves collects every capture
 * for a side first and falls back to simple moves only when there are none. Men step one square
 * forward but capture along all four diagonals. Kings slide any distance and capture by jumping
 * the first piece met on a diagonal, landing on any empty square beyond it. applyMove only changes
 * squares, so the caller must switch the side to move itself. save and load round-trip the
 * position as a 64-character symbol string.
 */
package dev.soldevan.pastimes.game.checkers;

import dev.soldevan.pastimes.game.chess.Square;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public final class CheckersBoard {

    /**
     * Step vectors as {file delta, rank delta}, matching the Square.offset(file, rank) order used
     * for men's forward steps.
     */
    private static final int[][] DIAGONALS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    /**
     * Null marks an empty square; the constructor fills the array through setupStandardPosition,
     * so a new board never starts empty.
     */
    private final CheckersPiece[] squares = new CheckersPiece[64];
    private CheckersSide sideToMove = CheckersSide.WHITE;

    public CheckersBoard() {
        setupStandardPosition();
    }

    /**
     * Clears all 64 squares first so no piece from an earlier game survives, then gives White
     * ranks 0-2 and Black ranks 5-7, 12 men each, and hands the move to White.
     */
    public void setupStandardPosition() {
        for (int i = 0; i < 64; i++) {
            squares[i] = null;
        }
        for (int rank = 0; rank < 3; rank++) {
            placeRow(rank, CheckersSide.WHITE);
        }
        for (int rank = 5; rank < 8; rank++) {
            placeRow(rank, CheckersSide.BLACK);
        }
        sideToMove = CheckersSide.WHITE;
    }

    /** Fills the dark squares of one rank with men of the given side. */
    private void placeRow(int rank, CheckersSide side) {
        for (int file = 0; file < 8; file++) {
            // Dark squares have an odd file + rank: file 1, rank 0 gets a man, while file 0, rank
            // 0 stays empty.
            if ((file + rank) % 2 == 1) {
                squares[new Square(file, rank).index()] = new CheckersPiece(CheckersPieceType.MAN, side);
            }
        }
    }

    @Nullable
    public CheckersPiece pieceAt(Square square) {
        return squares[square.index()];
    }

    public CheckersSide sideToMove() {
        return sideToMove;
    }

    public void switchSideToMove() {
        sideToMove = sideToMove.opposite();
    }

    /**
     * Filters the whole side's legal list instead of generating for this square alone, so
     * mandatory capture holds: a piece with only simple moves gets an empty list whenever another
     * piece can capture, and a square of the side not to move also gets an empty list.
     */
    public List<CheckersMove> generateLegalMovesFrom(Square from) {
        return generateLegalMoves(sideToMove).stream().filter(m -> m.from().equals(from)).toList();
    }

    /** Further captures available to the piece on the given square, used while a capture chain is in progress. */
    public List<CheckersMove> generateContinuationCaptures(Square from) {
        // Ignores the side to move and every other piece, returning only single jumps from this
        // square under that piece's own rules.
        CheckersPiece piece = pieceAt(from);
        if (piece == null) {
            return List.of();
        }
        return generateCapturesForPiece(piece.side(), piece.type(), from);
    }

    /**
     * All legal moves for the given side. If the side has any capture available, only captures are legal
     * (mandatory capture); otherwise only simple moves are returned.
     */
    public List<CheckersMove> generateLegalMoves(CheckersSide side) {
        List<CheckersMove> captures = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            CheckersPiece piece = squares[i];
            if (piece != null && piece.side() == side) {
                captures.addAll(generateCapturesForPiece(side, piece.type(), Square.fromIndex(i)));
            }
        }
        // A single capture by any piece discards all simple moves; an empty final result means the
        // side has no pieces or is fully blocked.
        if (!captures.isEmpty()) {
            return captures;
        }
        List<CheckersMove> simple = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            CheckersPiece piece = squares[i];
            if (piece != null && piece.side() == side) {
                simple.addAll(generateSimpleMovesForPiece(side, piece.type(), Square.fromIndex(i)));
            }
        }
        return simple;
    }

    private List<CheckersMove> generateSimpleMovesForPiece(CheckersSide side, CheckersPieceType type, Square from) {
        List<CheckersMove> moves = new ArrayList<>();
        if (type == CheckersPieceType.MAN) {
            // forwardDirection gives the men's rank step, so men never step backward; reaching
            // kingRank marks the move as crowning.
            int dir = side.forwardDirection();
            for (int df : new int[]{-1, 1}) {
                Square to = from.offset(df, dir);
                if (to.isOnBoard() && pieceAt(to) == null) {
                    moves.add(new CheckersMove(from, to, List.of(), to.rank() == side.kingRank()));
                }
            }
        } else {
            // Kings add every empty square along each diagonal until the edge or the first
            // occupied square, and never crown again.
            for (int[] dir : DIAGONALS) {
                Square to = from.offset(dir[0], dir[1]);
                while (to.isOnBoard() && pieceAt(to) == null) {
                    moves.add(new CheckersMove(from, to, List.of(), false));
                    to = to.offset(dir[0], dir[1]);
                }
            }
        }
        return moves;
    }

    private List<CheckersMove> generateCapturesForPiece(CheckersSide side, CheckersPieceType type, Square from) {
        List<CheckersMove> moves = new ArrayList<>();
        if (type == CheckersPieceType.MAN) {
            // Men capture backward as well; the adjacent square must hold an enemy and the square
            // just beyond must be empty and on the board, e.g. from (2,2) over (3,3) onto (4,4).
            for (int[] dir : DIAGONALS) {
                Square enemySquare = from.offset(dir[0], dir[1]);
                Square landing = from.offset(dir[0] * 2, dir[1] * 2);
                if (!enemySquare.isOnBoard() || !landing.isOnBoard()) {
                    continue;
                }
                CheckersPiece enemy = pieceAt(enemySquare);
                if (enemy == null || enemy.side() == side || pieceAt(landing) != null) {
                    continue;
                }
                moves.add(new CheckersMove(from, landing, List.of(enemySquare),
                        landing.rank() == side.kingRank()));
            }
        } else {
            for (int[] dir : DIAGONALS) {
                // A king skips empty squares up to the first occupied one; hitting the edge or its
                // own piece means no capture along that diagonal.
                Square scan = from.offset(dir[0], dir[1]);
                while (scan.isOnBoard() && pieceAt(scan) == null) {
                    scan = scan.offset(dir[0], dir[1]);
                }
                if (!scan.isOnBoard()) {
                    continue;
                }
                CheckersPiece blocker = pieceAt(scan);
                // blocker cannot be null here, because the scan stops only off the board or on an
                // occupied square.
                if (blocker.side() == side) {
                    continue;
                }
                Square landing = scan.offset(dir[0], dir[1]);
                // Each empty square past the jumped piece is a separate landing, up to the next
                // occupied square, so one move jumps a single piece and further jumps come from
                // generateContinuationCaptures.
                while (landing.isOnBoard() && pieceAt(landing) == null) {
                    moves.add(new CheckersMove(from, landing, List.of(scan), false));
                    landing = landing.offset(dir[0], dir[1]);
                }
            }
        }
        return moves;
    }

    public void applyMove(CheckersMove move) {
        // The origin square must hold a piece; it is cleared and the jumped pieces are removed,
        // and crowning writes a new KING of the same side instead of altering the piece.
        CheckersPiece moving = squares[move.from().index()];
        squares[move.from().index()] = null;
        for (Square captured : move.captures()) {
            squares[captured.index()] = null;
        }
        squares[move.to().index()] = move.crownsKing()
                ? new CheckersPiece(CheckersPieceType.KING, moving.side())
                : moving;
    }

    public CheckersBoard copy() {
        // The fresh board's starting position is fully overwritten by the arraycopy; applyMove
        // replaces array entries instead of changing pieces, so moves on one board never show on
        // the other.
        CheckersBoard copy = new CheckersBoard();
        System.arraycopy(squares, 0, copy.squares, 0, 64);
        copy.sideToMove = sideToMove;
        return copy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // One character per square in index order: the piece's symbol, upper case for White and
        // lower case for Black, or '.' when empty.
        StringBuilder sb = new StringBuilder(64);
        for (CheckersPiece piece : squares) {
            sb.append(piece == null ? '.' : piece.symbol());
        }
        tag.putString("Squares", sb.toString());
        tag.putString("SideToMove", sideToMove.name());
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing entry falls back to 64 dots, an empty board; a shorter string leaves the
        // remaining squares unchanged, and an unknown character makes fromSymbol throw
        // IllegalArgumentException.
        String squareString = tag.getString("Squares").orElse(".".repeat(64));
        for (int i = 0; i < 64 && i < squareString.length(); i++) {
            char c = squareString.charAt(i);
            squares[i] = c == '.' ? null : CheckersPiece.fromSymbol(c);
        }
        // Defaults to White when absent; an unknown name makes valueOf throw
        // IllegalArgumentException.
        sideToMove = CheckersSide.valueOf(tag.getString("SideToMove").orElse(CheckersSide.WHITE.name()));
    }
}
