/*
 * Lists the six chess piece types with their uppercase symbol letters; fromSymbol accepts either
 * case and throws IllegalArgumentException on any other character.
 */
package dev.soldevan.pastimes.game.chess;

public enum PieceType {
    PAWN('P'),
    KNIGHT('N'),
    BISHOP('B'),
    ROOK('R'),
    QUEEN('Q'),
    KING('K');

    public final char symbol;

    PieceType(char symbol) {
        this.symbol = symbol;
    }

    public static PieceType fromSymbol(char c) {
        // Upper-casing first lets Black's lowercase symbols map to the same type.
        return switch (Character.toUpperCase(c)) {
            case 'P' -> PAWN;
            case 'N' -> KNIGHT;
            case 'B' -> BISHOP;
            case 'R' -> ROOK;
            case 'Q' -> QUEEN;
            case 'K' -> KING;
            default -> throw new IllegalArgumentException("Unknown piece symbol: " + c);
        };
    }
}
