/*
 * Command-line self-test that plays many checkers games between two AI skill levels, driving each
 * game only through the same join and square-click calls a player would use. Each game has the AI
 * pick a turn, which is replayed click by click, and any unexpected click result throws. Games
 * that throw, or that reach the turn cap, mark the run failed and give a non-zero exit. Wins are
 * credited to level A or B by tracking which colour each level played.
 */
package dev.soldevan.pastimes.selftest;

import dev.soldevan.pastimes.game.checkers.CheckersGame;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersMove;
import dev.soldevan.pastimes.game.checkers.CheckersResult;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.checkers.CheckersSquareClickResult;
import dev.soldevan.pastimes.game.checkers.ai.CheckersAi;
import dev.soldevan.pastimes.game.checkers.ai.CheckersSkillLevel;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class CheckersAiMatchupRunner {

    private CheckersAiMatchupRunner() {}

    /**
     * Turn limit per game. Reaching it leaves the result null and counts as unfinished.
     */
    private static final int MAX_TURNS = 300;

    public static void main(String[] args) {
        // valueOf throws on a name that is not an exact constant. Arguments are level A, level B,
        // game count and seed, each optional in that order.
        CheckersSkillLevel levelA = args.length > 0 ? CheckersSkillLevel.valueOf(args[0]) : CheckersSkillLevel.NOVICE;
        CheckersSkillLevel levelB = args.length > 1 ? CheckersSkillLevel.valueOf(args[1]) : CheckersSkillLevel.MASTER;
        int gameCount = args.length > 2 ? Integer.parseInt(args[2]) : 100;
        // Without a seed argument the start time is used, and it is printed in the summary so a
        // run can be repeated.
        long seed = args.length > 3 ? Long.parseLong(args[3]) : System.nanoTime();

        // One Random is shared by all games, so every game depends on the results of the games
        // before it.
        Random random = new Random(seed);
        int levelAWins = 0;
        int levelBWins = 0;
        int draws = 0;
        int unfinished = 0;
        int crashes = 0;
        long totalTurns = 0;

        long start = System.nanoTime();
        for (int i = 0; i < gameCount; i++) {
            // Level A plays white on even games and black on odd ones. With 100 games, each level
            // plays white 50 times.
            boolean aIsWhite = (i % 2) == 0;
            CheckersSkillLevel whiteLevel = aIsWhite ? levelA : levelB;
            CheckersSkillLevel blackLevel = aIsWhite ? levelB : levelA;

            GameOutcome outcome;
            try {
                outcome = playOneGame(whiteLevel, blackLevel, random);
            } catch (RuntimeException e) {
                crashes++;
                System.out.println("Game " + i + " CRASHED: " + e);
                e.printStackTrace(System.out);
                continue;
            }
            totalTurns += outcome.turns;
            if (outcome.result == null) {
                unfinished++;
                System.out.println("Game " + i + " hit the " + MAX_TURNS + "-turn safety cap without a result.");
                continue;
            }
            if (outcome.result.isDraw()) {
                draws++;
                continue;
            }
            // Only the two white results count as a white win, and any other non-draw result is
            // credited to black.
            boolean whiteWon = outcome.result == CheckersResult.WHITE_WINS_NO_MOVES
                    || outcome.result == CheckersResult.WHITE_WINS_RESIGNATION;
            // True when the winning colour is the one A played. For example, on odd game 3, a
            // black win with aIsWhite false gives true.
            boolean aWon = (whiteWon == aIsWhite);
            if (aWon) {
                levelAWins++;
            } else {
                levelBWins++;
            }
        }
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;

        // Percentages use only wins as the divisor, and the guard skips them when there were none.
        int decisive = levelAWins + levelBWins;
        System.out.println();
        System.out.println("=== Checkers AI matchup: " + levelA + " vs " + levelB + " ===");
        System.out.println("Games: " + gameCount + "  seed=" + seed + "  (colors alternated each game)");
        // Both averages divide by the full game count, including crashed games. A count of zero
        // prints NaN.
        System.out.printf("Total time: %d ms (%.1f ms/game)%n", elapsedMs, (double) elapsedMs / gameCount);
        System.out.printf("Average turns per finished game: %.1f%n", (double) totalTurns / gameCount);
        System.out.println("Crashes: " + crashes);
        System.out.println("Unfinished (hit safety cap): " + unfinished);
        System.out.println(levelA + " wins: " + levelAWins
                + (decisive > 0 ? String.format(" (%.1f%% of decisive games)", 100.0 * levelAWins / decisive) : ""));
        System.out.println(levelB + " wins: " + levelBWins
                + (decisive > 0 ? String.format(" (%.1f%% of decisive games)", 100.0 * levelBWins / decisive) : ""));
        System.out.println("Draws: " + draws);

        // Draws and lopsided results do not fail the run; only crashes or unfinished games do.
        boolean healthy = (crashes == 0) && (unfinished == 0);
        System.out.println();
        System.out.println(healthy ? "SELF-TEST PASSED" : "SELF-TEST FAILED");
        if (!healthy) {
            // The non-zero exit code lets a build script detect the failure.
            System.exit(1);
        }
    }

    /**
     * A null result means the game stopped at the turn cap.
     */
    private record GameOutcome(int turns, CheckersResult result) {}

    private static GameOutcome playOneGame(CheckersSkillLevel whiteLevel, CheckersSkillLevel blackLevel, Random random) {
        CheckersGame game = new CheckersGame();
        UUID white = UUID.randomUUID();
        UUID black = UUID.randomUUID();
        // Both seats are taken by fresh random UUIDs, which are used later to check that each
        // click comes from the side to move.
        if (!game.join(white, CheckersSide.WHITE) || !game.join(black, CheckersSide.BLACK)) {
            throw new IllegalStateException("join() failed on a freshly created game");
        }

        int turns = 0;
        // The loop stops when the game leaves IN_PROGRESS or the cap is hit. Each iteration is one
        // full turn, including every jump of a multi-capture.
        while (game.phase() == CheckersGamePhase.IN_PROGRESS && turns < MAX_TURNS) {
            CheckersSide toMove = game.board().sideToMove();
            UUID mover = (toMove == CheckersSide.WHITE) ? white : black;
            CheckersSkillLevel level = (toMove == CheckersSide.WHITE) ? whiteLevel : blackLevel;

            // The AI returns a whole turn as a list of moves. An empty list while the game is
            // still running is treated as an AI error.
            List<CheckersMove> turn = CheckersAi.selectTurn(game.board(), toMove, level, random);
            if (turn.isEmpty()) {
                throw new IllegalStateException("AI had no legal turn while phase was IN_PROGRESS for " + toMove);
            }
            playTurnThroughPublicApi(game, mover, turn);
            turns++;
        }
        // Only a FINISHED phase gives a result. Otherwise the loop ended at the cap and null is
        // returned.
        CheckersResult result = (game.phase() == CheckersGamePhase.FINISHED) ? game.result() : null;
        return new GameOutcome(turns, result);
    }

    private static void playTurnThroughPublicApi(CheckersGame game, UUID mover, List<CheckersMove> turn) {
        CheckersMove first = turn.get(0);
        // The first click must select the origin square before any destination click is accepted.
        CheckersSquareClickResult selectResult = game.handleSquareClick(mover, first.from());
        if (selectResult.type() != CheckersSquareClickResult.Type.SELECTED) {
            throw new IllegalStateException("AI chose a square with no legal moves from it: "
                    + first.from() + " -> " + selectResult.type());
        }
        // For a double jump there are three clicks: select the origin, click the first landing
        // square and expect CONTINUE_CAPTURE, then click the second and expect MOVED.
        for (CheckersMove move : turn) {
            CheckersSquareClickResult moveResult = game.handleSquareClick(mover, move.to());
            // Compares by reference with the list's last element, so this is the last step only
            // for that exact object.
            boolean isLastMoveOfTurn = (move == turn.get(turn.size() - 1));
            CheckersSquareClickResult.Type expected = isLastMoveOfTurn
                    ? CheckersSquareClickResult.Type.MOVED
                    : CheckersSquareClickResult.Type.CONTINUE_CAPTURE;
            if (moveResult.type() != expected) {
                throw new IllegalStateException("AI turn step was rejected: " + move + " -> " + moveResult.type()
                        + " (expected " + expected + ")");
            }
        }
    }
}
