/*
 * Stores a chess position as a 64-entry piece array indexed rank * 8 + file, and generates, plays,
 * hashes and saves moves on it. generateLegalMoves and generateLegalMovesFrom set moverInCheck and
 * then walk the mover's pieces. Each piece goes to a pawn, step, slide or castling generator, and
 * nearly every candidate passes through addIfLegal, which plays it on the shared array, asks
 * isAttacked about the king and puts the array back. applyMove updates the array, king squares,
 * castling rights, en passant square and clock, then hashes the new position onto the repetition
 * history that the draw checks read. Boards are mutable; copy() gives a board with its own arrays.
 */
package dev.soldevan.pastimes.game.chess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SplittableRandom;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

/**
 * The chess position and its rules: legal moves (castling, en passant, promotion, pins and check),
 * and the draw rules that depend on the position (fifty moves, threefold repetition, insufficient material).
 */
public final class ChessBoard {

    /**
     * One bit per castling right, so any set of rights is a value from 0 to 15 that indexes
     * CASTLING_KEYS directly; each queenside bit is its kingside bit shifted left once, which
     * addCastling relies on.
     */
    private static final int WHITE_KINGSIDE = 1;
    private static final int WHITE_QUEENSIDE = 2;
    private static final int BLACK_KINGSIDE = 4;
    private static final int BLACK_QUEENSIDE = 8;

