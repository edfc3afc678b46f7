package dev.soldevan.pastimes.villager;

/**
 * Board games a villager can be invited to play.
 */
enum VillagerGameKind {
    /**
     * The fast-invite code treats any value other than CHESS as checkers.
     */
    CHESS,
    CHECKERS
}
