/*
 * Pairs a piece type with a side and converts to and from one symbol character: uppercase for
 * White, lowercase for Black.
 */
package dev.soldevan.pastimes.game.chess;

public record ChessPiece(PieceType type, ChessSide side) {
    public char symbol() {
        return this.side == ChessSide.WHITE ? this.type.symbol : Character.toLowerCase(this.type.symbol);
    }

    public static ChessPiece fromSymbol(char c) {
        ChessSide side = Character.isUpperCase(c) ? ChessSide.WHITE : ChessSide.BLACK;
        return new ChessPiece(PieceType.fromSymbol(c), side);
    }
}
