/*
 * Pairs a piece type with its side and maps it to one character: upper case for White, lower case
 * for Black, so a black king is 'k'.
 */
package dev.soldevan.pastimes.game.checkers;

public record CheckersPiece(CheckersPieceType type, CheckersSide side) {

    public char symbol() {
        return side == CheckersSide.WHITE ? type.symbol : Character.toLowerCase(type.symbol);
    }

    public static CheckersPiece fromSymbol(char c) {
        CheckersSide side = Character.isUpperCase(c) ? CheckersSide.WHITE : CheckersSide.BLACK;
        return new CheckersPiece(CheckersPieceType.fromSymbol(c), side);
    }
}
