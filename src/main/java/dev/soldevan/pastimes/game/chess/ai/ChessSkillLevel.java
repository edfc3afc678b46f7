/*
 * Difficulty presets for ChessAi. Each level sets the search depth in plies, the maximum
 * quiescence capture plies, whether evaluation counts material only, the noise half-width in
 * centipawns, and the chance of a deliberate oversight on each move.
 */
package dev.soldevan.pastimes.game.chess.ai;

public enum ChessSkillLevel {
    NOVICE(2, 0, true, 180, 0.85),
    AMATEUR(2, 1, true, 150, 0.50),
    EXPERIENCED(3, 2, false, 90, 0.15),
    STRONG(3, 4, false, 10, 0.03),
    /**
     * MASTER never blunders on purpose, because nextDouble() < 0.0 is never true.
     */
    MASTER(4, 4, false, 5, 0.0);

    public final int searchDepth;
    public final int quiescencePlies;
    public final boolean crudeEval;
    public final int evalNoiseCentipawns;
    public final double oversightChance;

    ChessSkillLevel(int searchDepth, int quiescencePlies, boolean crudeEval, int evalNoiseCentipawns, double oversightChance) {
        this.searchDepth = searchDepth;
        this.quiescencePlies = quiescencePlies;
        this.crudeEval = crudeEval;
        this.evalNoiseCentipawns = evalNoiseCentipawns;
        this.oversightChance = oversightChance;
    }
}
