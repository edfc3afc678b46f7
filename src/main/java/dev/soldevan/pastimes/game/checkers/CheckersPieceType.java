/*
 * Piece kinds, each with an upper-case save symbol; fromSymbol accepts either case and throws
 * IllegalArgumentException for any other character.
 */
package dev.soldevan.pastimes.game.checkers;

public enum CheckersPieceType {
    MAN('M'),
    KING('K');

    public final char symbol;

    CheckersPieceType(char symbol) {
        this.symbol = symbol;
    }

    public static CheckersPieceType fromSymbol(char c) {
        return switch (Character.toUpperCase(c)) {
            case 'M' -> MAN;
            case 'K' -> KING;
            default -> throw new IllegalArgumentException("Unknown checkers piece symbol: " + c);
        };
    }
}
