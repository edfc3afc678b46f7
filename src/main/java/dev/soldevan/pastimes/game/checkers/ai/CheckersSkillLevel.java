package dev.soldevan.pastimes.game.checkers.ai;

/**
 * Checkers bot skill: search depth, a little noise in the evaluation plus
 * randomly blundering a capture chain.
 */
public enum CheckersSkillLevel {
    /**
     * Columns: search depth in whole turns, blunder probability per turn, and evaluation noise of
     * ±centipawns. Zero noise makes the evaluation deterministic.
     */
    NOVICE(2, 0.35, 120),
    AMATEUR(3, 0.25, 80),
    EXPERIENCED(4, 0.15, 40),
    STRONG(5, 0.10, 15),
    MASTER(6, 0.05, 0);

    public final int searchDepth;
    public final double blunderChance;
    public final int evalNoiseCentipawns;

    CheckersSkillLevel(int searchDepth, double blunderChance, int evalNoiseCentipawns) {
        this.searchDepth = searchDepth;
        this.blunderChance = blunderChance;
        this.evalNoiseCentipawns = evalNoiseCentipawns;
    }
}