    /**
     * Steps are (file, rank) offsets; isAttacked reuses the knight and king tables to find
     * attackers by stepping back from the target square.
     */
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    /**
     * A queen generates along both ray sets, and attackedBySlide accepts a queen on either.
     */
    private static final int[][] ROOK_DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] BISHOP_DIRECTIONS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    /**
     * Indexed by file; both sides copy it onto their back rank, which puts each king on file 4,
     * where addCastling expects it.
     */
    private static final PieceType[] BACK_RANK = {
            PieceType.ROOK, PieceType.KNIGHT, PieceType.BISHOP, PieceType.QUEEN,
            PieceType.KING, PieceType.BISHOP, PieceType.KNIGHT, PieceType.ROOK};

    /**
     * Cached squares, so generated moves reuse one Square per index instead of allocating new
     * ones.
     */
    private static final Square[] SQUARES = new Square[64];
    /**
     * Indexed [side ordinal][type ordinal]; boards, load and promotion all take their pieces from
     * this table.
     */
    private static final ChessPiece[][] PIECES = new ChessPiece[2][6];
    /** Zobrist keys from a fixed seed, so saved position histories stay valid across runs. */
    private static final long[][] PIECE_KEYS = new long[12][64];
    /**
     * One key per combination of the four right bits, so losing any right changes the position
     * key.
     */
    private static final long[] CASTLING_KEYS = new long[16];
    /**
     * Indexed by file only, so two en passant squares on the same file hash the same.
     */
    private static final long[] EN_PASSANT_KEYS = new long[8];
    private static final long BLACK_TO_MOVE_KEY;

    static {
        for (int i = 0; i < 64; i++) {
            SQUARES[i] = Square.fromIndex(i);
        }
        for (ChessSide side : ChessSide.values()) {
            for (PieceType type : PieceType.values()) {
                PIECES[side.ordinal()][type.ordinal()] = new ChessPiece(type, side);
            }
        }
        // Keys are drawn in a fixed order (piece rows, castling, en passant, side to move);
        // reordering these loops changes every key, and then saved histories no longer match
        // freshly computed positions.
        SplittableRandom random = new SplittableRandom(0x5EEDC4E55L);
        for (long[] keys : PIECE_KEYS) {
            for (int i = 0; i < 64; i++) {
                keys[i] = random.nextLong();
            }
        }
        for (int i = 0; i < 16; i++) {
            CASTLING_KEYS[i] = random.nextLong();
        }
        for (int i = 0; i < 8; i++) {
            EN_PASSANT_KEYS[i] = random.nextLong();
        }
        BLACK_TO_MOVE_KEY = random.nextLong();
    }

    private final ChessPiece[] squares = new ChessPiece[64];
    /**
     * King index per side ordinal, or -1 when that side has no king; isInCheck and addIfLegal then
     * treat the king as never attacked.
     */
    private final int[] kingSquares = {-1, -1};
    private ChessSide sideToMove = ChessSide.WHITE;
    private int castlingRights;
    /** Square a pawn just skipped with a double push when an enemy pawn stands beside it, else -1. */
    private int enPassantSquare = -1;
    /**
     * Half moves since the last pawn move or capture.
     */
    private int halfMoveClock;
    /** Set by the move generators for the side they generate. */
    private boolean moverInCheck;
    /** Position keys since the last pawn move or capture; the current position is last. */
    private long[] history = new long[16];
    /**
     * Number of used entries at the front of history.
     */
    private int historySize;

    public ChessBoard() {
        setupStandardPosition();
    }

    /**
     * The history array gets 8 spare slots past its used entries. moverInCheck is not copied,
     * because both generators set it before addIfLegal reads it.
     */
    private ChessBoard(ChessBoard source) {
        System.arraycopy(source.squares, 0, this.squares, 0, 64);
        this.kingSquares[0] = source.kingSquares[0];
        this.kingSquares[1] = source.kingSquares[1];
        this.sideToMove = source.sideToMove;
        this.castlingRights = source.castlingRights;
        this.enPassantSquare = source.enPassantSquare;
        this.halfMoveClock = source.halfMoveClock;
        this.history = Arrays.copyOf(source.history, source.historySize + 8);
        this.historySize = source.historySize;
    }

    /**
     * Squares 0-7 and 56-63 take the back rank, and 8+file and 48+file take pawns on ranks 1 and
     * 6. resetDerivedState then finds the kings on 4 and 60 and starts the history with this one
     * position.
     */
    public void setupStandardPosition() {
        Arrays.fill(squares, null);
        for (int file = 0; file < 8; file++) {
            squares[file] = PIECES[0][BACK_RANK[file].ordinal()];
            squares[8 + file] = PIECES[0][PieceType.PAWN.ordinal()];
            squares[48 + file] = PIECES[1][PieceType.PAWN.ordinal()];
            squares[56 + file] = PIECES[1][BACK_RANK[file].ordinal()];
        }
        sideToMove = ChessSide.WHITE;
        castlingRights = WHITE_KINGSIDE | WHITE_QUEENSIDE | BLACK_KINGSIDE | BLACK_QUEENSIDE;
        enPassantSquare = -1;
        halfMoveClock = 0;
        resetDerivedState();
    }

    public ChessBoard copy() {
        return new ChessBoard(this);
    }

    @Nullable
    public ChessPiece pieceAt(Square square) {
        return squares[square.index()];
    }

    public ChessSide sideToMove() {
        return sideToMove;
    }

    /**
     * Works for either side. En passant captures only come out for the side to move, because the
     * en passant square belongs to the last move played.
     */
    public List<ChessMove> generateLegalMoves(ChessSide side) {
        List<ChessMove> moves = new ArrayList<>(48);
        moverInCheck = isInCheck(side);
        for (int from = 0; from < 64; from++) {
            ChessPiece piece = squares[from];
            if (piece != null && piece.side() == side) {
                addLegalMoves(from, piece, moves);
            }
        }
        return moves;
    }

    /** Legal moves of the piece on the given square when it belongs to the side to move. */
    public List<ChessMove> generateLegalMovesFrom(Square from) {
        List<ChessMove> moves = new ArrayList<>();
        ChessPiece piece = squares[from.index()];
        if (piece != null && piece.side() == sideToMove) {
            moverInCheck = isInCheck(sideToMove);
            addLegalMoves(from.index(), piece, moves);
        }
        return moves;
    }

    /**
     * Plays a move and passes the turn. Castling, en passant and promotion are recognised from the
     * position, so a move read back from notation (flag NORMAL or PROMOTION) plays the same.
     */
    public void applyMove(ChessMove move, @Nullable PieceType promotionChoice) {
        // Only a missing piece on the from square is rejected; any other move is played as given,
        // so callers pass moves from the generators.
        int from = move.from().index();
        int to = move.to().index();
        ChessPiece moving = squares[from];
        if (moving == null) {
            throw new IllegalArgumentException("No piece on " + move.from());
        }
        ChessSide side = moving.side();
        boolean pawnMove = moving.type() == PieceType.PAWN;
        // Read before the board changes; an en passant capture lands on an empty square and is
        // detected below.
        boolean capture = squares[to] != null;
        int fromFile = from & 7;
        int toFile = to & 7;
        squares[from] = null;
        if (moving.type() == PieceType.PAWN) {
            // A pawn that changes file onto an empty square is capturing en passant, and the taken
            // pawn stands on the mover's rank at the target file. For example, from 36 to 43
            // clears (36 & ~7) | 3 = 35.
            if (!capture && fromFile != toFile) {
                squares[(from & ~7) | toFile] = null;
                capture = true;
            }
            // Promotion happens whenever the pawn reaches its promotion rank; a null, PAWN or KING
            // choice becomes a queen.
            if (to >> 3 == side.promotionRank()) {
                PieceType choice = promotionChoice == null || promotionChoice == PieceType.PAWN
                        || promotionChoice == PieceType.KING ? PieceType.QUEEN : promotionChoice;
                moving = PIECES[side.ordinal()][choice.ordinal()];
            }
        } else if (moving.type() == PieceType.KING) {
            // A two-file king step is castling, and the rook is moved beside the king. Kingside
            // from 4 to 6 moves the rook from 7 to 5, and queenside from 4 to 2 moves it from 0 to
            // 3.
            kingSquares[side.ordinal()] = to;
            if (toFile - fromFile == 2) {
                squares[from + 1] = squares[from + 3];
                squares[from + 3] = null;
            } else if (fromFile - toFile == 2) {
                squares[from - 1] = squares[from - 4];
                squares[from - 4] = null;
            }
        }
        squares[to] = moving;

        // Moving from or onto a king or rook home square drops the rights tied to it, so capturing
        // a rook in its corner also removes the opponent's right on that side.
        castlingRights &= ~(rightsTiedTo(from) | rightsTiedTo(to));
        enPassantSquare = -1;
        // The en passant square is set only when an enemy pawn stands beside the landing square,
        // so an uncapturable double push hashes like any other position. For example, a push from
        // 12 to 28 gives (12 + 28) / 2 = 20.
        if (pawnMove && Math.abs(to - from) == 16 && (hasPawn(to, toFile - 1, side.opposite())
                || hasPawn(to, toFile + 1, side.opposite()))) {
            enPassantSquare = (from + to) / 2;
        }
        sideToMove = side.opposite();
        // Earlier positions cannot recur after a pawn move or capture, so the history restarts and
        // recordPosition adds only the new position.
        if (pawnMove || capture) {
            halfMoveClock = 0;
            historySize = 0;
        } else {
            halfMoveClock++;
        }
        recordPosition();
    }

    /**
     * Always false for a side with no king.
     */
    public boolean isInCheck(ChessSide side) {
        int king = kingSquares[side.ordinal()];
        return king >= 0 && isAttacked(king, side.opposite());
    }

    public boolean isSquareAttacked(Square square, ChessSide attacker) {
        return isAttacked(square.index(), attacker);
    }

    /**
     * 100 half moves are fifty moves by each side.
     */
    public boolean isFiftyMoveRule() {
        return halfMoveClock >= 100;
    }

    /**
     * Scans back two entries at a time, so only positions with the same side to move are compared.
     * The current entry counts itself, so three means two earlier repeats.
     */
    public boolean isThreefoldRepetition() {
        long current = history[historySize - 1];
        int count = 0;
        for (int i = historySize - 1; i >= 0; i -= 2) {
            if (history[i] == current && ++count >= 3) {
                return true;
            }
        }
        return false;
    }

    /** No pawn, rook or queen, and at most one minor piece or only bishops all on one square colour. */
    public boolean isInsufficientMaterial() {
        int minors = 0;
        int knights = 0;
        int whiteBishops = 0;
        // Bit 0 or 1 records the square colour of each bishop seen, and 3 means both colours.
        int bishopColours = 0;
        for (int i = 0; i < 64; i++) {
            ChessPiece piece = squares[i];
            if (piece == null) {
                continue;
            }
            switch (piece.type()) {
                case PAWN, ROOK, QUEEN -> {
                    return false;
                }
                case KNIGHT -> {
                    minors++;
                    knights++;
                }
                case BISHOP -> {
                    minors++;
                    whiteBishops += piece.side() == ChessSide.WHITE ? 1 : 0;
                    // Square colour is the parity of file + rank. For example, index 2 (file 2,
                    // rank 0) and index 61 (file 5, rank 7) both give 0, so bishops on them share
                    // a colour.
                    bishopColours |= 1 << (((i & 7) + (i >> 3)) & 1);
                }
                // Kings do not affect the result.
                default -> {
                }
            }
        }
        // With two minors, whiteBishops == 1 and no knights means one bishop per side; two bishops
        // of one side do not match this case.
        return minors <= 1 || minors == 2 && knights == 0 && whiteBishops == 1 && bishopColours != 3;
    }

    /**
     * One character per square in index order, '.' when empty; history is written oldest first so
     * load can push it back in the same order.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        StringBuilder sb = new StringBuilder(64);
        for (ChessPiece piece : squares) {
            sb.append(piece == null ? '.' : piece.symbol());
        }
        tag.putString("Squares", sb.toString());
        tag.putString("SideToMove", sideToMove.name());
        tag.putInt("CastlingRights", castlingRights);
        tag.putInt("EnPassant", enPassantSquare);
        tag.putInt("HalfMoveClock", halfMoveClock);
        ListTag historyTag = new ListTag();
        for (int i = 0; i < historySize; i++) {
            historyTag.add(LongTag.valueOf(history[i]));
        }
        tag.put("History", historyTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing or short string is padded with empty squares; an uppercase symbol gives side
        // 0, anything else side 1.
        String squareString = tag.getString("Squares").orElse(".".repeat(64));
        for (int i = 0; i < 64; i++) {
            char c = i < squareString.length() ? squareString.charAt(i) : '.';
            squares[i] = c == '.' ? null : PIECES[Character.isUpperCase(c) ? 0 : 1][PieceType.fromSymbol(c).ordinal()];
        }
        sideToMove = ChessSide.valueOf(tag.getString("SideToMove").orElse(ChessSide.WHITE.name()));
        // Masked to four bits so the value always indexes CASTLING_KEYS; an out-of-range en
        // passant index becomes -1.
        castlingRights = tag.getInt("CastlingRights").orElse(0) & 15;
        enPassantSquare = tag.getInt("EnPassant").filter(i -> i >= 0 && i < 64).orElse(-1);
        halfMoveClock = tag.getInt("HalfMoveClock").orElse(0);
        // resetDerivedState leaves this position's key at history[0]; it is saved in current
        // before the saved list replaces the history.
        resetDerivedState();
        long current = history[0];
        historySize = 0;
        tag.getList("History").ifPresent(list -> {
            for (Tag entry : list) {
                entry.asLong().ifPresent(this::pushHistory);
            }
        });
        // When the saved list is empty or ends in another key, the loaded position is appended,
        // keeping the current position last as isThreefoldRepetition needs.
        if (historySize == 0 || history[historySize - 1] != current) {
            pushHistory(current);
        }
    }

    /**
     * When one side has two kings, the higher index is kept. The history then restarts with the
     * current position.
     */
    private void resetDerivedState() {
        kingSquares[0] = -1;
        kingSquares[1] = -1;
        for (int i = 0; i < 64; i++) {
            if (squares[i] != null && squares[i].type() == PieceType.KING) {
                kingSquares[squares[i].side().ordinal()] = i;
            }
        }
        historySize = 0;
        recordPosition();
    }

    /**
     * Rehashes the whole board each time: XORs one key per piece (row side * 6 + type), then the
     * castling set, the en passant file and the side to move.
     */
    private void recordPosition() {
        long key = 0;
        for (int i = 0; i < 64; i++) {
            ChessPiece piece = squares[i];
            if (piece != null) {
                key ^= PIECE_KEYS[piece.side().ordinal() * 6 + piece.type().ordinal()][i];
            }
        }
        key ^= CASTLING_KEYS[castlingRights];
        if (enPassantSquare >= 0) {
            key ^= EN_PASSANT_KEYS[enPassantSquare & 7];
        }
        if (sideToMove == ChessSide.BLACK) {
            key ^= BLACK_TO_MOVE_KEY;
        }
        pushHistory(key);
    }

    /**
     * Doubles the capacity when the array is full.
     */
    private void pushHistory(long key) {
        if (historySize == history.length) {
            history = Arrays.copyOf(history, historySize * 2);
        }
        history[historySize++] = key;
    }

    /**
     * Home squares of the kings (4, 60) and rooks (0, 7, 56, 63) and the rights each one guards.
     */
    private static int rightsTiedTo(int square) {
        return switch (square) {
            case 0 -> WHITE_QUEENSIDE;
            case 4 -> WHITE_KINGSIDE | WHITE_QUEENSIDE;
            case 7 -> WHITE_KINGSIDE;
            case 56 -> BLACK_QUEENSIDE;
            case 60 -> BLACK_KINGSIDE | BLACK_QUEENSIDE;
            case 63 -> BLACK_KINGSIDE;
            default -> 0;
        };
    }

    private boolean hasPawn(int sameRankAs, int file, ChessSide side) {
        // Rejects files outside 0-7 so that a pawn on an edge file does not read a square on the
        // neighbouring rank.
        return file >= 0 && file < 8 && isPiece((sameRankAs & ~7) | file, side, PieceType.PAWN);
    }

    private boolean isPiece(int square, ChessSide side, PieceType type) {
        ChessPiece piece = squares[square];
        return piece != null && piece.side() == side && piece.type() == type;
    }

    private void addLegalMoves(int from, ChessPiece piece, List<ChessMove> out) {
        ChessSide side = piece.side();
        switch (piece.type()) {
            case PAWN -> addPawnMoves(from, side, out);
            case KNIGHT -> addSteps(from, side, KNIGHT_STEPS, out);
            case BISHOP -> addSlides(from, side, BISHOP_DIRECTIONS, out);
            case ROOK -> addSlides(from, side, ROOK_DIRECTIONS, out);
            case QUEEN -> {
                addSlides(from, side, ROOK_DIRECTIONS, out);
                addSlides(from, side, BISHOP_DIRECTIONS, out);
            }
            case KING -> {
                addSteps(from, side, KING_STEPS, out);
                addCastling(from, side, out);
            }
        }
    }

    /**
     * rank is the destination rank. A pawn already on the last rank yields no moves, and pushes
     * and captures onto the promotion rank carry PROMOTION.
     */
    private void addPawnMoves(int from, ChessSide side, List<ChessMove> out) {
        int file = from & 7;
        int rank = (from >> 3) + side.pawnDirection();
        if (rank < 0 || rank > 7) {
            return;
        }
        MoveFlag advance = rank == side.promotionRank() ? MoveFlag.PROMOTION : MoveFlag.NORMAL;
        int one = rank * 8 + file;
        if (squares[one] == null) {
            addIfLegal(from, one, advance, side, out);
            int two = one + side.pawnDirection() * 8;
            // A double push needs the single-step square empty as well, which the enclosing check
            // ensures.
            if (from >> 3 == side.startingPawnRank() && squares[two] == null) {
                addIfLegal(from, two, MoveFlag.DOUBLE_PAWN_PUSH, side, out);
            }
        }
        // Visits file - 1 and then file + 1.
        for (int f = file - 1; f <= file + 1; f += 2) {
            if (f < 0 || f > 7) {
                continue;
            }
            int to = rank * 8 + f;
            ChessPiece target = squares[to];
            if (target != null && target.side() != side) {
                addIfLegal(from, to, advance, side, out);
            } else if (target == null && to == enPassantSquare && side == sideToMove) {
                addIfLegal(from, to, MoveFlag.EN_PASSANT, side, out);
            }
        }
    }

    /**
     * Skips squares held by the mover's own pieces; checks on the king are left to addIfLegal.
     */
    private void addSteps(int from, ChessSide side, int[][] steps, List<ChessMove> out) {
        int file = from & 7;
        int rank = from >> 3;
        for (int[] step : steps) {
            int f = file + step[0];
            int r = rank + step[1];
            if (Square.isValid(f, r)) {
                ChessPiece target = squares[r * 8 + f];
                if (target == null || target.side() != side) {
                    addIfLegal(from, r * 8 + f, MoveFlag.NORMAL, side, out);
                }
            }
        }
    }

    /**
     * Each ray runs to the board edge or the first piece; an enemy piece on the ray is a capture
     * that ends the ray.
     */
    private void addSlides(int from, ChessSide side, int[][] directions, List<ChessMove> out) {
        for (int[] direction : directions) {
            int f = (from & 7) + direction[0];
            int r = (from >> 3) + direction[1];
            while (Square.isValid(f, r)) {
                ChessPiece target = squares[r * 8 + f];
                if (target == null || target.side() != side) {
                    addIfLegal(from, r * 8 + f, MoveFlag.NORMAL, side, out);
                }
                if (target != null) {
                    break;
                }
                f += direction[0];
                r += direction[1];
            }
        }
    }

    /** Castling: the right is kept, the rook stands, the squares between are empty, the king never crosses check. */
    private void addCastling(int from, ChessSide side, List<ChessMove> out) {
        int kingside = side == ChessSide.WHITE ? WHITE_KINGSIDE : BLACK_KINGSIDE;
        int queenside = kingside << 1;
        ChessSide enemy = side.opposite();
        // The king must stand on its starting square, keep at least one right and not be in check
        // now.
        if (from != side.backRank() * 8 + 4 || (castlingRights & (kingside | queenside)) == 0 || isAttacked(from, enemy)) {
            return;
        }
        // Kingside needs the rook three files right, with the two squares between empty and
        // unattacked.
        if ((castlingRights & kingside) != 0 && isPiece(from + 3, side, PieceType.ROOK)
                && squares[from + 1] == null && squares[from + 2] == null
                && !isAttacked(from + 1, enemy) && !isAttacked(from + 2, enemy)) {
            out.add(new ChessMove(SQUARES[from], SQUARES[from + 2], MoveFlag.CASTLE_KINGSIDE));
        }
        // Queenside needs three empty squares, but only the two the king passes over are tested
        // for attack. These moves skip addIfLegal because the king's squares are tested here.
        if ((castlingRights & queenside) != 0 && isPiece(from - 4, side, PieceType.ROOK)
                && squares[from - 1] == null && squares[from - 2] == null && squares[from - 3] == null
                && !isAttacked(from - 1, enemy) && !isAttacked(from - 2, enemy)) {
            out.add(new ChessMove(SQUARES[from], SQUARES[from - 2], MoveFlag.CASTLE_QUEENSIDE));
        }
    }

    /** Adds the move if it does not leave the mover's king attacked (made and unmade in place). */
    private void addIfLegal(int from, int to, MoveFlag flag, ChessSide side, List<ChessMove> out) {
        ChessPiece moving = squares[from];
        int ownKing = kingSquares[side.ordinal()];
        // The shortcut skips king moves and en passant; an en passant capture removes a second
        // pawn, which can open a rank towards the king.
        if (!moverInCheck && flag != MoveFlag.EN_PASSANT && moving.type() != PieceType.KING && ownKing >= 0
                && !lineUp(from, ownKing)) {
            // Not in check and not on a line with the king: this piece cannot be pinned.
            out.add(new ChessMove(SQUARES[from], SQUARES[to], flag));
            return;
        }
        ChessPiece captured = squares[to];
        // Square of the pawn taken en passant, or -1.
        int passedPawn = flag == MoveFlag.EN_PASSANT ? (from & ~7) | (to & 7) : -1;
        ChessPiece passedPiece = passedPawn >= 0 ? squares[passedPawn] : null;
        squares[to] = moving;
        squares[from] = null;
        if (passedPawn >= 0) {
            squares[passedPawn] = null;
        }
        // A moving king is tested on its target square, any other piece against the stored king
        // square; without a king every move is legal.
        int king = moving.type() == PieceType.KING ? to : ownKing;
        boolean legal = king < 0 || !isAttacked(king, side.opposite());
        // Puts back the moved piece, the captured piece and any pawn taken en passant, so the
        // array matches its state before the call.
        squares[from] = moving;
        squares[to] = captured;
        if (passedPawn >= 0) {
            squares[passedPawn] = passedPiece;
        }
        if (legal) {
            out.add(new ChessMove(SQUARES[from], SQUARES[to], flag));
        }
    }

    /**
     * True on a shared file, rank or diagonal, whether or not pieces stand between; for example 12
     * and 4 share a file.
     */
    private static boolean lineUp(int a, int b) {
        int df = (a & 7) - (b & 7);
        int dr = (a >> 3) - (b >> 3);
        return df == 0 || dr == 0 || df == dr || df == -dr;
    }

    private boolean isAttacked(int square, ChessSide by) {
        int file = square & 7;
        int rank = square >> 3;
        // A pawn of by attacks from one rank behind the square in its own direction; for white,
        // rank 3 is attacked from rank 2.
        int pawnRank = rank - by.pawnDirection();
        if (pawnRank >= 0 && pawnRank < 8 && (file > 0 && isPiece(pawnRank * 8 + file - 1, by, PieceType.PAWN)
                || file < 7 && isPiece(pawnRank * 8 + file + 1, by, PieceType.PAWN))) {
            return true;
        }
        return attackedByStep(file, rank, by, KNIGHT_STEPS, PieceType.KNIGHT)
                || attackedByStep(file, rank, by, KING_STEPS, PieceType.KING)
                || attackedBySlide(file, rank, by, ROOK_DIRECTIONS, PieceType.ROOK)
                || attackedBySlide(file, rank, by, BISHOP_DIRECTIONS, PieceType.BISHOP);
    }

    private boolean attackedByStep(int file, int rank, ChessSide by, int[][] steps, PieceType type) {
        for (int[] step : steps) {
            int f = file + step[0];
            int r = rank + step[1];
            if (Square.isValid(f, r) && isPiece(r * 8 + f, by, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops each ray at the first piece, which attacks only if it belongs to by and is the given
     * type or a queen.
     */
    private boolean attackedBySlide(int file, int rank, ChessSide by, int[][] directions, PieceType type) {
        for (int[] direction : directions) {
            int f = file + direction[0];
            int r = rank + direction[1];
            while (Square.isValid(f, r)) {
                ChessPiece piece = squares[r * 8 + f];
                if (piece != null) {
                    if (piece.side() == by && (piece.type() == type || piece.type() == PieceType.QUEEN)) {
                        return true;
                    }
                    break;
                }
                f += direction[0];
                r += direction[1];
            }
        }
        return false;
    }
}
